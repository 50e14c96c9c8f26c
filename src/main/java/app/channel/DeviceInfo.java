package app.channel;

import android.content.Context;
import android.content.pm.PackageInfo;

public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /** The installed build's signature: its version code, which the install records keep. */
    public String getAppSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            return "";
        }
    }
}
