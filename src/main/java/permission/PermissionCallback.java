/*
 * Supplies the permissions and request code to ask with, and receives the outcome.
 */
package permission;

public interface PermissionCallback {
    void onSuccess();

    String[] getPermissions();

    void onFail();

    int getRequestCode();
}
