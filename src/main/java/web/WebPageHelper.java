/*
 * Opens a URL with an ACTION_VIEW intent and passes the title as EXTRA_TITLE; the app that shows
 * the page decides whether to use it.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebPageHelper {
    /** Opens the page in the browser. */
    public static void openPage(Activity activity, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        activity.startActivity(intent);
    }
}
