package network;

import android.content.Context;
import android.content.pm.PackageManager;

import app.channel.FileUriHelper;
import app.core.helper.AppHelper;

/**
 * The pay server's environment: its base URL (the meta-data setting PAY_BASE_URL), the game and
 * user ids sent to it, and the network status the pay flow last chose.
 */
public class EnvConfig {
    private static volatile int networkStatus;

    public static String getBaseUrl() {
        try {
            return AppHelper.getApplication().getPackageManager()
                    .getApplicationInfo(AppHelper.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("PAY_BASE_URL");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGameId() {
        return AppHelper.getApplication().getPackageName();
    }

    public static String getUserId(Context context) {
        return FileUriHelper.getUuid(context);
    }

    /** 1 when an order goes through the server first, 2 when it is made on the device. */
    public static void setNetworkStatus(int status) {
        networkStatus = status;
    }
}
