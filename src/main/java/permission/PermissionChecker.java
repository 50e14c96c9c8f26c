/*
 * Tells whether the app holds a permission, by comparing checkSelfPermission with
 * PERMISSION_GRANTED.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
