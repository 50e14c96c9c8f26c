/*
 * Implements the GDPR provider contract in two modes. When isUseUmp is true, queries and forms go
 * to UmpHelper. Otherwise consent state comes from GdprStateManager and GDPRHelper, and this class
 * drives its own dialog chain. The launcher flow requests consent info, reads the remote
 * "GDPR_Control" value and shows the confirm dialog or the launcher dialog, which can lead to the
 * simple dialog and then the company list; the in-app flow opens the company list directly. The
 * dialog task and callback classes reach this instance through the static accessors and share
 * dialogShowing, requestType, resultCode and both delegates.
 */
package app.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.AppHolder;
import com.common.common.OnlineConfigHelper;
import com.common.common.net.NetUtil;
import com.common.common.statistic.StatisticHelper;
import app.channel.LogUtil;
import app.channel.AdUtils;
import com.common.game.GameStatus;
import com.common.route.privacy.GDPRDelegate;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.GDPRHelper;
import com.google.ads.consent.UmpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import consent.ConsentUpdateListener;
import consent.GdprStateManager;
import dialog.BaseGdprDialog;
import dialog.ConfirmGdprDialog;
import dialog.GdprTheme;
import privacy.PrivacyPolicyHelper;
import web.WebPageHelper;

public class GdprProviderImpl implements GDPRProvider {

    /**
     * Set true only by showLauncherDialog and cleared by each save-consent path; back and forward
     * choices leave it unchanged.
     */
    private boolean dialogShowing = false;
    /**
     * Weak, so the provider does not keep the init context alive; getAppContext refills it when it
     * is empty.
     */
    private WeakReference<Context> contextRef;
    /**
     * Either "FROM_LAUNCHER" or "FROM_APP_INNER", whichever entry point ran last; it is sent with
     * every tracked event and is null before either runs.
     */
    private String requestType;
    /**
     * Code passed to showGDPRInApp, echoed back as the first argument when the company list
     * reports to launcherDelegate.
     */
    private int resultCode = 0;
    /**
     * Parsed remote config; it stays null until loadRemoteConfig finds a well-formed value.
     */
    private GdprControlConfig gdprConfig;
    /**
     * -1 means the online switch has not been read yet; isUseUmp fills it and adMobAppIdPresent
     * together.
     */
    private int umpSwitch = -1;
    private boolean adMobAppIdPresent = true;
    /**
     * Assigned only by showGDPRInApp and notified only by CompanyListCallback when checkStatus is
     * true.
     */
    private NewGDPRDelegate launcherDelegate;
    /**
     * Assigned only by showGDPRInLauncher and notified by the launcher, simple and confirm dialogs
     * and by the company list when checkStatus is false.
     */
    private NewGDPRDelegate inAppDelegate;

    // Accessors used by the dialog task and callback classes.
    public static GdprControlConfig getGdprConfig(GdprProviderImpl provider) {
        return provider.gdprConfig;
    }

    public static void openPrivacyPolicyOf(GdprProviderImpl provider, Context context) {
        provider.openPrivacyPolicy(context);
    }

    public static void loadRemoteConfigOf(GdprProviderImpl provider) {
        provider.loadRemoteConfig();
    }

    public static void showConfirmDialogOf(GdprProviderImpl provider, Context context) {
        provider.showConfirmDialog(context);
    }

    public static Context getAppContextOf(GdprProviderImpl provider) {
        return provider.getAppContext();
    }

    /**
     * Returns the value it just stored.
     */
    public static boolean setDialogShowing(GdprProviderImpl provider, boolean showing) {
        provider.dialogShowing = showing;
        return showing;
    }

    public static void showSimpleDialogOf(GdprProviderImpl provider, Context context) {
        provider.showSimpleDialog(context);
    }

    public static NewGDPRDelegate getLauncherDelegate(GdprProviderImpl provider) {
        return provider.launcherDelegate;
    }

    public static void showConsentFormOf(GdprProviderImpl provider, Context context, String headline, boolean isLauncher) {
        provider.showConsentForm(context, headline, isLauncher);
    }

    public static NewGDPRDelegate getInAppDelegate(GdprProviderImpl provider) {
        return provider.inAppDelegate;
    }

    public static void showLauncherDialogOf(GdprProviderImpl provider, Context context) {
        provider.showLauncherDialog(context);
    }

