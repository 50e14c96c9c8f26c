/*
 * Runs a server-to-server bidding reward video through the Mintegral SDK. The calls must come in
 * order: preLoadBid builds the bid request, onBidResult keeps the winning payload and price,
 * startRequestAd loads that payload into a new handler on the UI thread, and startShowAd plays it.
 * SDK events come back through mRewardVideoListener, which maps each one to the base class notify
 * methods. receiveBidResult then passes the stored win and loss URLs on, and onFinishClearCache
 * detaches the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import bid.BidRequest;
import bid.BidResult;
import config.AdEventListener;
import config.AdPlatConfig;
import listeners.AdListener;
import logging.LogUtil;
import app.channel.AdUtils;

import java.util.Map;

public class MintegralS2SRewardVideoAdapter extends AdPlatVideoBase {

    /**
     * Both ids are set by preLoadBid. mUnitid is read again later by startRequestAd to create the
     * handler.
     */
    private String mAppid;
    private String mUnitid;
    /**
     * A new handler is created on every startRequestAd and set back to null by onFinishClearCache.
     * isLoaded and startShowAd treat null as not ready.
     */
    private MBBidRewardVideoHandler mMTGRewardVideoHandler;
    /**
     * Winning bid payload from onBidResult. startRequestAd loads only when this is non-empty.
     */
    private String mPayload;
    /**
     * Kept so receiveBidResult can report its nurl and lurl. It stays null if no bid result
     * arrived, and then no winner notification is sent.
     */
    private BidResult resultBidder;
    public final static int ADPLAT_S2S_ID = 789;

    public MintegralS2SRewardVideoAdapter(Context ctx, AdPlatConfig adPlatConfig, AdEventListener adzConfig, AdListener adListener) {
        super(ctx, adPlatConfig, adzConfig, adListener);
    }


    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral S2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }


    @Override
    public boolean isLoaded() {
        // True only when the handler exists and the SDK reports the bid ready to show.
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
    }


    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult" );
        this.resultBidder = resultBidder;
        // The payload is stored before the price is reported, so it is already there if the price
        // notification leads straight to startRequestAd.
        mPayload= resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache" );
        if (mMTGRewardVideoHandler != null) {
            // Clears the listener before the reference is dropped, so the discarded handler no
            // longer holds this adapter's callbacks.
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid" );
        // For "a,b,c" the app id is "a" and the unit is "c", and index 1 is not used. Fewer than
        // three entries returns null, which means no bid this round. ctx must be an Activity, or
        // the cast further down throws.
        String[] app_unitids = adPlatConfig.adIdVals.split(",");
        if (app_unitids.length < 3) {
            return null;
        }
        mAppid = app_unitids[0];
        mUnitid = app_unitids[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not yet initialized, this starts initialization with the full id string
        // and skips this bid round. A later preLoadBid can bid once init is done.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+buyerid);
        BidRequest request = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(AdUtils.intToString(15))
                .setAdzTag(AdUtils.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // Only the exact value "0" turns the floor off. If the key is missing,
        // TextUtils.equals(null, "0") is false, so returnPrice is true and the configured price is
        // sent as a USD floor.
        String s2sReturnPrice= adzConfig.customParams.get("s2s_return_floor_price");
        //默认返回
        boolean returnPrice = !TextUtils.equals(s2sReturnPrice,"0");
        if (returnPrice) {
            request.setS2s_return_floor_price(returnPrice);
            request.setBidFloor(getConfigAdPrice());
            request.setBidFloorCur("USD");
        }
        return request;
    }


    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String winnerAdapter, Map<String, Object> trackParams) {
        super.receiveBidResult(isWin, winnerPrice, winnerAdapter, trackParams);
        // No stored bid result means there are no URLs to notify.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, winnerAdapter);
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut" );
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Returns true as soon as the load is posted. Success or failure arrives later through
        // mRewardVideoListener.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces any earlier handler with a fresh one bound to mUnitid.
                mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", mUnitid);
                mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                // With an empty payload the handler is created but nothing is loaded.
                if (!TextUtils.isEmpty(mPayload) && mMTGRewardVideoHandler != null) {  //load bid广告
                    mMTGRewardVideoHandler.loadFromBid(mPayload);
                }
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
                // Readiness is checked again on the UI thread. If the ad is not ready, nothing is
                // shown and no error is reported.
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }


    public RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        //视频广告加载成功
        @Override
        public void onVideoLoadSuccess(MBridgeIds unitId) {
            log("onVideoLoadSuccess" + ":" + unitId.getUnitId());
            // The load is reported as successful only if the handler still exists and is
            // bid-ready. Otherwise it is reported as a failure so that a new request is made. The
            // SDK request id is recorded as the creative id.
            if (mMTGRewardVideoHandler!=null&&mMTGRewardVideoHandler.isBidReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }

        }

        @Override
        public void onLoadSuccess(MBridgeIds unitId) {
            // Only logs, because success is reported from onVideoLoadSuccess.
            log("onLoadSuccess");
        }

        //视频广告加载失败
        @Override
        public void onVideoLoadFail(MBridgeIds unitId, String msg) {
            log( "onVideoLoadFail errorMsg = " + msg);
            notifyRequestAdFail("errorMsg = " + msg);
        }

        //视频广告播放开始
        @Override
        public void onAdShow(MBridgeIds ads) {
            log("onAdShow");

            //显示广告
            notifyVideoStarted();
        }

        //点击奖励视频广告
        @Override
        public void onVideoAdClicked(MBridgeIds ads) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        //视频广告播放完成
        @Override
        public void onVideoComplete(MBridgeIds ads) {
            log("onVideoComplete");
            //视频广告顺利播放完成
            notifyVideoCompleted();
            // A finished video counts both as completed and as rewarded, with an empty reward
            // name.
            notifyVideoRewarded("");
        }

        //关闭奖励视频广告
        @Override
        public void onAdClose(MBridgeIds ads, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();

        }

        //奖励视频展示失败
        @Override
        public void onShowFail(MBridgeIds ads, String errorMsg) {
            log("onShowFail");
            // A show failure is followed by a close, so the caller's show flow always ends.
            notifyShowAdError(0, errorMsg);
            notifyCloseVideoAd();
        }

        //展示视频结束页
        @Override
        public void onEndcardShow(MBridgeIds ads) {
            log("onEndcardShow");
        }
    };
}
