/*
 * Switch listener for the company-list dialog that ignores toggles; CompanyListCallback reads the
 * choices from its value instead.
 */
package app.gdpr;

import dialog.LauncherGdprDialog;

public class CompanyListDismissListener implements LauncherGdprDialog.OnSwitchListener {
    public final CompanyListTask task;

    public CompanyListDismissListener(CompanyListTask task) {
        this.task = task;
    }

    @Override
    public void onSwitch(int position, boolean flag) {}
}
