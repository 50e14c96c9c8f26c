/*
 * Static pass-throughs for game code to the remote config store, the install and launch-day
 * trackers, the debug level, pay constants, the error reporter and the event reporter; the class
 * keeps no state of its own.
 */
package com.common.common;

import android.content.Context;

import java.util.HashMap;

import app.channel.ErrorReporter;
import app.channel.InstallInfo;
import app.channel.LaunchDayTracker;
import app.core.helper.AppHelper;
import app.core.helper.PayConstantReader;
import app.stats.EventReporter;
import config.RemoteConfigStore;

/**
 * The game-facing helpers over the online config, the install records and the event path.
 */
public class OnlineConfigHelper {

    public static String getOnlineConfigParams(String key) {
        return RemoteConfigStore.get(key);
    }

    /** Whether the online config puts this user in the ads A/B test. */
    public static boolean isAdsABTest() {
        // Only the exact text "1" counts, so a missing key, "true" or " 1" all give false.
        return "1".equals(getOnlineConfigParams("ads_ab_test"));
    }

    public static boolean isInstallVersion(Context context) {
        return InstallInfo.getInstance().isInstallIdMatched(context);
    }

    public static String getInstallVersion(Context context) {
        return InstallInfo.getInstance().getInstallId(context);
    }

    public static int getLauncherDays(Context context) {
        return LaunchDayTracker.getInstance().getLaunchDays(context);
    }

    public static int getAppDebugStatic() {
        // Runs the current debug level through AppHelper's resolver instead of returning it raw.
        return AppHelper.resolveDebugLevel(AppHelper.getDebugLevel());
    }

    public static String getAdzConfigAppId() {
        // Passes an empty string as the default.
        return PayConstantReader.getStringConstant("ADZ_APPID", "");
    }

    public static void reportError(Context context, String message) {
        ErrorReporter.getInstance().reportError(context, message, false);
    }

    public static void onEvent(String eventId, String value) {
        HashMap<String, Object> params = new HashMap<>();
        // The single value is sent under the key "value", so onEvent("level", "3") sends
        // {value=3}; the api argument is fixed at 1.
        params.put("value", value);
        EventReporter.onEvent(eventId, params, 1);
    }

    public static void onNewEvent(String eventId) {
        // Takes the same path as onEvent, but with an empty parameter map.
        EventReporter.onEvent(eventId, new HashMap<String, Object>(), 1);
    }
}
