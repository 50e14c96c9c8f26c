/*
 * Wraps Unity Ads interstitial loading and showing behind InterstitialAdapterBase. startRequestAd
 * reads a map id and a placement id from adIdVals, initializes through UnityInitManager, and loads
 * the placement in the init success callback. The load listener sets adLoaded, which isLoaded
 * reports. A new load, a show, a timeout and cache clearing each reset it. startShowAd shows the
 * stored placement on the UI thread, and the show listener passes start, click, completion and
 * failure on to the base notify methods.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import adplat.AdPlatConfig;
import logging.LogUtil;
import config.AdEventListener;
import config.AdzConfig;

public class UnityInterstitialAdapter extends InterstitialAdapterBase  {
    public final static int ADPLAT_ID = 642;//平台id

    /**
     * Cleared before each load, so a load reports success only once.
     */
    private boolean adLoaded = false;
    private String placementId = null;

    public UnityInterstitialAdapter(Context ctx, AdzConfig adzConfig, AdEventListener adListener, AdPlatConfig adPlatConfig) {
        super(ctx, adzConfig, adListener, adPlatConfig);
    }

    private void log(String msg){
        String tag = adPlatConfig.platId+"------Unity Interstitial ";
         LogUtil.LogDByDebug(tag + msg );
    }

    @Override
    public int getShowOutTime() {
        // The flag is read from shared preferences and defaults to false. Without it the show
        // timeout is 60000 ms instead of the base value.
        boolean isShowFlag = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
        if (!isShowFlag) {
            //未设置展示标记时，展示超时固定为60秒
            log("getShowOutTime unity set 60 s");
            return 60*1000;
        }
        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded );
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The flag is cleared only while the activity is still alive.
        if (ctx != null && !((Activity) ctx).isFinishing()){
            adLoaded = false;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        // The expected format is "mapId,placementId". A value such as "123" splits into one field
        // and is rejected.
        if (adIdVals.length < 2) {
            return false;
        }
        String mapId = adIdVals[0];
        placementId = adIdVals[1];

        // The method returns true once init is requested. onInitFail is empty, so an init failure
        // reports nothing.
        UnityInitManager.getInstance().initSDK(ctx, mapId, new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告开始请求 placementId:" + placementId  );
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        return true;
    }

    //加载监听
    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            log("onUnityAdsAdLoaded s " +  s);
            // Duplicate loaded callbacks after the first are logged but not reported.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            // The third callback string is passed on as the failure message.
            notifyRequestAdFail(s1);
        }
    };

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx != null && !((Activity) ctx).isFinishing()){
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log( "startShowAd:"+ placementId);
                    UnityAds.show((Activity) ctx, placementId ,mUnityShowListener);
                }
            });
            // adLoaded is cleared as soon as the show is posted, before it runs, so isLoaded is
            // false while the ad is showing.
            adLoaded = false;
        }
    }

    //展示广告 监听
    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
            log("onUnityAdsShowFailure error: " + s1);
            // A show failure is reported with code 0 and then as a close, so the caller also gets
            // its close handling.
            notifyShowAdError(0 , s1);
            notifyCloseAd();
        }

        //广告开始、结束展示
        @Override
        public void onUnityAdsShowStart(String s) {
            log("onUnityAdsShowStart  ");
            notifyShowAd();
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            log("onUnityAdsShowClick  ");
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            log("onUnityAdsShowComplete  ");
            // The completion state is not inspected, so skipped and completed views both end as a
            // close.
            notifyCloseAd();
        }
    };
}
