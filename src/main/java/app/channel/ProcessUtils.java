/*
 * Finds the current process name and compares it with the package name to tell whether code runs
 * in the main process. getProcessName tries three sources in order: the platform API from Android
 * P, a reflective call into ActivityThread, and the ActivityManager list of running processes. The
 * first non-empty result is cached in a static field.
 */
package app.channel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

    private static String processName;

    public static String getCurrentProcessName() {
        String processName = null;
        try {
            // Loads the class through the framework class loader without initializing it. Any
            // throwable is printed and the method returns null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method declaredMethod = activityThread.getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            Object name = declaredMethod.invoke(null);
            if (name instanceof String) {
                processName = (String) name;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    @Nullable
    public static String getProcessName(@NonNull Context context) {
        // Once a non-empty name is cached, later calls return it without using the context.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        if (!TextUtils.isEmpty(processName = getApplicationProcessName())) {
            return processName;
        }
        if (!TextUtils.isEmpty(processName = getCurrentProcessName())) {
            return processName;
        }
        // The last lookup is stored even when it is null. An empty cache fails the first check, so
        // the next call runs all three lookups again.
        processName = getProcessNameFromActivityManager(context);
        return processName;
    }

    public static String getApplicationProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    public static boolean isMainProcess(@NonNull Context context) {
        return TextUtils.equals(AdIdProvider.getPackageName(context), getProcessName(context));
    }

    public static String getProcessNameFromActivityManager(Context context) {
        // Matches this process's pid against the running-process list. Returns null when the
        // service or the list is unavailable, or when no entry has that pid.
        if (context == null) return null;
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
            if (runningAppProcessInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return null;
    }
}
