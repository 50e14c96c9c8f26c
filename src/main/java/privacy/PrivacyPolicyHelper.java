/*
 * Reads a URL from the app's manifest meta-data and opens it as a page with WebPageHelper.
 */
package privacy;

import android.app.Activity;
import android.content.pm.PackageManager;

import web.WebPageHelper;

public class PrivacyPolicyHelper {
    /** Opens the app's privacy policy, the page the meta-data setting PRIVACY_POLICY_URL names. */
    public static void gotoPrivacyPolicyStatic(Activity activity) {
        // Any failure while reading the setting or starting the page is caught and only printed,
        // so the caller sees nothing happen.
        try {
            String url = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("PRIVACY_POLICY_URL");
            WebPageHelper.openPage(activity, url, "Privacy Policy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
