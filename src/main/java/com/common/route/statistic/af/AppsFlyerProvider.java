package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * The AppsFlyer module; the hosting app registers it in the ServiceContainer.
 */
public interface AppsFlyerProvider {
    void onEventNextDayStart(Context context);

    void onEvent(Context context, String event);

    void onEvent(Context context, String event, Map<String, Object> params);

    void initSDK(Application application, boolean addAdRevenueData);

    void onEventOnLineTimeNum(int timeLevel);

    void manualStartLogSession();

    /** The id AppsFlyer gave this install. */
    String getAppsFlyerId(Context context);
}
