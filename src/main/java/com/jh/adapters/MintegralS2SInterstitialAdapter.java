/*
 * Runs one Mintegral interstitial slot through server-side bidding, then loads and shows the
 * winning creative with a bid handler. The flow starts in preLoadBid, which parses the app and
 * unit ids and makes sure the SDK is initialised. It then builds a BidRequest carrying the buyer
 * token and an optional floor price. onBidResult stores the returned payload and price, and
 * startRequestAd creates the handler on the UI thread and loads from that payload. The listener
 * maps SDK events to base class notify calls, and receiveBidResult forwards the win or loss with
 * the bid's notice URLs. Payload, unit id and handler are state set by earlier steps, so calls
 * depend on this order.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import bidding.BidRequest;
import bidding.BidResult;
import app.channel.AdUtils;
import config.AdEventListener;
import config.AdzConfig;
import listener.AdPlatConfig;
import utils.LogUtil;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

import java.util.Map;

public class MintegralS2SInterstitialAdapter extends InterstitialAdapterBase {
    // 渠道ID
    public static final int ADPLAT_S2S_ID = 789;
    /**
     * App id from the first config field, used only in the bid request.
     */
    private String mAppid;
    /**
     * Unit id from the third config field; the second field is not read here.
     */
    private String mUnitid;
    /**
     * Payload stored by onBidResult; a load from bid starts only when it is non-empty.
     */
    private String mPayload;
    /**
     * Built anew for each request on the UI thread and cleared in onFinishClearCache, so each
     * readiness check tests it for null first.
     */
    private MBBidNewInterstitialHandler mbBidNewInterstitialHandler;

    /**
     * Last bid result; receiveBidResult sends no win or loss notice until one has arrived.
     */
    private BidResult resultBidder;

    public MintegralS2SInterstitialAdapter(Context ctx, AdzConfig adzConfig, AdEventListener adListener, AdPlatConfig adPlatConfig) {
        super(ctx, adzConfig, adListener, adPlatConfig);
    }

    @Override
    public boolean isLoaded() {
        // Counts as loaded only when a handler exists and the SDK reports its bid creative ready.
        if (mbBidNewInterstitialHandler != null && mbBidNewInterstitialHandler.isBidReady()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler replaces any earlier one, so the listener is bound to this
                // request; the returned true comes before this runs, and the outcome arrives only
                // through the listener.
                mbBidNewInterstitialHandler = new MBBidNewInterstitialHandler(ctx,"",mUnitid);
                mbBidNewInterstitialHandler.setInterstitialVideoListener(videoListener);
                // With no payload from a bid result no load is started, so no load callback
                // follows.
                if (!TextUtils.isEmpty(mPayload) && mbBidNewInterstitialHandler != null) {
                    mbBidNewInterstitialHandler.loadFromBid(mPayload);
                }
            }
        });


        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mbBidNewInterstitialHandler && mbBidNewInterstitialHandler.isBidReady()) {
                    mbBidNewInterstitialHandler.showFromBid();
                }
            }
        });
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String idString = adPlatConfig.adIdVals;
        String[] splits = idString.split(",");
        // Needs three fields, for example "app,x,unit" gives app id "app" and unit id "unit";
        // fewer fields produce no bid request.
        if (splits.length < 3) {
            return null;
        }
        mAppid = splits[0];
        mUnitid = splits[2];
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not initialised yet, init starts with the full id string and this round
        // returns null; a later call can build the request.
        if (!MintegralSdkManager.getInstance().isInit()){
            MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null;
        }
        // The buyer uid from BidManager is sent as the bid token.
        String buyerUid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+buyerUid);

        // setInstl(1) marks the request as an interstitial; the other fields come from the parsed
        // ids and the slot config.
        BidRequest bidRequest = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(AdUtils.intToString(15))
                .setAdzTag(AdUtils.intToString(adPlatConfig.platId))
                .setInstl(1)//是否是插页
                .setToken(buyerUid)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        Map<String, String> customParams = adzConfig.customParams;
        // The floor is sent unless the custom parameter is exactly "0"; a missing key also enables
        // it, giving the configured ad price as a USD floor.
        boolean floor = !TextUtils.equals(customParams.get("s2s_return_floor_price"), "0");
        if (floor) {
            bidRequest.setS2s_return_floor_price(floor);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // Drops the handler reference after the ad is finished; the listener stays for the next load.
        if (mbBidNewInterstitialHandler != null) {
            mbBidNewInterstitialHandler = null;
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout ends this adapter through the base class finish.
        finish();
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;
        // The payload is kept for startRequestAd, and the price goes to the base class so this bid
        // takes part in the auction.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void receiveBidResult(boolean isWin, double losePrice, String lossType, Map<String, Object> oris) {
        // Base class handling runs first; the notice URLs are sent only when a bid result was
        // stored.
        super.receiveBidResult(isWin, losePrice, lossType, oris);

        if (null == resultBidder) {
            return;
        }

        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), losePrice, lossType);
    }


    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功"+mBridgeIds);

            // A success callback counts only if the handler also reports the bid ready; otherwise
            // it is passed on as a load failure.
            if (null != mbBidNewInterstitialHandler && mbBidNewInterstitialHandler.isBidReady()) {
                // The request id is recorded as the creative id of this ad.
                String bidToken = mbBidNewInterstitialHandler.getRequestId(); // 获取当前广告请求的requestId

                log("creativeId:" + bidToken);
                setCreativeId(bidToken);
                notifyRequestAdSuccess();
            }else {
                notifyRequestAdFail("虽然返回成功，实际失败");
            }

        }

        /**
         * Interstitial Video resource load fail callback
         * errorMsg Specific error message
         */
        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds+"onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        /**
         * Interstitial Video Show success callback
         */
        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds +" onAdShow 展示广告");
            notifyShowAd();
        }

        /**
         * Interstitial Video Show fail callback
         * errorMsg Specific error message
         */
        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds +" onShowFail 展示失败"+errorMsg);
            // A show failure is reported with code 0 and then closed so the show flow ends.
            notifyShowAdError(0,errorMsg);
            notifyCloseAd();
        }

        /**
         * Interstitial Video Ad click callback
         */
        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告"+mBridgeIds);
            notifyClickAd();
        }

        /**
         * Interstitial Video Ad close callback
         * mBridgeIds {@link MBridgeIds}
         * NIRewardInfo{@link RewardInfo}
         */
        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo NIRewardInfo) {
            log(" onAdClose 广播广告"+" "+mBridgeIds);
            notifyCloseAd();
        }

        /**
         * Interstitial Video Close callback
         * mBridgeIds {@link MBridgeIds}
         * rewardInfo{@link RewardInfo}
         */
        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            // This callback and the end card, video complete and campaign success callbacks only
            // log and notify nothing.
            log(" ==onAdCloseWithNIReward== " + " MBridgeIds :" + mBridgeIds);
        }

        /**
         * Interstitial Video Ad Show Landing Page callback
         */
        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete 视频播放完成" + mBridgeIds);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:"+mBridgeIds+"");
        }
    };


    /**
     * Every line is prefixed with the platform id and goes only through the debug logger.
     */
    private void log(String msg) {
        String logPrefix = adPlatConfig.platId + "------Mintegral S2S Inters ";
        LogUtil.LogDByDebug(logPrefix + msg);
    }

}
