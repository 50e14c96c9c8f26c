/*
 * Switch listener for the launcher dialog that ignores every toggle change; results arrive only
 * through LauncherConfirmCallback.
 */
package app.gdpr;

import dialog.LauncherGdprDialog;

public class NoopLauncherListener implements LauncherGdprDialog.OnSwitchListener {
    public final LauncherDialogTask task;

    public NoopLauncherListener(LauncherDialogTask task) {
        this.task = task;
    }

    @Override
    public void onSwitch(int position, boolean flag) {}
}
