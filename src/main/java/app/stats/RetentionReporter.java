/*
 * Reports per-day retention at most once for each launch day and forwards online-time levels as
 * events. reportRetention requires StatisticReporter to be initialized, reads the launch-day index
 * from LaunchDayTracker, and keeps a SharedPreferences flag per day so the "user_days" event is
 * sent once per day index.
 */
package app.stats;

import android.content.Context;

import com.common.common.OnlineConfigHelper;
import com.common.common.utils.SharedPreferencesUtil;

import java.util.Locale;

import app.channel.AdUtils;
import app.channel.LaunchDayTracker;
import app.channel.LogUtil;
import crypto.Decryptor;

/**
 * 留存上报
 */
public class RetentionReporter {

    public static void reportRetention(Context context) {
        if (!StatisticReporter.isInitialized()) {
            logWarning("旧事件未初始化，暂不上报留存事件");
            return;
        }
        int dayIndex = LaunchDayTracker.getInstance().getLaunchDays(context);
        //自定义数据第几天有启动会只需要上报一次，不需要重复上报
        String eventName = String.format(Locale.ENGLISH, Decryptor.decrypt(new byte[]{}, new byte[]{}), dayIndex);
        // The flag key is the decrypted pattern filled with dayIndex; an unset key reads as
        // "false", so the event goes out until "true" is stored.
        String hasReported = SharedPreferencesUtil.getInstance().getString(context, eventName, String.valueOf(false));
        if (AdUtils.asBoolean(hasReported)) {
            logReport(String.format(Locale.ENGLISH, "%d日留存已经上报", dayIndex));
            return;
        }

        OnlineConfigHelper.onEvent("user_days", String.format(Locale.ENGLISH, "day_%d_start", dayIndex));

        // Written only after the event is sent, so every later call for the same day index returns
        // early.
        SharedPreferencesUtil.getInstance().setString(context, eventName, String.valueOf(true));
        logReport(String.format(Locale.ENGLISH, Decryptor.decrypt(new byte[]{}, new byte[]{}), dayIndex));
    }

    public static void reportOnlineTime(int level) {
        LogUtil.debug("COM-COMStatisticHelper", "上报给服务器时长累计事件：" + level);
        // Level 5 is sent as value "time_level_5" under "af_level_achieved".
        StatisticReporter.reportEvent("af_level_achieved", "time_level_" + level);
    }

    public static void logReport(String msg) {
        LogUtil.debug("COM-COMStatisticHelper", msg);
    }

    public static void logWarning(String msg) {
        LogUtil.warn("COM-COMStatisticHelper", msg);
    }
}
