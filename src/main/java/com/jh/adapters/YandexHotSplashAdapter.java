/*
 * Requests a Yandex app open ad for a hot splash and shows it full screen on the activity.
 * startRequestAd checks the "appId,pid" string and, while the activity is alive, starts SDK init
 * with an InitCallback whose success runs loadSplash on the UI thread. loadSplash keeps the loaded
 * AppOpenAd and attaches the shared adEventListener, which turns shown, failed-show, dismissed and
 * clicked events into the matching notify calls. isLoaded is true while an ad is held, and
 * onFinishClearCache drops it.
 */
package com.jh.adapters;

import a2.FcU;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import wEq.gmu;

import x1.bikyf;
import x1.cX;

@Keep
public class YandexHotSplashAdapter extends OS {

    // 渠道ID
    public final static int ADPLAT_ID = 844;
    private static final String TAG = "------Yandex HotSplash ";

    /**
     * Set only by a load that arrives before the timeout while the activity is still alive.
     */
    private AppOpenAd appOpenAd;

    class InitCallback implements YeOvC.bikyf {
        String pid;

        public InitCallback(String pid) {
            this.pid = pid;
        }

        @Override
        public void onInitSucceed(Object o) {
            // ctx must be an Activity; if the activity is finishing, loading is skipped without
            // any report.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                ((Activity) ctx).runOnUiThread(new LoadRunnable());
            }
        }

        @Override
        public void onInitFail(Object o) {
            log("sdk init fail");
        }

        class LoadRunnable implements Runnable {
            @Override
            public void run() {
                loadSplash(pid);
            }
        }
    }

    public YandexHotSplashAdapter(ViewGroup viewGroup, Context context, cX dafaConfig, bikyf dafaListener, FcU hotListener) {
        super(viewGroup, context, dafaConfig, dafaListener, hotListener);
    }

    @Override
    public boolean isLoaded() {
        return appOpenAd != null;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (appOpenAd != null) {
            // The listener is removed first so that events from the dropped ad stop reaching the
            // notify calls.
            appOpenAd.setAdEventListener(null);
            appOpenAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    // 第1步：请求广告
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // "123,R-M-1" yields pid "R-M-1"; fewer than two entries after split, which drops trailing
        // empty ones, returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        String pid = ids[1];

        log("appId: " + appId);
        log("pid: " + pid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // A missing or finishing activity also returns false, and init is not started.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            YandexInitManager.getInstance().initSDK(ctx, "", new InitCallback(pid));
        } else {
            return false;
        }

        return true;
    }

    /**
     * One listener is shared by every loaded ad; the show is reported from onAdShown, while
     * onAdImpression only logs.
     */
    private final AppOpenAdEventListener adEventListener = new AppOpenAdEventListener() {
        @Override
        public void onAdShown() {
            log("ad show");
            notifyShowAd();
        }

        @Override
        public void onAdFailedToShow(@NonNull AdError adError) {
            log("ad show fail: " + adError.getDescription());
            notifyShowAdError(0, adError.getDescription());
        }

        @Override
        public void onAdDismissed() {
            log("ad dismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked() {
            log("ad clicked");
            notifyClickAd();
        }

        @Override
        public void onAdImpression(@Nullable ImpressionData impressionData) {
            log("ad impression");
        }
    };

    final void loadSplash(String pid) {
        log("loadSplash: ");
        // The loader is built on the context from gmu.FcU(), not on ctx; ctx is used only for the
        // liveness checks and for show.
        final Context context = gmu.FcU();
        final AppOpenAdLoader appOpenAdLoader = new AppOpenAdLoader(context);
        final AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(pid).build();
        appOpenAdLoader.setAdLoadListener(new AppOpenAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                // Results that arrive after the timeout or after the activity is gone are logged
                // and dropped, so nothing is reported for them.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    log("onAdLoaded timeout");
                    return;
                }
                log("load success");
                appOpenAd = ad;
                appOpenAd.setAdEventListener(adEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    log("onAdFailedToLoad timeout");
                    return;
                }
                final String error = adRequestError.getCode() + ", " + adRequestError.getDescription();
                log("load error: " + error);
                notifyRequestAdFail(error);
            }
        });
        appOpenAdLoader.loadAd(adRequestConfiguration);
    }

    // 第2步：展示广告
    @Override
    public void startShowAd() {
        log("startShowAd");
        // Without a live activity or a loaded ad, this returns with no notify call.
        if (ctx == null || ((Activity) ctx).isFinishing() || appOpenAd == null) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show needs the Activity, so ctx is cast again inside the UI-thread runnable.
                appOpenAd.show((Activity) ctx);
            }
        });
    }

    final void log(String s) {
        e2.cX.LogDByDebug(adPlatConfig.platId + TAG + s);
    }
}