    public static int getResultCode(GdprProviderImpl provider) {
        return provider.resultCode;
    }

    @Override
    public boolean canCollectDataInEEA(Context context) {
        LogUtil.log("GDPRProvider", "call canCollectDataInEEA method ");

        // Under UMP both EEA checks pass without reading GdprStateManager.
        if (isUseUmp()) {
            return true;
        }

        if (locationInEeaOrUnknown()) {
            // Stored codes 0, 2 and 3 block collection, and any other code allows it; for example
            // 13 passes and 3 blocks.
            int stateCode = getGDPRStateCode(context);
            boolean blocked = stateCode == 0
                    || stateCode == 2
                    || stateCode == 3;
            if (blocked) {
                LogUtil.log("GDPRProvider", "不可进行数据收集初始化");
            }
            return !blocked;
        } else {
            return true;
        }
    }

    @Override
    public boolean canUsePrivacyDataInEEA(Context context) {
        LogUtil.log("GDPRProvider", "call canUsePrivacyDataInEEA method ");

        if (isUseUmp()) {
            return true;
        }

        if (locationInEeaOrUnknown()) {
            // Inside the region the answer comes from GDPRHelper.needInitSDK; outside it, the
            // answer is always true.
            return GDPRHelper.getInstance().needInitSDK(context);
        } else {
            return true;
        }
    }

    @Override
    public int getGDPRStateCode(Context context) {
        LogUtil.log("GDPRProvider", "call getGDPRStateCode method ");
        // Under UMP this returns -1 instead of the stored code.
        if (isUseUmp()) {
            return -1;
        }
        return GdprStateManager.getInstance().getStateCode(context);
    }

    @Override
    public void init(Context context) {
        // The context is kept as given, so getAppContext may later return this same object, for
        // example an Activity, rather than the application context.
        contextRef = new WeakReference<>(context);
        LogUtil.log("GDPRProvider", "call init method");
    }

    @Override
    public boolean isAllowShowPersonalAds(Context context) {
        LogUtil.log("GDPRProvider", "call isAllowShowPersonalAds method ");
        // Under UMP the answer is UmpHelper's stored user consent instead of GDPRHelper's.
        if (isUseUmp()) {
            return UmpHelper.getInstance().getUserConsent(context);
        }
        return GDPRHelper.getInstance().isAllowShowPersonalAds(context);
    }

    @Override
    public boolean isAlreadyAgreedGDPR() {
        LogUtil.log("GDPRProvider", "call isAlreadyAgreedGDPR method ");
        // True only for stored code 12, the code the dialogs report when both consents are given;
        // this check does not consult isUseUmp.
        return GdprStateManager.getInstance().getStateCode(getAppContext()) == 12;
    }

    @Override
    public boolean isSatisfiedGDPREngagement() {
        LogUtil.log("GDPRProvider", "call isSatisfiedGDPREngagement method ");
        // True when either check refuses, that is, when data collection or personalized data use
        // is blocked.
        return !canCollectDataInEEA(getAppContext()) || !canUsePrivacyDataInEEA(getAppContext());
    }

    @Override
    public boolean isShowingGDPRDialog() {
        LogUtil.log("GDPRProvider", "call isShowingGDPRDialog method ");
        return dialogShowing;
    }

    @Override
    public boolean isUseUmp() {
        // The switch and the manifest check are read once per provider, so later changes to
        // "use_ump_gdpr" are not picked up; 1 is passed to asInt as the fallback.
        if (umpSwitch == -1) {
            String umpSwitchStr = OnlineConfigHelper.getOnlineConfigParams("use_ump_gdpr");
            umpSwitch = AdUtils.asInt(umpSwitchStr, 1);
            adMobAppIdPresent = hasAdMobAppId(getAppContext());
        }
        // UMP is used unless the switch reads 0 or the manifest lacks an AdMob application ID. For
        // example, switch 1 with an ID gives true, and switch 1 without one gives false.
        return !(umpSwitch == 0 || !adMobAppIdPresent);
    }

    @Override
    public boolean locationInEeaOrUnknown() {
        LogUtil.log("GDPRProvider", "call locationInEeaOrUnknown method ");

        if (isUseUmp()) {
            return UmpHelper.getInstance().isLocationInEur(getAppContext());
        }

        return GDPRHelper.getInstance().isRequestLocationInEeaOrUnknown(getAppContext());
    }

