/*
 * Handles the simple consent dialog. Choice 1 accepts both data collection and personalized ads,
 * clears the showing flag and saves the launcher-shown flag. It then reports 12 to the delegate
 * stored by showGDPRInLauncher. Any other choice opens the company list with checkStatus false,
 * and that list's back action returns here.
 */
package app.gdpr;

import app.channel.LogUtil;
import com.google.ads.consent.GDPRHelper;

import consent.GdprStateManager;
import dialog.BaseGdprDialog;

public class ConsentDialogCallback implements BaseGdprDialog.OnActionListener {
    public final ConsentDialogTask task;

    public ConsentDialogCallback(ConsentDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {}

    @Override
    public boolean onAction(int position,int value) {
        if (value == 1) {
            GdprStateManager.getInstance().setAllowCollectData(GdprProviderImpl.getAppContextOf(task.provider), true);
            GdprStateManager.getInstance().setAllowPersonalizedAds(GdprProviderImpl.getAppContextOf(task.provider), true);
            GdprProviderImpl.setDialogShowing(task.provider, false);
            GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
            if (GdprProviderImpl.getInAppDelegate(task.provider) != null) {
                GdprProviderImpl.getInAppDelegate(task.provider).onComplete(0, 12, null);
            }
            LogUtil.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
            task.provider.trackEvent("2", "confirmation", "TYPE_ALLOW_BOTH");
        } else {
            task.provider.trackEvent("2", "goForward", null);
            // No headline is given, and isLauncher false makes the company list report to the
            // showGDPRInLauncher delegate.
            GdprProviderImpl.showConsentFormOf(task.provider, task.context, null, false);
        }
        return true;
    }
}
