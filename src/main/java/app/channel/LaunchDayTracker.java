/*
 * Keeps launch statistics in preferences: the first-run time, the day number since it, the number
 * of distinct launch days and of version-code increases, launches per day and in total, and the
 * previous launch time. getLaunchDays and the static getFirstPlayTime and getPlayTimes share a
 * step that copies values from LegacyPrefs when the newer store is empty and an oldVersion.txt
 * asset exists. getLaunchDays sets firstPlayTimeMs, which getDayCount reads, so getDayCount counts
 * day 1 until getLaunchDays has run. getDayCount and updateVersionCount pass through
 * checkVersionInit, and onLaunch drives the total and daily counters.
 */
package app.channel;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppType;
import com.common.common.OnlineConfigHelper;
import com.common.common.utils.SharedPreferencesUtil;

import crypto.Decryptor;
import app.core.helper.AppHelper;

import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

// App launch day count tracker
public class LaunchDayTracker {
    private long firstPlayTimeMs;// 游戏app首次启动时间
    private Integer playTimes; // 上次记录的启动天数
    private Integer launchCount;// 游戏累积启动次数，按天天数，去除每天多次启动多次
    private Integer versionCode;// 记录的版本号
    private Integer versionCount;// 记录版本累积启动次数，启动的版本号代码发生变化后，该计数更新

    // 总的启动次数
    private int totalLaunches = 0;
    //每天第几次启动
    private int dailyLaunchCount = 0;
    //isFirstLaunch
    private boolean firstLaunch = false;
    //appLastLaunchTime
    private long lastLaunchTime=0;

    /**
     * Loads the stored total under a key ending in the app signature and then records the launch
     * time. As a result, lastLaunchTime already holds the previous launch's time once getInstance
     * has returned.
     */
    private LaunchDayTracker() {
        String key = AppHelper.getAppSignature(AppHelper.getApplication());
        totalLaunches = AppHelper.getIntPreference(Decryptor.decrypt(new byte[]{}, new byte[]{}) + key, 0);
        recordLastLaunchTime();
    }

    public static LaunchDayTracker getInstance() {
        if (instance == null) {
            synchronized (LaunchDayTracker.class) {
                if (instance == null) {
                    instance = new LaunchDayTracker();
                }
            }
        }
        return instance;
    }

