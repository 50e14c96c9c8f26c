/*
 * Flags a device as suspicious when any one of three build-property checks matches. The first
 * pairs a manufacturer comparison with a posture-sensor system feature. The second pairs the same
 * manufacturer comparison with a fixed set of device codenames. The third matches the brand and
 * model of the stock arm64 emulator. Every check reads static Build fields, so the answer does not
 * change within a process.
 */
package app.channel;

import android.content.Context;
import android.os.Build;

public class DeviceChecks {

    private static boolean hasPostureSensor(Context context) {
        return "".equalsIgnoreCase(Build.MANUFACTURER) && context.getPackageManager().hasSystemFeature("com.huawei.hardware.sensor.posture");
    }

    public static boolean isSuspiciousDevice(Context context) {
        // Short-circuit order: the feature query runs first, and the two pure Build comparisons
        // run only when it returns false.
        return hasPostureSensor(context) || isUnknownDevice() || isAospEmulator();
    }

    public static boolean isUnknownDevice() {
        boolean result = false;
        if ("".equalsIgnoreCase(Build.MANUFACTURER)) {
            String device = Build.DEVICE;
            // Matching ignores case, so for example "UNKNOWNRLI" counts the same as "unknownRLI".
            if ("".equalsIgnoreCase(device) || "".equalsIgnoreCase(device)
                    || "unknownRLI".equalsIgnoreCase(device) || "unknownANL".equalsIgnoreCase(device)
                    || "unknownRHA".equalsIgnoreCase(device) || "unknownTXL".equalsIgnoreCase(device)
                    || "".equalsIgnoreCase(device)) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isAospEmulator() {
        return "Android".equalsIgnoreCase(Build.BRAND)
                && "AOSP on ARM arm64 Emulator".equalsIgnoreCase(Build.MODEL);
    }
}
