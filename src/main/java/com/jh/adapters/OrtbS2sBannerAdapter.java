/*
 * Shows a server-to-server OpenRTB banner whose creative is HTML markup taken from a bid.
 * preLoadBid builds the bid request, onBidResult stores the markup and bid and reports the
 * adjusted price, and receiveBidResult reports win or loss using the stored bid. startRequestAd
 * creates a WebView on the UI thread and reports success after 500 ms; startShowAd then attaches
 * that view and loads the HTML. The show callback reports the impression and notifies the bid's
 * billing URL.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.channel.AdUtils;

import config.AdEventListener;
import config.AdPlatConfig2;

import html.HtmlAdViewFactory;

import listener.AdapterCallback;

import rtb.BidRequest;
import rtb.BidResult;

import utils.AdsUtils;
import utils.LogUtil;

import java.util.Map;

public class OrtbS2sBannerAdapter extends BaseBannerAdapter {
    private WebView mWebView;
    private BidResult resultBidder;
    private String html = "";
    private static final String TAG = "------Ortb S2S banner ";
    public final static int ADPLAT_S2S_ID = 1;//平台id

    public OrtbS2sBannerAdapter(ViewGroup adViewGroup, Context context, AdPlatConfig2 adPlatConfig, AdEventListener adListener, AdapterCallback adapterCallback) {
        super(adViewGroup, context, adPlatConfig, adListener, adapterCallback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        html = bidResult.getAdm();
        resultBidder = bidResult;
        // Escaped quotes (backslash then quote) in the markup become plain quotes before it is
        // kept for display.
        html = html.replace("\\\"", "\"");
        // The reported price is the bid price adjusted by the configured share percentage.
        notifyBidPrice(AdsUtils.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent));
    }

    @Override
    public void onFinishClearCache() {
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" prLoadBid");
        return new BidRequest()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(AdUtils.formatValue(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(1)
                .setIdVal(adPlatConfig.adIdVals);
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double secondPrice, String winUrl, Map<String, Object> extra) {
        super.receiveBidResult(isSuccess, secondPrice, winUrl, extra);
        // Without a stored bid there are no notice URLs, so only the superclass handles the
        // result.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isSuccess, resultBidder.getNurl(), resultBidder.getLurl(), AdsUtils.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent), winUrl);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // An empty html means no bid markup has been received, so nothing can be requested.
        if (TextUtils.isEmpty(html)) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = HtmlAdViewFactory.createWebView(ctx, new HtmlAdViewFactory.HtmlAdViewListener() {
                    @Override
                    public void onViewClick() {
                        log("onViewClick ");
                        notifyClickAd();
                    }

                    @Override
                    public void onViewShow() {
                        log("onViewShow ");
                        notifyShowAd();
                        receiveBidShow();
                    }
                });

            }
        });

        // Success is signalled after 500 ms without loading any content; the HTML is loaded only
        // in startShowAd.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyRequestAdSuccess();
            }
        }, 500);


        return true;
    }

    private void receiveBidShow() {
        // Billing is notified with the bid's burl and original price only when a bid result
        // exists.
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }

    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs both a created WebView and markup; the view is attached before content is
                // loaded into it.
                if (mWebView != null && !TextUtils.isEmpty(html)) {
                    addAdView(mWebView);
                    HtmlAdViewFactory.loadHtmlContent(mWebView, html);
                }
            }
        });
    }


}
