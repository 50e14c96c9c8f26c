/*
 * BidMachine banner adapter that uses client-side bidding. preLoadBid starts the SDK if it is not
 * ready, otherwise it sends a 320x50 banner request whose auction callback reports a price to the
 * base adapter through notifyBidPrice. receiveBidResult passes the mediation win or loss back to
 * that same request. startRequestAd builds a BannerView that loads the stored request, so a load
 * only starts after preLoadBid has built one. The auction result saved by the request callback
 * supplies the creative id when the view loads, and startShowAd puts the view into rootView on the
 * UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

import java.util.Map;

import util.LogUtil;
import bid.BidRequest;
import config.AdEventListener;
import config.AdPlatConfig2;
import listener.AdapterCallback;

public class BidMachineC2SBannerAdapter extends BaseBannerAdapter{

    public final static int ADPLAT_C2S_ID = 870;

    /**
     * Built in preLoadBid and reused by startRequestAd for loading and by receiveBidResult for win
     * and loss reporting; it stays null while the SDK is not initialized.
     */
    private BannerRequest bannerRequest;
    /**
     * Saved from onRequestSuccess and read later in onAdLoaded to get the creative id.
     */
    private AuctionResult auctionResult;
    private BannerView bannerView;
    /**
     * Set on the first show failure so notifyShowAdError fires at most once; nothing in this class
     * resets it.
     */
    private boolean isReportShowError = false;

    public BidMachineC2SBannerAdapter(ViewGroup viewGroup, Context context,  AdPlatConfig2 adPlatConfig2,  AdEventListener adEventListener,  AdapterCallback adListener) {
        super(viewGroup, context, adPlatConfig2, adEventListener, adListener);
    }

    private void log(String msg) {
        String platId = adPlatConfig.platId + "------Bidmachine C2S banner ";
        LogUtil.LogDByDebug(platId+ "-"+msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(bannerView != null){
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // ctx is cast to Activity, so this adapter needs an Activity context; a missing or
        // finishing activity gives no bid.
        if(ctx != null && !((Activity)ctx).isFinishing()) {
            String msg = adPlatConfig.adIdVals;
            String[] adIds = msg.split(",");
            // split drops trailing empty strings, so a value made only of commas such as ","
            // yields zero ids and no bid.
            if (adIds.length < 1) {
                return null;
            }
            // When the SDK is not ready, this call only starts initialization with the first id
            // and offers no bid this round.
            if(!BidMachineInitManager.getInstance().isInit()) {
                BidMachineInitManager.getInstance().initSDK(ctx,adIds[0], null);
                return null;
            }

            // The placement id is the first configured id with "banner" appended, so "abc" becomes
            // "abcbanner".
            String sourceId = adIds[0]+"banner";

            bannerRequest = new BannerRequest.Builder()
                    .setSize(BannerSize.Size_320x50)
                    .setPlacementId(sourceId)
                    .setListener(new BannerRequest.AdRequestListener() {

                        @Override
                        public void onRequestSuccess(@NonNull BannerRequest adRequest, @NonNull AuctionResult auctionResult) {
                            log("onRequestSuccess");
                            if (auctionResult != null) {
                                BidMachineC2SBannerAdapter.this.auctionResult = auctionResult;
                                // The auction price is divided by 1000 before it is reported, so a
                                // price of 2500 is reported as 2.5.
                                double price = ((double)BidMachineC2SBannerAdapter.this.auctionResult.getPrice()) / 1000;
                                log(" auction success price " + price);
                                notifyBidPrice(price);
                            } else {
                                // With no auction result the bid is reported as price 0.
                                notifyBidPrice(0);
                            }
                        }
                        @Override
                        public void onRequestFailed(@NonNull BannerRequest adRequest, @NonNull BMError bmError) {
                            log("onRequestFailed " + bmError.toString());
                            // A failed request also reports price 0, so the bid round still gets
                            // an answer.
                            notifyBidPrice(0);
                        }

                        @Override
                        public void onRequestExpired(@NonNull BannerRequest adRequest) {
                            // Expiry is only logged; no new price is reported.
                            log("onRequestExpired ");
                        }
                    })
                    .build();

            // The returned BidRequest has no fields set here; the real price reaches the base
            // adapter later through notifyBidPrice in the listener.
            bannerRequest.request(ctx);

            BidRequest bidRequest = new BidRequest();

            return bidRequest;
        }

        return null;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String reason, Map<String, Object> errParams) {
        // The base class handles the result first, then the SDK is told of the outcome, but only
        // if preLoadBid built a request.
        super.receiveBidResult(isWin, winnerPrice, reason, errParams);
        if (bannerRequest != null) {
            if (isWin) {
                bannerRequest.notifyMediationWin();
            } else {
                bannerRequest.notifyMediationLoss();
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        if(ctx != null && !((Activity)ctx).isFinishing()) {

            bannerView = new BannerView(ctx);

            bannerView.setListener(new BannerListener() {
                @Override
                public void onAdLoaded(@NonNull BannerView bannerView) {
                    log(" onAdLoaded ");
                    String creativeId = "";
                    // creativeId stays an empty string when no auction result was stored.
                    if(auctionResult != null){
                        creativeId = auctionResult.getCreativeId();
                    }
                    log("creativeId:"+creativeId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                }

                @Override
                public void onAdLoadFailed(@NonNull BannerView bannerView, @NonNull BMError bmError) {
                    log(" onAdLoadFailed " + bmError.toString());
                    // Load failures are reported with an empty reason.
                    notifyRequestAdFail("");
                }

                @Override
                public void onAdImpression(@NonNull BannerView bannerView) {
                    log("onAdImpression");
                    notifyShowAd();
                }

                @Override
                public void onAdClicked(@NonNull BannerView bannerView) {
                    log(" onAdClicked ");
                    notifyClickAd();
                }

                @Override
                public void onAdExpired(@NonNull BannerView bannerView) {
                    log(" onAdExpired ");

                }

                @Override
                public void onAdShowFailed(@NonNull BannerView bannerView, @NonNull BMError bmError) {
                    log("onAdShowFailed " + bmError.toString());
                    if (isReportShowError) {
                        return;
                    }
                    isReportShowError = true;
                    notifyShowAdError(bmError.getCode(),bmError.getMessage());
                }
            });

            // Without a stored request the view is created but not loaded; the method still
            // returns true.
            if (null != bannerRequest) {
                bannerView.load(bannerRequest);
            }

            return true;
        }

        return false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        if(ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(rootView != null && bannerView != null){
                        // Any earlier views are removed so this banner is the only child, at full
                        // width and wrap-content height, centred in the parent.
                        rootView.removeAllViews();

                        RelativeLayout.LayoutParams layoutParams =   new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                        rootView.addView(bannerView, layoutParams);
                    }
                }
            });
        }
    }
}
