package permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks the Activity for the callback's permissions; the result, handed on from the Activity's
 * onRequestPermissionsResult, succeeds when every one was granted.
 */
public class PermissionRequester {
    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionRequester(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void request() {
        activity.requestPermissions(callback.getPermissions(), callback.getRequestCode());
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != callback.getRequestCode()) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onSuccess();
        } else {
            callback.onFail();
        }
    }
}
