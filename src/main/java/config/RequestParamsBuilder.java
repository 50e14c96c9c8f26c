/*
 * Collects device, app, channel, locale and user-attribute values into the parameter map sent with
 * an online-config request. buildParams builds the map once per instance and keeps it in a field,
 * and later calls return that same map with only cache_code updated. Optional entries such as
 * is_test, proxy and _company_name are added only when their condition holds. User attributes are
 * merged in last.
 */
package config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.OnlineConfigHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.stats.AppsFlyerHelper;
import app.channel.ChannelUtil;
import app.channel.LaunchDayTracker;
import app.core.helper.AppHelper;
import app.stats.UserAttributeProvider;
import crypto.Decryptor;
import debug.DebugSwitch;

/**
 * Builds request parameters for online config requests.
 */
public class RequestParamsBuilder {
    /**
     * Built lazily by buildParams and then reused. Callers receive this same instance, so any
     * changes they make to it show up in later calls.
     */
    private Map<String, Object> params;

    /**
     * Checks if the user is new (fewer than 2 launch days).
     */
    private boolean isNewUser() {
        // Fewer than 2 launch days counts as new: 0 or 1 gives true, and 2 gives false.
        LaunchDayTracker tracker = LaunchDayTracker.getInstance();
        int launchCount = tracker.getLaunchDays(AppHelper.getApplication());
        return launchCount < 2;
    }

    /**
     * Builds the parameters map with all required fields.
     * @param context Application context
     * @param cacheCode Previous cache code (can be null)
     * @return Map of parameters
     */
    public Map<String, Object> buildParams(Context context, String cacheCode) {
        // On a repeated call only cache_code can change, and a null cacheCode leaves any earlier
        // value in place.
        if (this.params != null) {
            if(cacheCode != null) {
                this.params.put("cache_code", cacheCode);
            }
            return this.params;
        }

        try {
            String appId = AppHelper.getAppId();
            String appVersion = AppHelper.getAppSignature(context);
            String sessionId = AppHelper.getSessionIdentifier();

            // SDK-type apps send the AppsFlyer id in this entry, and other apps send the app id.
            String appsFlyerOrAppId = AppType.SDK.equals(AppHelper.getAppTypeName())
                    ? AppsFlyerHelper.getAppsFlyerId(AppHelper.getApplication())
                    : appId;

            // The value from getFreeSpace is treated as epoch milliseconds and formatted as
            // yyyy-MM-dd HH:mm:ss in Asia/Shanghai time for _inst_time.
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTime = AppHelper.getFreeSpace();
            formatter.setTimeZone(timeZone);
            String installTimeText = formatter.format(new Date(installTime));

            boolean isDebugEnabled = OnlineConfigHelper.getAppDebugStatic() != 0;

            // params is assigned before the puts, so an exception partway through leaves a partial
            // map that is returned and reused. An exception thrown before this point returns null,
            // and the next call builds the map again.
            params = new HashMap<>();
            params.put("_pkg", AppHelper.getAppVersionName(context));

            String manufacturer = Build.MANUFACTURER;
            // Each Build string falls back to UNKNOWN when it is null.
            params.put("_manufacturer", manufacturer != null ? manufacturer : "UNKNOWN");

            String brand = Build.BRAND;
            params.put("_brand", brand != null ? brand : "UNKNOWN");

            params.put("zone", AppHelper.getDeviceSerial(context));
            params.put("", OnlineConfigHelper.getAdzConfigAppId());

            String model = Build.MODEL;
            params.put("_dev_model", model != null ? model : "UNKNOWN");

            params.put("_inst_time", installTimeText);
            params.put("", OnlineConfigHelper.getInstallVersion(context));
            params.put("", AppHelper.getChannel());
            params.put("_os_version", Build.VERSION.SDK_INT);
            params.put("", ChannelUtil.getInstance().getCachedChannelGroup());
            params.put("", ChannelUtil.getInstance().getAppChannel());
            params.put("_chnl_country", ChannelUtil.getInstance().getCachedLocal());
            params.put("", ChannelUtil.getInstance().getChannelId());
            params.put("", ChannelUtil.getInstance().getRawChannelId());
            params.put(Decryptor.decrypt(new byte[]{}, new byte[]{}), appsFlyerOrAppId);

            String devIdValue;
            // _dev_id carries network info only while DebugSwitch is enabled, and an empty string
            // otherwise.
            if (DebugSwitch.isEnabled()) {
                devIdValue = AppHelper.getNetworkInfo(false);
            } else {
                devIdValue = "";
            }
            params.put("_dev_id", devIdValue);

            params.put("", sessionId);
            params.put("lang", LocaleUtils.getInstance().getLanguage(context));
            params.put("_app_version", appVersion);
            params.put("is_new", isNewUser());
            params.put("_region", DevicesUtils.getRegion(context));
            params.put("client_callback", true);

            if(cacheCode != null) {
                params.put("cache_code", cacheCode);
            }

            // is_test is added only when getAppDebugStatic is non-zero. Otherwise the key is
            // absent rather than false.
            if (isDebugEnabled) {
                params.put("is_test", true);
            }

            if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
                params.put("proxy", "1");
            }

            if (!TextUtils.isEmpty(AppsFlyerHelper.getCompanyName())) {
                params.put("_company_name", AppsFlyerHelper.getCompanyName());
            }

            params.put("", 1.2);

            Map<String, Object> userAttributes = UserAttributeProvider.getAttributes();
            if (userAttributes == null) {
                LogUtils.logDebug("注意，用户设置的用户属性获取不到");
            } else {
                LogUtils.logDebug("用户设置的用户属性为 = " + userAttributes.toString());
                // User attributes go in last, so an attribute that shares a key with a built-in
                // parameter replaces it.
                for (String key : userAttributes.keySet()) {
                    params.put(key, userAttributes.get(key));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }
}
