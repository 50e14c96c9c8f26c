/*
 * Process-wide singleton that wires up the app's shared services and offers static shortcuts to
 * them. init stores the Application, then sets up the store and logging, thread sampling,
 * analytics, channel, services and SDK startup, optional request encryption, and finally a network
 * interceptor that forwards request events to EventManager and can block requests by tag. Many
 * static helpers resolve the Application through getInstance, so they depend on init having run;
 * before that getApplication returns null and isExitingOrUninitialized reports true. Startup tasks
 * are tracked in an in-memory map, with one-time tasks persisted in shared preferences, and
 * exitApp clears stored info, sends close events, kills same-package processes and ends the
 * runtime.
 */
package app.core.helper;

import app.stats.EventReporter;
import app.stats.EventManager;

import app.channel.ActivityTracker;
import app.channel.AdIdProvider;
import app.channel.AdUtils;
import app.channel.AppLovinInitManager;
import app.stats.AppsFlyerHelper;
import app.channel.ChannelUtil;
import app.channel.DeviceInfo;
import app.channel.FileUriHelper;
import app.channel.InstallInfo;
import app.channel.LogUtil;
import app.channel.ParamStore;
import app.channel.PreferenceWriter;
import app.channel.SettingsStore;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.AppType;
import com.common.common.OnlineConfigHelper;
import com.common.common.store.CMStore;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;

