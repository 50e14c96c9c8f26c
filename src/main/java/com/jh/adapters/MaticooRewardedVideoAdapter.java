/*
 * Rewarded video adapter for the Maticoo SDK, keyed by one placement id taken from the
 * configuration. startRequestAd parses "appId,pid", asks the init manager to initialize the SDK
 * and, once that succeeds, registers the shared listener and loads the ad for that pid. The
 * listener turns SDK events into the base class notifications for load, start, click, reward,
 * close and show errors. isLoaded, startShowAd and onFinishClearCache all act on the same mPid, so
 * they rely on startRequestAd having set it first.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;

import util.LogUtil;
import config.AdEventListener;
import config.AdPlatConfig;
import listener.AdListener;

public class MaticooRewardedVideoAdapter extends AdPlatVideoBase {

    public final static int ADPLAT_ID = 258;

    private static final String TAG = "------ZMaticoo Video ";

    /**
     * Null until startRequestAd parses the configuration; it is passed to the SDK unchanged.
     */
    private String mPid;


    public MaticooRewardedVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdEventListener adEventListener, AdListener adListener) {
        super(context, adPlatConfig, adEventListener, adListener);
    }

    /**
     * Cleared on each load so that at most one show error is reported per load.
     */
    private boolean isReportShowError = false;

    @Override
    public boolean isLoaded() {
        return RewardedVideoAd.isReady(mPid);
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if(ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked again on the UI thread, and nothing is shown if the ad
                    // is not ready.
                    if (isLoaded()) {
                        RewardedVideoAd.showAd(mPid);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Free the SDK ad for this pid; the listener stays for the next load.
        RewardedVideoAd.destroy(mPid);
    }

    @Override
    public boolean startRequestAd() {

        if(ctx != null && !((Activity)ctx).isFinishing()){

            log("startRequestAd ");
            String data = adPlatConfig.adIdVals;
            String[] vals = data.split(",");
            // At least two values are needed: "app1,pid1" gives appId "app1" and pid "pid1", and
            // any further values are ignored.
            if (vals.length < 2) {
                log("参数配置错误 ");
                return false;
            }
            String appId = vals[0];
            mPid = vals[1];
            // The load starts only from the success callback; if init fails, nothing is loaded and
            // no request-fail notification is sent here.
            MaticooInitManager.getInstance().initSDK(ctx, appId, new AdSdkCallbacks.SdkInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    loadVideo();
                }

                @Override
                public void onInitFail(Object o) {

                }
            });

            // Returns true once initialization is requested, before the load result is known.
            return true;
        }

        return false;
    }

    private void loadVideo() {
        log("loadVideo ");
        RewardedVideoAd.setAdListener(mPid, mRewardedVideoListener);
        RewardedVideoAd.loadAd(mPid);

        // The show-error guard is reset so that this new load can report its own show failure.
        isReportShowError = false;
    }

   /**
    * A single listener instance is reused for every load and placement.
    */
   private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
       @Override
       public void onRewardedVideoAdLoadSuccess(String placementId) {
           log("onRewardedVideoAdLoadSuccess ");
           // 广告加载成功回调
           notifyRequestAdSuccess();

       }

       @Override
       public void onRewardedVideoAdLoadFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
           String errStr = "";
           if (error != null) {
               errStr = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
           }
           log("onRewardedVideoAdLoadFailed " + errStr);
           // 广告加载失败回调
           notifyRequestAdFail(errStr);
       }

       @Override
       public void onRewardedVideoAdStarted(String placementId) {
           log("onRewardedVideoAdStarted ");
           // 广告开始播放回调
           notifyVideoStarted();

       }

       @Override
       public void onRewardedVideoAdShowed(String placementId) {

       }

       @Override
       public void onRewardedVideoAdClosed(String placementId) {
           log("onRewardedVideoAdClosed ");
           // 广告播放关闭回调
           new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
               @Override
               public void run() {
                   notifyCloseVideoAd();

               }
           },150);
       }

       @Override
       public void onRewardedVideoAdCompleted(String placementId) {

       }

       @Override
       public void onRewardedVideoAdShowFailed(String placementId,com.maticoo.sdk.ad.utils.error.Error error) {
           log("onRewardedVideoAdShowFailed ");
           if (isReportShowError) {
               return;
           }
           isReportShowError = true;
           // 广告播放失败回调
           notifyShowAdError(error == null ? 0 : error.getCode(), error == null ? "" : error.getMessage());
       }

       @Override
       public void onRewardedVideoAdClicked(String placementId) {
           log("onRewardedVideoAdClicked ");
           // 广告点击回调
           notifyClickAd();
       }

       @Override
       public void onRewardedVideoAdRewarded(String placementId) {
           log("onRewardedVideoAdRewarded ");
           // 用户可以得到奖励的回调
           notifyVideoRewarded("");
           // Completion is reported from the reward callback right after the reward, since
           // onRewardedVideoAdCompleted does nothing.
           notifyVideoCompleted();

       }
   };



    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
