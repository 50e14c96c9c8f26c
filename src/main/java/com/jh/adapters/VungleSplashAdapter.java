/*
 * Uses a Vungle interstitial as a splash ad. startRequestAd reads an app id and a placement id
 * from the config and initialises the SDK; on success, loadAd creates the interstitial, routes its
 * listener events to the splash notifications and loads it. startShowAd plays it on the UI thread
 * only when isLoaded says it can play. mPid carries the placement id from the request to loadAd.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import config.AdEventListener;
import config.AdSlotConfig;

import listener.SplashListener;

import utils.LogUtil;

public class VungleSplashAdapter extends SplashAdapterBase {
    private InterstitialAd mInterstitialAd;
    public final static int ADPLAT_ID = 111;//平台id
    private static final String TAG = "------Vungle HotSplash ";
    private String mPid;

    public VungleSplashAdapter(ViewGroup adslot_rl, Context ctx, AdSlotConfig adzConfig, AdEventListener adCloseListener, SplashListener adPlatListener) {
        super(adslot_rl, ctx, adzConfig, adCloseListener, adPlatListener);
    }

    @Override
    public boolean isLoaded() {
        // Loaded only while an interstitial exists and the SDK reports it can play.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        //此处获取广告位id
        String[] adIds = adPlatConfig.adIdVals.split(",");
        // Needs two comma-separated values, app id first and placement id second, e.g.
        // "app1,place1" gives appid "app1" and mPid "place1". A trailing empty value such as
        // "app1," is dropped by split and fails this length test; a leading empty one fails the
        // isEmpty check.
        if (adIds.length < 2) return false;
        String appid = adIds[0];
        mPid = adIds[1];
        log("广告开始 ");
        log("appid: " + appid + " placementId:" + mPid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }

        // Loading starts only after init succeeds; true only means the request was started.
        VungleSdkManager.getInstance().initSDK(ctx, appid, new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        return true;
    }

    private void loadAd() {
        // A new interstitial is created on every load and replaces any previous one.
        mInterstitialAd = new InterstitialAd(ctx, mPid, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoaded ");
                String creativeId = "";
                // The creative id stays an empty string when the ad object is null.
                if (baseAd != null) {
                    creativeId = baseAd.getCreativeId();
                }
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd ad, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd ad, @NonNull VungleError baseAd) {
                log("onAdFailedToPlay:" + baseAd.getErrorMessage());
                notifyShowAdError(baseAd.getCode(), baseAd.getErrorMessage());
                // A play failure reports the error and then also closes, ending the splash flow as
                // a normal end would.
                notifyCloseAd();
            }
        });
        // Requests an ad with no bid payload.
        mInterstitialAd.load(null);


    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });

    }

    private void showSplashAd() {
        // Does nothing if the ad cannot play, without reporting a failure.
        if (isLoaded()) {
            log("showSplashAd ");
            mInterstitialAd.play(ctx);
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
