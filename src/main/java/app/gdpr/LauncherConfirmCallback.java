/*
 * Handles the first launcher consent dialog. Choice 1 saves both consents as allowed, clears the
 * showing flag and saves the launcher-shown flag. It then reports 12 to the delegate stored by
 * showGDPRInLauncher. Any other choice moves forward to the simple dialog, and both paths are
 * tracked as page "1".
 */
package app.gdpr;

import app.channel.LogUtil;
import com.google.ads.consent.GDPRHelper;

import consent.GdprStateManager;
import dialog.BaseGdprDialog;

public class LauncherConfirmCallback implements BaseGdprDialog.OnActionListener {
    public final LauncherDialogTask task;

    public LauncherConfirmCallback(LauncherDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public boolean onAction(int position, int choice) {
        if (choice == 1) {
            GdprStateManager.getInstance().setAllowCollectData(GdprProviderImpl.getAppContextOf(task.provider), true);
            GdprStateManager.getInstance().setAllowPersonalizedAds(GdprProviderImpl.getAppContextOf(task.provider), true);
            GdprProviderImpl.setDialogShowing(task.provider, false);
            GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
            LogUtil.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
            if (GdprProviderImpl.getInAppDelegate(task.provider) != null) {
                GdprProviderImpl.getInAppDelegate(task.provider).onComplete(0, 12, null);
            }
            task.provider.trackEvent("1", "confirmation", "TYPE_ALLOW_BOTH");
        } else {
            // No consent is stored on this path, and dialogShowing stays true while the simple
            // dialog takes over.
            task.provider.trackEvent("1", "goForward", null);
            GdprProviderImpl.showSimpleDialogOf(task.provider, task.context);
        }
        return true;
    }
}
