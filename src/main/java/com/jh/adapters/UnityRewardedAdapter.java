/*
 * Adapts a Unity Ads rewarded video to the AdPlatVideoBase lifecycle. adIdVals supplies a game id
 * and a placement id; after SDK init the placement is loaded and shown through UnityAds. The
 * adLoaded flag is the only readiness state: set on the first load callback and cleared on
 * timeout, clearing and show.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import utils.LogUtil;

public class UnityRewardedAdapter extends AdPlatVideoBase {

    public UnityRewardedAdapter(Context context, config.AdPlatConfig adPlatConfig, config.AdEventListener adzConfig, listener.AdListener adListener) {
        super(context, adPlatConfig, adzConfig, adListener);
    }

    /**
     * Set only by the load callback; reset before each load, on timeout, on clearing and when
     * showing.
     */
    private boolean adLoaded = false;
    private String placementId = null;
    public static final int ADPLAT_ID = 642;

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsAdLoaded(String s) {
            log("onUnityAdsAdLoaded s " + s);
            // Guards against a repeat load callback sending a second success notification for the
            // same request.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError,
                                           String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            notifyRequestAdFail(message);
        }
    };

    @Override
    public int getShowOutTime() {
        // While the flag is false or absent the show timeout is fixed at 60 000 ms; otherwise the
        // base class value applies.
        if (!SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)){
            log("getShowOutTime unity set 60 s");
            return 60*1000;
        }
        return super.getShowOutTime();
    }

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:" + s);
            // The reward is granted only for COMPLETED; a skipped video still closes without a
            // reward.
            if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(unityAdsShowCompletionState)) {
                log("video complete");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            log("onUnityAdsShowStart:" + s);
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            log("onUnityAdsShowClick:" + s);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError,
                                          String message) {
            log("onUnityAdsShowFailure error: " + message);
            // Failures carry code 0 and are followed by a close, so callers always get a close
            // after a show attempt.
            notifyShowAdError(0, message);
            notifyCloseVideoAd();
        }
    };

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isLoaded() {
        log("isLoaded" + adLoaded);
        return adLoaded;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        // Marks the request as not loaded before finish(), so a late load success cannot report
        // readiness.
        adLoaded = false;
        finish();
    }

    @Override
    public void onFinishClearCache() {
        // If the activity is gone or finishing, adLoaded is left as it was.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        adLoaded = false;
    }

    @Override
    public boolean startRequestAd() {
        String str = adPlatConfig.adIdVals;
        String[] strs = str.split(",");
        // 需要 id 和 placementId 两项
        if (strs.length < 2) {
            return false;
        }
        // For example, "g1,p1" gives game id "g1" and placement "p1"; any entries after the second
        // are ignored.
        String id = strs[0];
        placementId = strs[1];
        UnityInitManager.getInstance().initSDK(ctx, id, new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告正在请求 placementId:" + placementId);
                // Clears readiness before each load so the load listener can report success once
                // for this request.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                UnityAds.show((Activity)ctx, placementId, mUnityShowListener);
            }
        });

        // Cleared right after the show is handed to the UI thread, so isLoaded is false for the
        // rest of this ad.
        adLoaded = false;
    }

    private void log(String msg) {
        // Log lines are tagged with the platform id from the config, so it must be set before any
        // log call.
        String tag = adPlatConfig.platId + "------Unity Video ";
        LogUtil.LogDByDebug(tag + msg);
    }
}