import config.OnlineConfigLoader;
import config.RemoteConfigStore;
import threads.ThreadHelper;
import app.service.ServiceContainer;
import monitor.LogCallback;
import sdk.SdkInitializer;
import logging.LoggerConfig;
import crypto.Decryptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AppHelper {
    public static String appChannel;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AppHelper instance;
    /**
     * Set only by markReady and never reset in this class; read through isReady.
     */
    private static boolean ready = false;
    /**
     * Set by exitApp just before processes are killed and cleared by clearExiting;
     * isExitingOrUninitialized reads it.
     */
    public static boolean exiting;

    private boolean configLoaded = false;

    /**
     * Stays null until init runs; getApplication and the preference helpers pass this value along,
     * so calls made before init hand them null.
     */
    private Application application = null;
    /**
     * Static, so the one-time work in onAppStarted happens once per process rather than once per
     * instance.
     */
    public static boolean started;
    /**
     * Updated by recordActivity with the fully qualified class name; stays empty until a non-null
     * activity is recorded.
     */
    public static String lastActivityName = "";
    /**
     * notifyListeners treats a null list as having no listeners.
     */
    private List<TaskListener> listeners;
    /**
     * Maps each startup task name to whether it has completed; filled by registerStartupTask and
     * markTaskDone, read by areStartupTasksDone.
     */
    private Map<String, Boolean> taskStates = new HashMap<>();

    private boolean loggingEnabled = true;
    public boolean testMode;
    /**
     * Guards restoreAppInfo so preferences are loaded at most once per instance.
     */
    public boolean restored = false;

    /**
     * Callback run by notifyListeners for each non-null entry in the listener list.
     */
    public interface TaskListener {
        void onNotified();
    }

    @Deprecated
    public static Activity getTopActivity() {
        // Resolves the tracker from the current Application, which is null before init.
        return ActivityTracker.of(getApplication()).getTopActivity();
    }

    @Deprecated
    public static boolean isActivityForeground() {
        return ActivityTracker.of(getApplication()).isForeground();
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static AppHelper getInstance() {
        if (instance == null) {
            synchronized (AppHelper.class) {
                if (instance == null) {
                    instance = new AppHelper();
                }
            }
        }
        return instance;
    }

    public static Application getApplication() {
        return AppHelper.getInstance().application;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * True before init has set the Application, otherwise the exiting flag; saveAppInfo uses it to
     * avoid writing during shutdown or before setup.
     */
    public static boolean isExitingOrUninitialized() {
        if (getApplication() == null) return true;
        return exiting;
    }

    public static boolean isDebugMode() {
        return AppMarketConfig.debugMode;
    }

    public static void setDebugLevel(int level) {
        LogUtil.log("COM-UserAppHelper", "setAppDebugStatic---debug:" + level);
        // Stored under COM-game-debug, the same int key that resolveDebugLevel reads.
        setIntPreference("COM-game-debug", level);
    }


    @Deprecated
    public static boolean isRooted() {
        return DevicesUtils.isRooted();
    }

    public static int getDebugLevel() {
        // Returns -2 when no value is stored under the key.
        return AppHelper.getIntPreference(Decryptor.decrypt(new byte[] {}, new byte[] {}), -2);
    }

    /**
     * Maps the requested level to a result: 1 returns whatever is stored under COM-game-debug; 3
     * returns 1 only when the stored value is 1 and LogUtil reports debug; any other level returns
     * 0. For example, level 3 with stored value 1 but LogUtil debug off gives 0, and level 1 with
     * stored value 5 gives 5.
     */
    public static int resolveDebugLevel(int defaultLevel) {
        int debugConfig = 0;
        if (defaultLevel != 1) {
            if (defaultLevel == 3
                    && getIntPreference("COM-game-debug", 0) == 1
                    && LogUtil.isDebug()) {
                debugConfig = 1;
            }
        } else debugConfig = getIntPreference("COM-game-debug", 0);

        LogUtil.log("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + defaultLevel+",result:"+debugConfig);
        return debugConfig;
    }

    @Deprecated
    public static boolean isLogDebugEnabled() {
        return LogUtil.isDebug();
    }

    public static void setDebugValue(int value) {
        // Writes under the key returned by Decryptor.decrypt with the same arguments that
        // getDebugLevel passes.
        setIntPreference(Decryptor.decrypt(new byte[] {}, new byte[] {}), value);
    }

    public static String getAppId() {
        // Returns the analytics dev key, the same value that init passes to AppsFlyerHelper.init.
        return AppsFlyerHelper.getInstance().getDevKey();
    }

    public static String getDeviceIdentifier(Context context) {
        return DevicesUtils.getDeviceIdentifier(context);
    }

    public static String getAppTypeName() {
        return AppMarketConfig.appType.name;
    }

    public static void setAppType(AppType appType) {
        AppMarketConfig.appType = appType;
    }

    public static boolean isFeatureEnabled() {

        return ChannelUtil.getInstance().chooseChannel().contains("") ? PayConstantReader.getBooleanConstant("",false):false;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    @Deprecated
    public static void setLogEnabled(boolean status) {

        // Forwards only to AdIdProvider; this instance's loggingEnabled field is left as it is.
        AdIdProvider.setDebugEnabled(status);
    }

    @Deprecated
    public static ExecutorService getExecutor() {
        return ThreadHelper.getExecutor();
    }

    /**
     * One-way switch: nothing in this class sets ready back to false.
     */
    public static void markReady() {
        ready = true;
    }

    public void saveAppInfo() {
        // Skipped once exitApp has set exiting, so the info that exitApp clears is not written
        // back during shutdown.
        if (!isExitingOrUninitialized()) {
            ParamStore.getInstance().savePreferences(getApplication());
            logInfo("保存应用信息了");
        }
    }

    public void restoreAppInfo() {
        // Loads preferences only on the first call per instance; later calls do nothing, even
        // after clearAppInfo.
        if (!restored) {
            ParamStore.getInstance().loadPreferences(getApplication());
            restored = true;
            logInfo("还原应用信息了");
        }
    }

    public void clearAppInfo() {
        ParamStore.getInstance().clearPreferences(getApplication());
    }

    /**
     * Holds the latest context passed to onAppStarted, replaced on every call and returned by
     * getContextValue.
     */
    public Context context = null;

    public void onAppStarted(Context context) {
        // Because started is static, the log line and markLoaded run once per process, while the
        // context below is updated on every call.
        if (!started) {
            logInfo("app started...");
            started = true;
            OnlineConfigLoader.getReporter().markLoaded();

        }

        this.context = context;
    }

    @Deprecated
    public static String getCurrentUserId() {

        return ParamStore.getInstance().getOpenMessage();
    }

    @Deprecated
    public static String getBuildIdentifier() {
        return AdIdProvider.getBuildId();
    }

    @Deprecated
    public static String getProcessName() {
        // Returns the channel that AdIdProvider reads from the Application's metadata.
        return AdIdProvider.getAppChannelFromMeta(getApplication());
    }

    @Deprecated
    public static String getDeviceUuid(final Context context) {
        return FileUriHelper.getUuid(context);
    }

    @Deprecated
    public static String getSystemInfo() {

        return DevicesUtils.getSystemInfo();
    }

    @Deprecated
    public static String getAppSignature(final Context context) {

        return DeviceInfo.getInstance().getAppSignature(context);
    }

    @Deprecated
    public static void saveKeyValue(Context context, String key) {
        SettingsStore.getInstance().put(context, key);

    }

    @Deprecated
    public static boolean getBooleanPreference(final String key, final boolean defaultValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void clearStoredValue(String key) {
        SettingsStore.getInstance().removeKey(key);
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return FileUriHelper.getFileUri(context, file);
    }

    @Deprecated
    public static String getDeviceLanguage() {
        return DevicesUtils.getDeviceLanguage();
    }

    @Deprecated
    public static String getMacAddress(final Context context) {

        return DevicesUtils.getMacAddress(context);
    }

    @Deprecated
    public static String getDeviceId() {
        return DevicesUtils.getDeviceId();
    }

    @Deprecated
    public static String getDeviceSerial(final Context context) {
        return DevicesUtils.getDeviceSerial(context);
    }

    @Deprecated
    public static String getSessionIdentifier() {
        return ChannelUtil.getInstance().getSessionId();
    }

    @Deprecated
    public static String getChannel() {
        return ChannelUtil.getInstance().chooseChannel();
    }

    @Deprecated
    public static String getAppVersionName(final Context context) {
        return AdIdProvider.getVersionName(context);
    }

    @Deprecated
    public static String getNetworkInfo(boolean result) {

        return DevicesUtils.getNetworkInfo(result);
    }

    @Deprecated
    public static void removeUserSetting(String message) {
        // Stores the message as ParamStore's open message, the same value that getCurrentUserId
        // returns.
        ParamStore.getInstance().setOpenMessage(message);
    }

    @Deprecated
    public static void logWarning(String message) {
        LogUtil.warn("COM-UserAppHelper", message);
    }

    @Deprecated
    public static void setStringPreference(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), key, value);

    }

    @Deprecated
    public static void setBooleanPreference(final String key, final boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), key, value);
    }

    @Deprecated
    public static void setNetworkDebug(boolean state) {

        EventReporter.setEnabled(state);
    }

    @Deprecated
    public static void reportCrash(String message) {

        OnlineConfigHelper.reportError(getApplication(), message);
    }

    @Deprecated
    public static void logInfo(String value) {
        LogUtil.log("COM-UserAppHelper", value);
    }

    @Deprecated
    public static void saveKeyValuePair(Context context, String key, String value) {
        PreferenceWriter.getInstance().put(context, key, value);

    }

    @Deprecated
    public static String getDeviceToken() {

        // Returns the same chosen channel as getChannel.
        return ChannelUtil.getInstance().chooseChannel();
    }

    @Deprecated
    public static void setIntPreference(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(getApplication(), key, value);
    }

    @Deprecated
    public static int getIntPreference(final String key, final int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static String getStringPreference(String key, String defaultValue) {

        return SharedPreferencesUtil.getInstance().getString(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static Map<String, Object> getSettingsMap(String input) {
        return ParamStore.getInstance().parseUrlParams(input);
    }

    @Deprecated
    public static void logMessage(String key, String output) {
        LogUtil.log(key, output);
    }

    @Deprecated
    public static void deleteSetting(Context context, String key) {

        SettingsStore.getInstance().delete(context, key);

    }

    @Deprecated
    public static void putBooleanSetting(Context context, String key, boolean status) {
        SettingsStore.getInstance().putBoolean(context, key, status);

    }

    @Deprecated
    public static long getFreeSpace() {

        // Returns InstallInfo's first-install time for the Application.
        return InstallInfo.getInstance().getFirstInstallTime(getApplication());
    }

    @Deprecated
    public static void handleIntent(Intent intent) {

        ParamStore.getInstance().parseIntent(intent);
    }

    @Deprecated
    public static int getFileChecksum(Context context, File file) {
        return InstallInfo.getInstance().checkFile(context, file);
    }

    @Deprecated
    public static List<Activity> getActivities() {
        return ActivityTracker.of(getApplication()).getActivities();
    }

    /**
     * A null list means there are no listeners, and null entries are skipped so one gap does not
     * stop the rest from being notified.
     */
    public void notifyListeners() {
        if (listeners == null) return;

        for (TaskListener listener : listeners) {
            if (listener != null) listener.onNotified();
        }
    }

    /**
     * Order matters: stored info is cleared and close events are sent while the process is alive,
     * exiting is then set so saveAppInfo stops writing, and finally same-package processes are
     * killed and System.exit ends this process if it is still running.
     */
    public void exitApp() {
        logInfo("app exit..");
        getInstance().clearAppInfo();
        OnlineConfigHelper.onEvent("app", "app_close");
        OnlineConfigHelper.onNewEvent("app_close");
        AppLovinInitManager.release(getApplication());

        exiting = true;
        killAppProcesses(getApplication());
        System.exit(0);
    }

    public Context getContextValue() {
        return context;
    }

    /**
     * Must run before the static helpers that depend on getApplication. The store and logging are
     * set up first, then sampling (which reads remote config), analytics, channel, services and
     * SDK, and the interceptor is registered last, after the encryption data has been set.
     */
    public void init(final Application application) {
        this.application = application;
        this.initStore(application);

        LogUtil.init(application);
        this.initSamplingConfig();
        AppsFlyerHelper.init(application, AppsFlyerHelper.getInstance().getDevKey());
        ChannelUtil.getInstance().init(application);
        ServiceContainer.initAll();
        SdkInitializer.start(application);
        this.initApisixEncryption();
        // Each callback replaces a null or empty tag, data or error text with an empty string
        // before forwarding it, so EventManager receives non-null values.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public void networkOnStart(String taskId, String url, String tag) {
                tag = TextUtils.isEmpty(tag) ? "" : tag;
                EventManager.getInstance().onStart(taskId, tag, url);
            }

            @Override
            public boolean isNetworkReachable() {
                // Always returns true, so no reachability check is made here.
                return true;
            }

            @Override
            public void networkOnSuccess(String taskId, String tag, int code, String data) {
                data = TextUtils.isEmpty(data) ? "" : data;
                EventManager.getInstance().onSuccess(taskId, data, tag, code);
            }

            @Override
            public void networkOnFail(String taskId, String tag, String url, int code, String errMsg) {
                errMsg = TextUtils.isEmpty(errMsg) ? "" : errMsg;
                EventManager.getInstance().onFail(taskId, errMsg, tag, url, code);
            }

            @Override
            public void networkOnTimeoutFail(String taskId, String url, String tag, int timeoutMs, String errMsg) {
                errMsg = TextUtils.isEmpty(errMsg) ? "" : errMsg;
                EventManager.getInstance().onTimeoutFail(taskId, errMsg, tag, timeoutMs);
            }

            @Override
            public void networkOnCodeFail(String taskId, String tag, String url, String result, int code, String errMsg) {
                errMsg = TextUtils.isEmpty(errMsg) ? "" : errMsg;
                EventManager.getInstance().onCodeFail(taskId, errMsg, tag, url, result, code);
            }

            // Returns true only when EventManager is enabled and the request's non-null tag is in
            // its blocked-channel list. For example, tag remotecfg with a URL lacking appUpgrade
            // and remotecfg in the list gives true, while a null tag always gives false.
            @Override
            public boolean isRequestOnIntercept(String url, String tag) {
                boolean result = false;
                if (EventManager.getInstance().isEnabled()) {
                    List<String> ls = EventManager.getInstance().getBlockedChannels();
                    if (tag != null) {
                        if (tag.equals("remotecfg")) {
                            LogUtil.log("COM-UserAppHelper", "CONFIG URL = " + url);
                            // Upgrade requests under the remotecfg tag are never blocked, even
                            // when remotecfg is in the blocked list.
                            if(url.contains("appUpgrade")){
                                return false;
                            }
                        }
                    }

                    result = tag != null && ls.contains(tag);
                }
                return result;
            }
        });

    }

    private void initStore(final Context value) {
        // The logger reads AppMarketConfig.debugMode on each call, so changing debug mode later
        // changes store logging without running setup again.
        CMStore.init(value, new LoggerConfig() {
            @Override
            public boolean isDebug() {
                return AppHelper.isDebugMode();
            }

            @Override
            public void log(String tag, String message) {
                if (AppHelper.isDebugMode()) {
                    Log.i(tag, message);
                }
            }

            @Override
            public Context getContext() {
                return value;
            }
        });
    }

    private void initSamplingConfig() {
        // The sampling rate is passed on as the raw remote config string, unparsed here; sampled
        // thread data is reported as cmwm_thread_info events.
        final String timer = RemoteConfigStore.get("cmwm_samplingrate");
        ThreadHelper.startSampling(isDebugMode(), timer, new LogCallback() {
            @Override
            public void onReport(HashMap<String, Object> map) {
                EventReporter.report("cmwm_thread_info", map);
            }

            @Override
            public void onLog(String tag, String msg) {
                LogUtil.log(tag, msg);
            }
        });
    }

    /**
     * Tasks that run on every launch always start incomplete. One-time tasks start with the flag
     * persisted under a decrypted prefix plus the task name, so a task finished in an earlier
     * launch already counts as done. Registering a name again overwrites its in-memory state.
     */
    public void registerStartupTask(String taskName, boolean everyLaunch) {
        boolean done = false;
        if (!everyLaunch) {
            done = SharedPreferencesUtil.getInstance().getBoolean(getApplication(), Decryptor.decrypt(new byte[] {}, new byte[] {}) + taskName, false);
        }
        taskStates.put(taskName, done);
        logMessage("COM-UserAppHelper", "" + taskName + ",是否每次启动任务:" + everyLaunch + "" + done + ")");
    }

    public boolean areStartupTasksDone() {
        // With no registered tasks, everything counts as done.
        if (taskStates.size() == 0) {
            logMessage("COM-UserAppHelper", "没有注册启动任务");
            return true;
        } else {
            // Returns false at the first task that is false or null, logging its name; HashMap
            // iteration order decides which unfinished task gets logged.
            for (Map.Entry<String, Boolean> entry : taskStates.entrySet()) {
                if (entry.getValue() == null || !entry.getValue()) {
                    if (entry.getKey() != null) {
                        logMessage("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                    }
                    return false;
                }
            }
            return true;
        }
    }

    public void markTaskDone(String taskName, boolean everyLaunch) {
        // Acts only when the task is unknown or not yet done, so repeated calls neither log nor
        // rewrite the preference. An unregistered name is added as done.
        if (!taskStates.containsKey(taskName) || !taskStates.get(taskName)) {
            taskStates.put(taskName, true);
            if (!everyLaunch) {
                // Uses the same prefixed key that registerStartupTask reads, so the task counts as
                // done on later launches.
                SharedPreferencesUtil.getInstance().setBoolean(getApplication(), Decryptor.decrypt(new byte[] {}, new byte[] {}) + taskName, true);
            }
            logMessage("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + everyLaunch + ")");
        }
    }

    /**
     * Kills every running process whose name exactly equals the package name, which includes the
     * caller's own process; names with a suffix such as package:remote do not match. Any
     * exception, including one from a null system service, is caught and printed.
     */
    public static void killAppProcesses(Context context) {
        if (context != null) {
            try {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                // A null or empty process list leaves nothing to kill.
                Iterator<ActivityManager.RunningAppProcessInfo> it = (runningAppProcesses == null || runningAppProcesses.isEmpty()) ? null : runningAppProcesses.iterator();
                if (it != null) {
                    List<Integer> arrayList = new ArrayList<>();
                    String packageName = context.getPackageName();
                    while (it.hasNext()) {
                        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = it.next();
                        if (runningAppProcessInfo.processName.equals(packageName)) {
                            arrayList.add(runningAppProcessInfo.pid);
                        }
                    }

                    for (Integer num : arrayList) {
                        // A pid of 0 is skipped rather than passed to killProcess.
                        if (num == 0) continue;

                        LogUtil.log("COM-BaseActivity", "killProcess：" + num);
                        android.os.Process.killProcess(num);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initApisixEncryption() {
        String value = OnlineConfigHelper.getOnlineConfigParams("enable_apisix_encrypt");
        // The second argument 1 is the default given to AdUtils.toInt. The three values come from
        // PayConstantReader and fall back to empty strings when they cannot be read.
        if (AdUtils.toInt(value, 1) == 1) {
            String appId = PayConstantReader.getStringConstant("APISIX_APPID", "");
            String apiKey = PayConstantReader.getStringConstant("APISIX_KEY", "");
            String publicKey = PayConstantReader.getStringConstant("APISIX_PUBLIC_KEY", "");
            VolleySingleton.initEncryptionData(appId, apiKey, publicKey);
        }

    }

    public void clearExiting() {
        // Resets the flag that exitApp sets, letting saveAppInfo write again.
        exiting = false;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isRestored() {
        return restored;
    }

    public void recordActivity(Activity activity) {
        // A null activity leaves the previously recorded name in place.
        if (activity != null) {
            lastActivityName = activity.getClass().getName();
        }
    }
}