    @Override
    public void setUmpResultListener(UmpResultListener listener) {
        UmpHelper.getInstance().setUmpResultListener(listener);
    }

    @Override
    public void showGDPRInApp(final Context context, int code, String appName, final NewGDPRDelegate delegate) {
        if (isUseUmp()) {
            UmpHelper.getInstance().showPrivacyOptionsForm(context);
        } else {
            LogUtil.log("GDPRProvider", "call showGDPRInApp method ");
            LogUtil.log("GDPRProvider", "即将开始展示GDPR弹框");
            loadRemoteConfig();

            // privacyFlag "1" replaces the consent dialog with the privacy policy page, whatever
            // the region.
            if (gdprConfig != null && gdprConfig.privacyFlag.equals("1")) {
                openPrivacyPolicy(context);
            } else if (locationInEeaOrUnknown()) {
                // Request type, code and delegate are stored before the dialog is posted, because
                // CompanyListCallback reads them later through the accessors.
                requestType = "FROM_APP_INNER";
                resultCode = code;
                launcherDelegate = delegate;
                // isLauncher true becomes the task's checkStatus, so the company list starts from
                // the current consent and reports to launcherDelegate.
                showConsentForm(context, appName, true);
            } else {
                LogUtil.log("GDPRProvider", "未在GDPR限制区域，不弹框");
            }
        }
    }

