/*
 * Builds a plain-text send intent from the title alone and opens the system chooser on it from the
 * application context.
 */
package com.common.share;

import android.content.Intent;

import app.core.helper.AppHelper;

/**
 * Shares the app through the system's share chooser.
 */
public class ShareHelper {

    public void share(int type, String title, String sponsorCrcId, String sponsorChannelId, String[] arr) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title);
        Intent chooser = Intent.createChooser(send, title);
        // The chooser is started from the Application rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppHelper.getApplication().startActivity(chooser);
    }
}
