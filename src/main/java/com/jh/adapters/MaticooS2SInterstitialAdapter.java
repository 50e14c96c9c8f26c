/*
 * Runs a server-to-server bidding interstitial through the Maticoo SDK's static per-placement API.
 * preLoadBid reads the app and placement ids, makes sure the SDK is initialized, and builds a bid
 * request that carries a bidding token. onBidResult keeps the bid id as the request id, and
 * startRequestAd loads with it only once it is set. mInterstitialAdListener maps SDK events to
 * notifications, and display failures are reported at most once. receiveBidResult passes the
 * stored win and loss URLs on.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.core.MaticooAds;

import java.util.Map;

import bid.BidRequest;
import bid.BidResult;
import config.AdEventListener;
import config.AdzConfig;
import listeners.InterstitialCallback;
import logging.LogUtil;

public class MaticooS2SInterstitialAdapter extends InterstitialAdapterBase {

    /**
     * Set by preLoadBid. It is the key for every static InterstitialAd call, so those calls need
     * preLoadBid to have stored it first.
     */
    private String placementId;
    /**
     * Bid id from onBidResult. startRequestAd refuses to load until it is set.
     */
    private String requestId;
    private static final String TAG = "------ZMaticoo S2S Interstitial ";
    public final static int ADPLAT_S2S_ID = 256;
    private BidResult resultBidder;
    /**
     * Set to true on the first display failure and never reset here. Later failures on this
     * instance are only logged.
     */
    private boolean isReportShowError = false;

    public MaticooS2SInterstitialAdapter(Context ctx, AdzConfig adzConfig, AdEventListener adEventListener, InterstitialCallback interstitialCallback) {
        super(ctx, adzConfig, adEventListener, interstitialCallback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Asks the SDK whether the stored placement is ready.
        return InterstitialAd.isReady(placementId);
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        this.resultBidder = result;
        requestId = resultBidder.getBidId();
        // The bid id is stored before the price is reported, so a load started by the price
        // notification can already use it.
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK's ad for this placement; the listener stays for the next load.
        InterstitialAd.destroy(placementId);
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] str = adPlatConfig.adIdVals.split(",");
        // For "app,pid" the app id is "app" and the placement is "pid". Fewer than two entries
        // returns null, so there is no bid.
        if (str.length < 2) {
            return null;
        }
        // If the SDK is not ready, this starts init with the app id and skips this round.
        // placementId is not stored on this path.
        if (!MaticooInitManager.getInstance().isInit()) {
            MaticooInitManager.getInstance().initSDK(ctx,str[0],null);
            return null;
        }
        String appId = str[0];
        placementId = str[1];

        // The same timestamp goes into the token call and into the request, so both carry the same
        // value.
        long timestamp = System.currentTimeMillis();
        String biddingToken = MaticooAds.getBiddingToken(placementId, timestamp);

        BidRequest req = new BidRequest()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setPlatId(163 + "")
                .setAdzTag(adPlatConfig.platId + "")
                .setToken(biddingToken)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);


        // Only the value "0" turns the floor off. A missing key still sends the configured price
        // as a USD floor.
        String s2sReturnPrice= adzConfig.customParams.get("s2s_return_floor_price");
        //默认返回
        boolean returnPrice = !TextUtils.equals(s2sReturnPrice,"0");
        if (returnPrice) {
            req.setS2s_return_floor_price(returnPrice);
            req.setBidFloor(getConfigAdPrice());
            req.setBidFloorCur("USD");
        }
        return req;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String winnerAdapter, Map<String, Object> trackParams) {
        super.receiveBidResult(isWin, winnerPrice, winnerAdapter, trackParams);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), winnerPrice, winnerAdapter);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Without a bid id there is nothing to load, so the request fails at once.
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd " );

        loadInter();
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread. If the ad is not ready, nothing is
                // shown.
                if (isLoaded()) {
                    InterstitialAd.showAd(placementId);
                }
            }
        });
    }


    private void loadInter() {
        // The listener is registered before loadAd so that the load's callbacks reach this
        // adapter.
        InterstitialAd.setAdListener(placementId, mInterstitialAdListener);
        InterstitialAd.loadAd(placementId,requestId);
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(String placementId) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(String placementId, Error error) {
            String errMsg = "";
            if (error != null) {
                errMsg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + errMsg);
            notifyRequestAdFail(errMsg);
        }

        @Override
        public void onAdClicked(String placementId) {
            log("onAdClicked " );
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String placementId) {
            log("onAdClosed " );
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayFailed(String placementId, Error error) {
            String errMsg = "";
            if (error != null) {
                errMsg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdDisplayFailed " + errMsg);
            // Makes sure that repeated display failures send only one error and one close.
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(0, errMsg);
            // A close is sent after the error so the caller's show flow ends.
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayed(String placementId) {
            log("onAdDisplayed " );
            notifyShowAd();
        }
    };


}
