/*
 * Handles the result of the company-list consent dialog. A choice value can open the privacy
 * policy, save both consent flags through GdprStateManager and report a state code to one of the
 * provider's two delegates, or go back. Which delegate is used depends on task.checkStatus. It is
 * true for the dialog opened from showGDPRInApp and false for the one reached from the simple
 * dialog in the launcher flow. Each saved choice is also tracked as a page "3" event.
 */
package app.gdpr;

import app.channel.LogUtil;
import com.google.ads.consent.GDPRHelper;

import java.util.Locale;

import consent.GdprStateManager;
import dialog.BaseGdprDialog;

public class CompanyListCallback implements BaseGdprDialog.OnActionListener {
    /**
     * Task that built the dialog; it supplies the provider, the context and the checkStatus mode.
     */
    public final CompanyListTask task;

    public CompanyListCallback(CompanyListTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {}

    @Override
    public boolean onAction(int position, int value) {
        // 1000 is tested first, so it never reaches the consent branch, and this is the only path
        // that returns false.
        if (value == 1000) {
            GdprProviderImpl.openPrivacyPolicyOf(task.provider, task.context);
            return false;
        } else if (value == 0 || value >= 10) {
            // The tens digit carries data collection consent, the hundreds digit personalized ads consent.
            boolean canCollectUserData = value % 100 == 10;
            // Worked values: 110 gives collect true (110 % 100 == 10) and ads true (110 / 100 ==
            // 1), reported as 12. 100 gives 2, 10 gives 13 and 0 gives 3. Only 100 to 199 allow
            // ads, so 210 keeps collection but refuses ads.
            boolean canShowPersonalizedAds = value / 100 == 1;
            GdprStateManager.getInstance().setAllowCollectData(GdprProviderImpl.getAppContextOf(task.provider), canCollectUserData);
            GdprStateManager.getInstance().setAllowPersonalizedAds(GdprProviderImpl.getAppContextOf(task.provider), canShowPersonalizedAds);
            GdprProviderImpl.setDialogShowing(task.provider, false);
            // In checkStatus mode the delegate stored by showGDPRInApp is told, and the resultCode
            // saved there is echoed back as the first argument.
            if (task.checkStatus) {
                if (GdprProviderImpl.getLauncherDelegate(task.provider) != null) {
                    if (!canCollectUserData) {
                        if (canShowPersonalizedAds) {
                            GdprProviderImpl.getLauncherDelegate(task.provider).onComplete(GdprProviderImpl.getResultCode(task.provider), 2, null);
                        } else {
                            GdprProviderImpl.getLauncherDelegate(task.provider).onComplete(GdprProviderImpl.getResultCode(task.provider), 3, null);
                        }
                    } else if (canShowPersonalizedAds) {
                        GdprProviderImpl.getLauncherDelegate(task.provider).onComplete(GdprProviderImpl.getResultCode(task.provider), 12, null);
                    } else {
                        GdprProviderImpl.getLauncherDelegate(task.provider).onComplete(GdprProviderImpl.getResultCode(task.provider), 13, null);
                    }
                }
            } else {
                // Outside checkStatus mode the launcher-shown flag is saved first. Then the
                // delegate stored by showGDPRInLauncher is told, always with 0 as the first
                // argument.
                GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
                if (GdprProviderImpl.getInAppDelegate(task.provider) != null) {
                    if (!canCollectUserData) {
                        if (canShowPersonalizedAds) {
                            GdprProviderImpl.getInAppDelegate(task.provider).onComplete(0, 2, null);
                        } else {
                            GdprProviderImpl.getInAppDelegate(task.provider).onComplete(0, 3, null);
                        }
                    } else if (canShowPersonalizedAds) {
                        GdprProviderImpl.getInAppDelegate(task.provider).onComplete(0, 12, null);
                    } else {
                        GdprProviderImpl.getInAppDelegate(task.provider).onComplete(0, 13, null);
                    }
                }
            }
            LogUtil.log("GDPRProvider", String.format(Locale.ENGLISH, "用户保存GDPR设置 Allow Collect Data == %s, Allow Ads Personalized == %s.", canCollectUserData ? "true" : "false", canShowPersonalizedAds ? "true" : "false"));
            if (canCollectUserData && canShowPersonalizedAds) {
                task.provider.trackEvent("3", "confirmation", "TYPE_ALLOW_BOTH");
            } else if (canCollectUserData) {
                task.provider.trackEvent("3", "confirmation", "TYPE_ALLOW_DATA_COLLECTION");
            } else if (canShowPersonalizedAds) {
                task.provider.trackEvent("3", "confirmation", "TYPE_ALLOW_PA_ONLY");
            } else {
                task.provider.trackEvent("3", "confirmation", "NOT_ALLOW_BOTH");
            }
        } else {
            // Values 1 to 9 and negatives mean back, and no consent flag changes. In checkStatus
            // mode the caller receives code 4; otherwise the simple dialog is shown again and
            // dialogShowing stays as it was.
            if (task.checkStatus) {
                if (GdprProviderImpl.getLauncherDelegate(task.provider) != null) {
                    GdprProviderImpl.getLauncherDelegate(task.provider).onComplete(GdprProviderImpl.getResultCode(task.provider), 4, null);
                }
                task.provider.trackEvent("3", "goBack", null);
            } else {
                task.provider.trackEvent("3", "goBack", null);
                GdprProviderImpl.showSimpleDialogOf(task.provider, task.context);
            }
        }
        return true;
    }
}
