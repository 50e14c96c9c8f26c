package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The SDK's logger. One debug switch decides whether lines are written: setDebugEnabled sets it,
 * and isDebug, isDebugEnabled and isShowLog read it.
 */
public class LogUtil {
    private static final String TAG = "COM-SDK";
    private static volatile boolean debugEnabled = false;

    /** Folder prefix of the test-mode marker files; empty means the default folder. */
    public static String testModelPath;

    /** A debuggable app logs from the start. */
    public static void init(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            debugEnabled = true;
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isShowLog() {
        return debugEnabled;
    }

    public static void log(String tag, String msg) {
        if (debugEnabled) Log.d(tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logInfo(String msg) {
        if (debugEnabled) Log.i(TAG, msg);
    }

    public static void info(String msg) {
        logInfo(msg);
    }

    public static void logWarning(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