    /**
     * volatile lets the unlocked first check in getInstance see a fully built tracker.
     */
    private static volatile LaunchDayTracker instance = null;

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * A null context falls back to the application, and if that is also null the result is 0. The
     * day is 1-based: when daysBetween gives 0 for a first play earlier the same day, the result
     * is day 1.
     */
    public int getLaunchDays(Context context) {
        if (context == null) {
            context = AppHelper.getApplication();
        }
        if (context == null) {
            return 0;
        }
        // Game apps read only the legacy store and never write a first-play time here, so a
        // missing value leaves firstPlayTimeMs at 0.
        if (AppType.C_GAME_APP.equals(AppHelper.getAppTypeName())) {
            firstPlayTimeMs = LegacyPrefs.of(context).getInt("user_firstPlayTime", 0) * 1000L;
        } else {
            long firstPlayTimeSec = AppHelper.getIntPreference("user_firstPlayTime", 0);
            // When the new store is empty and the oldVersion.txt asset exists, the legacy value is
            // copied over, even when that value is itself 0.
            if (firstPlayTimeSec == 0 && hasAssetFile("oldVersion.txt")) {
                firstPlayTimeSec = LegacyPrefs.of(context).getInt("user_firstPlayTime", 0);
                AppHelper.setIntPreference("user_firstPlayTime", (int) firstPlayTimeSec);
            }
            // Covers both a fresh install and an empty legacy value, so on this branch
            // firstPlayTimeMs is never 0 afterwards.
            if (firstPlayTimeSec == 0) {
                // 首次运行，记录当前时间
                firstPlayTimeSec = System.currentTimeMillis() / 1000L;
                AppHelper.setIntPreference("user_firstPlayTime", (int) firstPlayTimeSec);
            }
            firstPlayTimeMs = firstPlayTimeSec * 1000L;
        }

        long currentTime = System.currentTimeMillis();
        // The zone is used only to format the times written to the log; the returned day count
        // does not use it.
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

        // Reached only on the game-app branch with no stored first-play time. A negative value
        // skips both branches and returns 0.
        if (firstPlayTimeMs == 0) {
            // 首次运行，记录当前时间
            String currentTimeStr = AdIdProvider.formatTime(currentTime, "yyyy-MM-dd HH:mm:ss", timeZone);
            AppHelper.logMessage("COM-AppLuncherDay", String.format(Locale.ENGLISH, "首次运行，记录时间:%s", currentTimeStr));
            return 1; // 首次运行返回第1天
        } else if (firstPlayTimeMs > 0) {
            // 计算相差天数
            int diffDays = AdIdProvider.daysBetween(firstPlayTimeMs, currentTime);
            diffDays += 1;
            String firstPlayTimeStr = AdIdProvider.formatTime(firstPlayTimeMs, "yyyy-MM-dd HH:mm:ss", timeZone);
            String currentTimeStr = AdIdProvider.formatTime(currentTime, "yyyy-MM-dd HH:mm:ss", timeZone);
            AppHelper.logMessage("COM-AppLuncherDay", String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", firstPlayTimeStr, currentTimeStr));
            return diffDays;
        }

        return 0; // 异常情况
    }

    /**
     * AssetManager.open throws when the asset is missing, so the catch leaves result false. A
     * found asset is closed again at once.
     */
    private static boolean hasAssetFile(String filePath) {
        Context context = AppHelper.getApplication();
        AssetManager assetManager = context.getAssets();
        boolean result = false;
        InputStream is = null;
        try {
            is = assetManager.open(filePath);
            result = is != null;//如果有文件 is不会为空
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("COM-AppLuncherDay", filePath + "");
        }
        return result;
    }

    /**
     * Counts launches per day under a key ending in the day number from OnlineConfigHelper.
     * firstLaunch is set when the stored count for that day was 0, and nothing resets it, so it
     * stays true for the rest of the process. Example: the first call on day 3 reads 0, sets
     * firstLaunch and stores 1; a second call reads 1 and stores 2.
     */
    private void recordLaunchDay(Context context) {
        int launchDay = OnlineConfigHelper.getLauncherDays(context);
        String key = Decryptor.decrypt(new byte[]{}, new byte[]{}) + launchDay;
        dailyLaunchCount = AppHelper.getIntPreference(key, 0);
        if (dailyLaunchCount == 0) {
            firstLaunch = true;
        }
        dailyLaunchCount++;
        AppHelper.setIntPreference(key, dailyLaunchCount);
    }

    /**
     * Same first-play lookup as getLaunchDays, but returns seconds. For a game app with no stored
     * value it returns the current time without saving it, so repeated calls can return different
     * values.
     */
    public static int getFirstPlayTime(Context context) {
        int firstPlayTimeSec = 0;
        if (context == null) {
            return firstPlayTimeSec;
        }
        if (AppType.C_GAME_APP.equals(AppHelper.getAppTypeName())) {
            firstPlayTimeSec = LegacyPrefs.of(context).getInt("user_firstPlayTime", 0);
            if (firstPlayTimeSec == 0) {
                firstPlayTimeSec = (int) (System.currentTimeMillis() / 1000L);
            }
        } else {
            long savedTimeSec = AppHelper.getIntPreference("user_firstPlayTime", 0);
            if (savedTimeSec == 0 && hasAssetFile("oldVersion.txt")) {
                savedTimeSec = LegacyPrefs.of(context).getInt("user_firstPlayTime", 0);
                AppHelper.setIntPreference("user_firstPlayTime", (int) savedTimeSec);
            }
            if (savedTimeSec == 0) {
                // 首次运行，记录当前时间
                savedTimeSec = System.currentTimeMillis() / 1000L;
                AppHelper.setIntPreference("user_firstPlayTime", (int) savedTimeSec);
            }
            firstPlayTimeSec = (int) savedTimeSec;
        }
        return firstPlayTimeSec;
    }

    /**
     * Returns the stored play count using the same migration step. A count of 0 is reported as 1,
     * and outside game apps that 1 is also saved. The local variable is separate from the
     * playTimes field.
     */
    public static int getPlayTimes(Context context) {
        int playTimes = 0;
        if (context == null) {
            return playTimes;
        }
        if (AppType.C_GAME_APP.equals(AppHelper.getAppTypeName())) {
            playTimes = LegacyPrefs.of(context).getInt("user_playTimes", 0);
            if (playTimes == 0) {
                playTimes = 1;
            }
        } else {
            playTimes = AppHelper.getIntPreference("user_playTimes", 0);
            if (playTimes == 0 && hasAssetFile("oldVersion.txt")) {
                playTimes = LegacyPrefs.of(context).getInt("user_playTimes", 0);
                AppHelper.setIntPreference("user_playTimes", playTimes);
            }
            if (playTimes == 0) {
                // 首次运行，记为1次
                playTimes = 1;
                AppHelper.setIntPreference("user_playTimes", playTimes);
            }
        }
        return playTimes;
    }

    /**
     * Counts distinct days on which this method ran. playTimes holds the highest day number seen,
     * and launchCount rises by one whenever a higher day appears, however many days were skipped.
     * Example: 30 hours after first play, 108000000 ms divided down to whole days is 1, so
     * dayCount is 2; if the stored day was 1, it becomes 2 and launchCount goes up by one. Returns
     * 0 when checkVersionInit refuses.
     */
    public int getDayCount(int versionCodeInt) {
        if (!checkVersionInit(versionCodeInt)) return 0;
        int dayCount = 1;
        if (firstPlayTimeMs != 0) {
            long curTime = System.currentTimeMillis();
            dayCount = (int) ((curTime - firstPlayTimeMs) / 24 / 60 / 60 / 1000) + 1;
        }
        // Keeps the day at least 1 when the current time is earlier than the first-play time, e.g.
        // after the clock was set back.
        if (dayCount <= 0) {
            dayCount = 1;
        }
        if (playTimes == null) {
            playTimes = SharedPreferencesUtil.getInstance().getInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), -1);
            // On the very first read the current day is taken as already counted, so launchCount
            // starts at 1 without an increment.
            if (playTimes == -1) {
                SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), dayCount);
                playTimes = dayCount;
            }
        }
        if (launchCount == null) {
            launchCount = SharedPreferencesUtil.getInstance().getInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), -1);
            if (launchCount == -1) {
                launchCount = 1;
                SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), launchCount);
            }
        }
        if (dayCount > playTimes) {
            playTimes = dayCount;
            SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), playTimes);
            launchCount += 1;
            SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), launchCount);
        }
        return launchCount;
    }

    /**
     * True only when InstallInfo reports both a matching install id and a first launch for the
     * application.
     */
    public boolean isNewUser(){
        boolean installIdMatched = InstallInfo.getInstance().isInstallIdMatched(AppHelper.getApplication());
        boolean isFirstLaunch = InstallInfo.getInstance().isFirstLaunch(AppHelper.getApplication());
        return installIdMatched&&isFirstLaunch;
    }
    /**
     * Once checkVersionInit clears it, nothing in this class sets it back.
     */
    private boolean versionCheckEnabled = true;

    /**
     * Gate for getDayCount and updateVersionCount. A stored version is loaded once and then cached
     * in the field. With none stored, only version code 1 is accepted and saved. Any other value
     * disables both counters for the rest of the process, and every later call returns false
     * without reading preferences.
     */
    public boolean checkVersionInit(int versionCodeInt) {
        if (!versionCheckEnabled) return false;
        if (versionCode == null) {
            versionCode = SharedPreferencesUtil.getInstance().getInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), -1);
            if (versionCode == -1) {
                if (versionCodeInt != 1) {
                    versionCheckEnabled = false;
                    return false;
                }
                versionCode = versionCodeInt;
                SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), versionCode);
            }
        }
        return true;
    }

    /**
     * Counts how many higher version codes have been seen, starting at 1. A call with a code above
     * the stored one saves that code and adds one. Example: with stored code 3 and count 2, a call
     * with 5 gives code 5 and count 3; a later call with 4 changes nothing.
     */
    public int updateVersionCount(int versionCodeInt) {
        if (!checkVersionInit(versionCodeInt)) return 0;
        if (versionCount == null) {
            versionCount = SharedPreferencesUtil.getInstance().getInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), -1);
            if (versionCount == -1) {
                versionCount = 1;
                SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), versionCount);
            }
        }
        if (versionCodeInt > versionCode) {
            versionCode = versionCodeInt;
            SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), versionCode);
            versionCount += 1;
            SharedPreferencesUtil.getInstance().setInt(Decryptor.decrypt(new byte[]{}, new byte[]{}), versionCount);
        }
        return versionCount;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * Reports the total only when OnlineConfigHelper does not treat the app as an install version;
     * otherwise it returns 0.
     */
    public int getNonInstallLaunches() {
        if(!OnlineConfigHelper.isInstallVersion( AppHelper.getApplication())){
            return totalLaunches;
        }
        return 0;
    }

    public int getTotalLaunches() {
        return totalLaunches;
    }

    // Reads the time of the previous launch and stores the current time
    public void recordLastLaunchTime() {
        // lastLaunchTime keeps the value stored before this call, or 0 when none was stored. The
        // stored time only moves forward: if the clock reads earlier than the stored time, the
        // stored time is kept. After a write, a second call in the same process sees the first
        // call's time.
        final String lastLaunchKey = Decryptor.decrypt(new byte[]{}, new byte[]{});
        lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(lastLaunchKey, 0);
        long curTime = System.currentTimeMillis();
        if(curTime > lastLaunchTime){
            SharedPreferencesUtil.getInstance().setLong(lastLaunchKey, curTime);
        }

        LogUtil.log("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + curTime);
    }

    // Call this method when the app launches
    public void onLaunch(Context context) {
        // Increment total launches
        String key = AppHelper.getAppSignature(context);
        // The total is re-read from preferences rather than taken from the field, then incremented
        // and saved, so the field and the store agree afterwards. The key ends in the signature of
        // the given context, and recordLaunchDay then updates dailyLaunchCount.
        String launchesKey = Decryptor.decrypt(new byte[]{}, new byte[]{}) + key;
        totalLaunches = AppHelper.getIntPreference(launchesKey, 0);
        totalLaunches++;
        AppHelper.setIntPreference(launchesKey, totalLaunches);
        // Track daily launches
        recordLaunchDay(context);
        AppHelper.logMessage("COM-AppLuncherDay", key + "" + totalLaunches + "" + dailyLaunchCount + "");

    }
}
