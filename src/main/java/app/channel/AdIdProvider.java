package app.channel;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.common.common.utils.DevicesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import app.core.helper.AppHelper;

public class AdIdProvider {
    private static final Random random = new Random();

    /** The name of the app's test-mode marker folder: the app type and the package. */
    public static String getTestModelFolderName(String appTypeName, Context context) {
        return appTypeName + "_" + context.getPackageName();
    }

    /** The app's version name. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's advertising id as far as the SDK knows it: the device identifier. */
    public static String getAdId() {
        return DevicesUtils.getDeviceIdentifier(AppHelper.getApplication());
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static String formatTime(long time, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }

    /** Whole days from the first time to the second. */
    public static int daysBetween(long from, long to) {
        return (int) ((to - from) / (24L * 60 * 60 * 1000));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static byte[] base64Decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }

    public static void setDebugEnabled(boolean enabled) {
        LogUtil.setDebugEnabled(enabled);
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getAppChannelFromMeta(Context context) {
        return ChannelUtil.getInstance().getAppChannelFromMeta();
    }
}