    @Override
    public void showGDPRInLauncher(final Context context, final NewGDPRDelegate delegate) {
        LogUtil.log("GDPRProvider", "call showGDPRInLauncher method ");

        // A null context completes with status 0 and returns before the delegate is stored.
        if (context == null) {
            if (delegate != null) {
                delegate.onComplete(0, 0, "Context 为空");
            }
            return;
        }

        // UmpHelper handles the whole launcher flow on this path, and inAppDelegate is not set.
        if (isUseUmp()) {
            UmpHelper.getInstance().showGDPRInLauncher(context, delegate);
            return;
        }

        requestType = "FROM_LAUNCHER";
        // Consent info is requested only when GDPRHelper says it is needed and the network is up.
        // Otherwise the delegate gets 0 when the network is down, or 1 when no request is needed.
        if (GDPRHelper.getInstance().needRequestGDPRInfo(context)) {
            if (NetUtil.isConnected(context)) {
                LogUtil.log("GDPRProvider", "开始请求GDPR");

                requestConsentInfo(context, new GDPRDelegate() {
                    @Override
                    public void onComplete(int requestStatus, String msg) {
                        // Status 2 comes from needShow being true in requestConsentInfo. If new
                        // GDPR dialogs are not available it is lowered to 0 before reaching the
                        // delegate; statuses 0 and 1 pass through unchanged.
                        if (requestStatus == 2) {
                            // Inside this branch requestStatus is always 2, so true is stored.
                            GameStatus.setInEea(requestStatus == 2);

                            if (GdprStateManager.getInstance().isNewGdprAvailable(context)) {
                                loadRemoteConfig();
                                // Order of checks: switchFlag "0" skips the dialog with status 0,
                                // and pageStyle "2" picks the confirm dialog. Any other value, or
                                // no config at all, shows the launcher dialog.
                                if (gdprConfig != null && gdprConfig.switchFlag.equals("0")) {
                                    LogUtil.log("GDPRProvider", "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                    if (delegate != null) {
                                        delegate.onComplete(0, 0, "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                    }
                                } else if (gdprConfig != null && gdprConfig.pageStyle.equals("2")) {
                                    LogUtil.log("GDPRProvider", "【GDPR_Control】page开关生效，进入GDPR样式2弹框");
                                    showConfirmDialog(context);
                                } else {
                                    showLauncherDialog(context);
                                }
                                // When a dialog is shown the delegate is not called here; the
                                // dialog callbacks report later through inAppDelegate.
                                return;
                            } else {
                                LogUtil.log("GDPRProvider", "不满足NewGDPR 弹窗条件，重置请求状态为0");
                                requestStatus = 0;
                            }
                        }
                        if (delegate != null) {
                            delegate.onComplete(0, requestStatus, msg);
                        }
                    }
                });
            } else {
                if (delegate != null) {
                    LogUtil.log("GDPRProvider", "网络连接失败，状态码 0");
                    delegate.onComplete(0, 0, "网络连接失败");
                }
            }
        } else if (delegate != null) {
            if (GdprStateManager.getInstance().isNewGdprAvailable(context)) {
                LogUtil.log("GDPRProvider", "不需要初始化GDPR，地址不在欧盟区域");
            } else {
                LogUtil.log("GDPRProvider", "不需要初始化GDPR，已经初始化过GDPR");
            }
            delegate.onComplete(0, 1, "不需要初始化GDPR，直接返回.");
        }
        // Reached on every path except the null-context and UMP returns, including just after
        // requestConsentInfo is called, so the dialog callbacks can read the delegate from here.
        inAppDelegate = delegate;
    }

    private void openPrivacyPolicy(final Context context) {
        // The context must be an Activity, or the cast fails; the show methods below have the same
        // precondition.
        PrivacyPolicyHelper.gotoPrivacyPolicyStatic((Activity) context);
    }

    private String resolveThemeColor() {
        if (gdprConfig != null) {
            String color = gdprConfig.themeColor;
            // Accepts "#" followed by exactly 6 or 3 hex digits. "#4A5" and "#4159eb" pass, while
            // "4159EB" and "#4159E" fall back to the default.
            String colorPattern = "^#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})$";
            if (!TextUtils.isEmpty(color) && color.matches(colorPattern)) {
                LogUtil.log("GDPRProvider", "【GDPR_Control】color颜色生效，使用在线主题颜色 " + color);
                return color;
            }
            LogUtil.log("GDPRProvider", "【GDPR_Control】【bad】color颜色值格式有问题， 有问题的颜色 " + color);
        }
        return "#4159EB";
    }

    private static String extractPublisherId(String appId) {
        String startMarker = "pub";
        String endMarker = "~";

        // Returns the text from "pub" up to the first "~"; for "x-pub-12~34" that is "pub-12".
        // When "~" is absent, endPos is -1 and the result is empty.
        int startPos = appId.indexOf(startMarker);
        int endPos = appId.indexOf(endMarker);

        if (startPos < endPos) {
            return appId.substring(startPos, endPos);
        } else {
            return "";
        }
    }

    private void showLauncherDialog(final Context context) {
        // Set before the task is posted, so isShowingGDPRDialog reports true at once.
        dialogShowing = true;
        ((Activity) context).runOnUiThread(new LauncherDialogTask(this, context));
    }

    /**
     * Unlike showLauncherDialog, this leaves dialogShowing untouched.
     */
    private void showSimpleDialog(final Context context) {
        ((Activity) context).runOnUiThread(new ConsentDialogTask(this, context));
    }

    private void showConfirmDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ConfirmGdprDialog(context, new BaseGdprDialog.OnActionListener() {

                    @Override
                    public boolean onAction(int type, int index) {
                        // Only index 1 saves consent; any other index changes nothing and still
                        // returns true.
                        if (index == 1) {
                            GdprStateManager.getInstance().setAllowCollectData(getAppContext(), true);
                            GdprStateManager.getInstance().setAllowPersonalizedAds(getAppContext(), true);
                            LogUtil.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
                            dialogShowing = false;
                            GDPRHelper.getInstance().saveLauncherActShowFlag(context);

                            if (inAppDelegate != null) {
                                inAppDelegate.onComplete(0, 12, null);
                            }

                            trackEvent("4", "confirmation", "TYPE_ALLOW_BOTH");
                        }
                        return true;
                    }

                    @Override
                    public void onCancel() {
                    }
                }).showDialog();

                // Page "4" identifies the confirm dialog in tracked events.
                trackEvent("4", "show", null);
            }
        });
    }

    /**
     * Uses the context from init while it is alive; otherwise stores the application context so
     * later calls reuse it.
     */
    private Context getAppContext() {
        // contextRef is null until init runs, and its referent can be cleared by garbage
        // collection at any time, hence the fallback below.
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        }

        contextRef = new WeakReference<>(AppHolder.getApp().getApplicationContext());
        return contextRef.get();
    }

    private void requestConsentInfo(final Context context, final GDPRDelegate gdprDelegate) {
        final Activity hostActivity = (Activity) context;
        // The publisher ID list holds one entry, cut from the app ID string by extractPublisherId.
        String[] publisherIds = {extractPublisherId("ca-app-pub-0000000000000000~0000000000")};

        // Statuses sent to gdprDelegate: onFailed gives 0, a null or finishing host Activity gives
        // 0, needShow false gives 1 and needShow true gives 2.
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(publisherIds, new ConsentUpdateListener() {

            @Override
            public void onFailed(String msg) {
                if (gdprDelegate != null) {
                    gdprDelegate.onComplete(0, msg);
                }
            }

            @Override
            public void onUpdated(boolean needShow) {
                LogUtil.log("GDPRProvider", "初始GDPR成功，是否为欧盟地区:" + needShow);

                if (hostActivity != null && !hostActivity.isFinishing()) {
                    if (!needShow) {
                        if (gdprDelegate != null) {
                            gdprDelegate.onComplete(1, "非欧盟地区");
                        }
                    } else {
                        gdprDelegate.onComplete(2, "");
                    }
                } else {
                    if (gdprDelegate != null) {
                        gdprDelegate.onComplete(0, "Activity 为空");
                    }
                }
            }
        });
    }

    /**
     * The headline reaches the company-list dialog, and isLauncher becomes its checkStatus flag.
     */
    private void showConsentForm(final Context context, String headline, boolean isLauncher) {
        ((Activity) context).runOnUiThread(new CompanyListTask(this, isLauncher, context, headline));
    }

    public static void openPolicyLink(Activity activity, String title, String headline, String link) {
        // Does nothing when the activity is null or finishing; otherwise the link opens with title
        // as the page title.
        if (activity != null && !activity.isFinishing()) {
            WebPageHelper.openPage(activity, link, title);
        }
    }

    private boolean hasAdMobAppId(Context context) {
        // A null context counts as having an ID, which leaves UMP enabled.
        if (context == null) return true;

        String appId = "";
        try {
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                appId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
            }

        } catch (Exception e) {
        }
        // An empty or missing ID, including one lost to a swallowed lookup exception, counts as
        // absent.
        return !TextUtils.isEmpty(appId);
    }

    public String readGdprJson() throws IOException {
        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = getAppContext().getAssets();
        BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("GDPR.json")));
        // Lines are joined with no separator, so the asset's line breaks are dropped; an
        // IOException from open or read reaches the caller.
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                sb.append(line);
            } else {
                reader.close();
                return sb.toString();
            }
        }
    }

    public void trackEvent(String page, String type, String agreeResult) {
        // "page" and "requestType" are always put, though requestType may be null; "type" and
        // "agreeResult" are added only when given.
        HashMap<String, Object> gdprData = new HashMap<>();
        gdprData.put("page", page);
        gdprData.put("requestType", requestType);

        if (type != null) {
            gdprData.put("type", type);
        }

        if (agreeResult != null) {
            gdprData.put("agreeResult", agreeResult);
        }

        StatisticHelper.onEvent("new_gdpr_dialog", gdprData, 1);
    }

    /**
     * Holds the four parts of the "GDPR_Control" value, in their underscore-separated order.
     */
    static class GdprControlConfig {
        public String switchFlag;
        public String pageStyle;
        public String privacyFlag;
        public String themeColor;

        public GdprControlConfig(String flag, String page, String privacy, String color) {
            switchFlag = flag;
            pageStyle = page;
            privacyFlag = privacy;
            themeColor = color;
        }
    }

    private void loadRemoteConfig() {
        // Parses only once; a missing or malformed value leaves gdprConfig null, so each later
        // call reads the online value again.
        if (gdprConfig != null) return;
        String config = AdUtils.asString(OnlineConfigHelper.getOnlineConfigParams("GDPR_Control"));
        LogUtil.log("GDPRProvider", "【GDPR_Control】【RemoteConfig】" + config);
        if (!TextUtils.isEmpty(config)) {
            // Example: "1_2_0_#FFAA00" gives switchFlag "1", pageStyle "2", privacyFlag "0" and
            // themeColor "#FFAA00". split drops trailing empty parts, so "1_2_0_" yields 3 parts
            // and is rejected.
            String[] configs = config.split("_");
            if (configs.length != 4) {
                LogUtil.log("GDPRProvider", "【bad】【GDPR_Control】wrong format.");
            } else {
                gdprConfig = new GdprControlConfig(configs[0], configs[1], configs[2], configs[3]);
                // The resolved color goes into the static GdprTheme.themeColor; an invalid color
                // becomes #4159EB.
                GdprTheme.themeColor = resolveThemeColor();
            }
        } else {
            LogUtil.log("GDPRProvider", "【NO】【GDPR_Control】 config.");
        }
    }

}
