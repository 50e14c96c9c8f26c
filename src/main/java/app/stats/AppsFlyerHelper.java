/*
 * Static front for an AppsFlyerProvider service that is looked up from ServiceContainer on first
 * use and cached, forwarding id queries, events, online-time levels and session starts to it.
 * Event-forwarding methods are gated on a static initialized flag that only initSDK sets, so
 * initSDK must run before anything is passed on; earlier calls are logged and dropped. init only
 * stores a dev key, which getDevKey prefers over the pay constant. With no provider registered, id
 * lookups yield an empty string and each forwarding call does nothing.
 */
package app.stats;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import app.channel.LogUtil;
import app.core.helper.AppHelper;
import app.core.helper.PayConstantReader;
import app.service.ServiceContainer;

@SuppressWarnings({"unused"})
public class AppsFlyerHelper {
    // Cached by getProvider after the first non-null lookup; while the container has no
    // AppsFlyerProvider it stays null and is looked up again on each call.
    private static AppsFlyerProvider provider;
    // Set only by initSDK, even when no provider was found, and no method clears it.
    private static boolean initialized = false;
    private static final AppsFlyerHelper instance = new AppsFlyerHelper();
    private static String devKey;

    public static AppsFlyerHelper getInstance() {
        return instance;
    }

    /** The app's AppsFlyer dev key, from the pay constants until init sets one. */
    public String getDevKey() {
        return devKey != null ? devKey : PayConstantReader.getStringConstant("APPSFLYER_DEVKEY", "");
    }

    // Only records and logs the key; it neither contacts the provider nor sets initialized, so
    // events stay blocked until initSDK runs.
    public static void init(Application application, String key) {
        devKey = key;
        log("init devKey:" + key);
    }

    /** This install's AppsFlyer id, from the registered AppsFlyer module; "" while there is none. */
    public static String getAppsFlyerId(Context context) {
        AppsFlyerProvider appsFlyerProvider = getProvider();
        String id = appsFlyerProvider == null ? null : appsFlyerProvider.getAppsFlyerId(context);
        return id == null ? "" : id;
    }

    // Returns exactly what getAppsFlyerId returns, including the empty-string fallback;
    // getSdkAppId below does the same.
    public static String getAppsFlyerUid(Context context) {
        return getAppsFlyerId(context);
    }

    public static String getSdkAppId(Context context) {
        return getAppsFlyerId(context);
    }

    public static String getCompanyName() {
        return PayConstantReader.getStringConstant("COMPANY_NAME", "");
    }

    public static void onNextDayStart(Context context) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("");
        AppsFlyerProvider appsFlyerProvider = getProvider();
        if (appsFlyerProvider != null) appsFlyerProvider.onEventNextDayStart(context);
    }

    public static void onEvent(String event) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log(event + "");
        AppsFlyerProvider appsFlyerProvider = getProvider();
        // Events are sent with the application from AppHelper, not a caller-supplied context.
        if (appsFlyerProvider != null) appsFlyerProvider.onEvent(AppHelper.getApplication(), event);
    }

    public static void onEventWithParams(String event, Map<String, Object> map) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        // The map must be non-null, because it is logged through toString before the provider is
        // even fetched.
        log(event + " map:" + map.toString());
        AppsFlyerProvider appsFlyerProvider = getProvider();
        if (appsFlyerProvider != null) appsFlyerProvider.onEvent(AppHelper.getApplication(), event, map);
    }


    // Builds a level-suffixed name and sends it through onEvent, so "ad_click" with level 3 goes
    // out as "ad_click_3"; onEvent repeats the initialized check.
    public static void reportAdClickCount(Context context, String pEventName, int pLevel) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报广告点击次数事件集 eventName:" + pEventName + " pLevel:" + pLevel);
        //广告点击次数事件集
        onEvent(pEventName + "_" + pLevel);
    }

    // Calls the provider's initSDK when one is registered, then marks the helper initialized in
    // every case, which unblocks onEvent, onEventWithParams, onNextDayStart, onOnlineTime,
    // reportAdClickCount and manualStartLogSession.
    public static void initSDK(Application application, boolean pIsAddAdRevenueData) {
        log("initSDK");
        AppsFlyerProvider appsFlyerProvider = getProvider();
        if (appsFlyerProvider != null)
            appsFlyerProvider.initSDK(application, pIsAddAdRevenueData);
        initialized = true;
    }

    private static boolean isInitialized() {
        return initialized;
    }

    /**
     * 上报在线时长
     */
    public static void onOnlineTime(int pTimeLevel) {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报在线时长等级 level:" + pTimeLevel);
        AppsFlyerProvider appsFlyerProvider = getProvider();
        if (appsFlyerProvider != null)
            appsFlyerProvider.onEventOnLineTimeNum(pTimeLevel);
    }

    public static void log(String msg) {
        LogUtil.debug("COM-AppsFlyerProvider", msg);
    }

    public static void manualStartLogSession() {
        if (!isInitialized()) {
            log("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        AppsFlyerProvider appsFlyerProvider = getProvider();
        if (appsFlyerProvider != null) appsFlyerProvider.manualStartLogSession();
    }

    // Queries ServiceContainer only while the cache is null, so a provider registered after an
    // earlier failed lookup is still picked up on the next call.
    private static AppsFlyerProvider getProvider() {
        if (provider == null)
            provider = ServiceContainer.getInstance().getService(AppsFlyerProvider.class);
        return provider;
    }

}
