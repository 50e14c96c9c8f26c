/*
 * Connects a server-to-server bidding flow for a rewarded video SDK to the AdPlatVideoBase hooks.
 * preLoadBid builds a BidRequest from the comma-separated adIdVals and a bidder token, and keeps
 * the token. onBidResult keeps the returned payload and reports the price. startRequestAd then
 * initializes the SDK and loads an ad whose request payload is built from that token and payload.
 * The listener field turns SDK callbacks into the base class notify calls, and receiveBidResult
 * reports a win or loss with the stored result's URLs.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAdListener;

import adplat.AdListener;
import app.channel.AdUtils;
import logging.LogUtil;
import bidding.BidRequest;
import bidding.BidResult;
import config.AdEventListener;
import config.VideoAdzConfig;

import java.util.Map;

public class ColumbusS2sVideoAdapter extends AdPlatVideoBase {
    private static final String TAG = "------Columbus S2S Video ";
    private RewardedVideoAd mRewardedVideoAd;
    private BidResult resultBidder;
    private String mBidToken;
    private String mPayload; //竞价结果， 透传数据
    private boolean isClicked = false; //多次点击问题

    public final static int ADPLAT_S2S_ID = 375;// 平台id

    public ColumbusS2sVideoAdapter(Context context, VideoAdzConfig adzConfig, AdEventListener listener, AdListener adListener) {
        super(context, adzConfig, listener, adListener);
    }

    @Override
    public boolean isLoaded() {
        // False until the init callback in startRequestAd has created the ad object and the SDK
        // reports it loaded.
        return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded();
    }

    private void log(String msg) {
        LogUtil.LogDByDebug( adPlatConfig.platId + "------Columbus S2S Video " + msg);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad(); //获取透传数据
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload );
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx is cast to Activity, so a non-Activity context throws here; a finishing activity
        // gets no bid request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        if (!MiAdSdkManager.getInstance().isMiUIDevice()) {
            log("非小米机型不请求");
            return null;
        }
        // Index 0 is sent as the app id and index 2 as the placement id, so "a,b,c" gives app id
        // "a" and placement "c".
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            return null;
        }

        // The first call on an uninitialized SDK only starts init with no listener and skips this
        // round; a later call finds it initialized and proceeds.
        if (!MiAdSdkManager.getInstance().isInit() ) {
            MiAdSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null) ;
            return null;
        }

        String token = MiAdSdkManager.getInstance().getBiderToken(ctx, adIdVals[2]);
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        // Kept so startRequestAd can combine it with the payload from onBidResult.
        mBidToken = token;
        return new BidRequest()
                .setAppId(adIdVals[0])
                .setPlacementId(adIdVals[2])
                .setPlatId(AdUtils.convertId(52))
                .setAdzTag(AdUtils.convertId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setIdVal(adPlatConfig.adIdVals)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double realPrice, String failedReason, Map<String, Object> extMap) {
        super.receiveBidResult(isWinner, realPrice, failedReason, extMap);
        // Without an earlier onBidResult there are no notice URLs, so only the base class handling
        // runs.
        if (resultBidder == null) {
            return;
        }

        // The real price is scaled by 100 before reporting, so 1.25 is passed as 125.0.
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(),
                realPrice * 100, failedReason);
    }

    @Override
    public boolean startRequestAd() {

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        log(" 广告开始");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            log("参数配置错误");
            return false;
        }
        String appKey = adIdVals[0];
        String appSecret = adIdVals[1];
        String pid = adIdVals[2];
        log("appKey : " + appKey );
        log( " appSecret : ***" );
        log( " pid : " + pid );
        // split keeps empty middle fields, so "a,,c" passes the length check but is rejected here
        // for its empty secret.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) ||TextUtils.isEmpty(pid)) {
            log("参数配置错误");
            return false;
        }

        // The ad object is created and loaded asynchronously in onInitSucceed. onInitFail does
        // nothing, so a failed init sends no failure notification from here.
        MiAdSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // A new ad object is created on each successful init and replaces the previous
                // one.
                mRewardedVideoAd = new RewardedVideoAd(ctx, pid);
                mRewardedVideoAd.setAdListener(listener); //设置广告回调

                /**
                 * 这里需要用到 {@link ColumbusS2sVideoAdapter#preLoadBid() 预请求数据}
                 * 返回的mBidToken，和竞价后返回的mPayload
                 */
                String requestPayload =  MiAdSdkManager.getInstance().getRequestPayload(mPayload, mBidToken);
                log( " 开始请求 requestPayload " + requestPayload );
                mRewardedVideoAd.setBid(requestPayload);
                mRewardedVideoAd.loadAd(); //加载广告
            }

            @Override
            public void onInitFail(Object o) {

            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd" );
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load state is checked again on the UI thread because it may change between
                // posting and running.
                if (isLoaded()) {
                    // Reset on every show so that one click can be reported for each showing.
                    isClicked = false;
                    mRewardedVideoAd.show();
                }
            }
        });

    }

    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {

        @Override
        public void onAdLoaded() {
            // Late results are dropped once the inherited timeout flag is set or the activity is
            // finishing, so no success is reported after a timeout.
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log("onAdLoaded" );
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            log("onRewardedVideoCompleted" );
            // Completion always grants the reward as well, with an empty reward string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed" );
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked() {
            log("onClick" );
            // Repeated click callbacks within one showing are reported only once.
            if (isClicked) {
                return;
            }
            isClicked = true;
            notifyClickAd();
        }

        @Override
        public void onError(NativeAdError error) {
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log("onAdError: " + error.getErrorCode() +  " msg "+error.getErrorMessage());
                notifyRequestAdFail(error.getErrorMessage());
            }
        }

        @Override
        public void onLoggingImpression() {
            log( "onLoggingImpression");
            // The SDK's impression callback is reported as the video start.
            notifyVideoStarted();
        }

    };
}
