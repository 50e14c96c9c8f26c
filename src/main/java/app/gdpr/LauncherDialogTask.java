/*
 * Posted to the UI thread by showLauncherDialog. It shows the launcher dialog with both toggles
 * on, LauncherConfirmCallback for results and a listener that ignores switches, then tracks a page
 * "1" show.
 */
package app.gdpr;

import android.content.Context;

import dialog.LauncherGdprDialog;

public class LauncherDialogTask implements Runnable {
    public final GdprProviderImpl provider;
    public final Context context;

    public LauncherDialogTask(GdprProviderImpl provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void run() {
        LauncherGdprDialog dialog = new LauncherGdprDialog(context, true, true, new LauncherConfirmCallback(this), new NoopLauncherListener(this));
        dialog.showDialog();
        provider.trackEvent("1", "show", null);
    }
}
