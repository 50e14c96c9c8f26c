/*
 * Posted to the UI thread by the provider to show the simple consent dialog with
 * ConsentDialogCallback and record a page "2" show event.
 */
package app.gdpr;

import android.content.Context;

import dialog.SimpleGdprDialog;

public class ConsentDialogTask implements Runnable {
    public final GdprProviderImpl provider;
    public final Context context;

    public ConsentDialogTask(GdprProviderImpl provider, Context context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public void run() {
        new SimpleGdprDialog(context, new ConsentDialogCallback(this)).showDialog();
        provider.trackEvent("2", "show", null);
    }
}
