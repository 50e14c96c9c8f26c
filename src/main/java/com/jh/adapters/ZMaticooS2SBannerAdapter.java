/*
 * Runs a server-to-server bid for a Maticoo banner and shows the winning creative. preLoadBid
 * starts the SDK if needed, then builds a bid request whose bidding token is tied to the placement
 * and a timestamp. onBidResult stores the bid id, which startRequestAd requires and lodeBanner
 * passes to loadAd. The listener caches the ready view, startShowAd attaches it on the UI thread,
 * and onFinishClearCache removes and destroys the banner. The calls must come in this order:
 * preLoadBid, onBidResult, startRequestAd, then startShowAd.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import bid.BidRequest;
import bid.BidResult;
import common.LogUtil;
import config.AdEventListener;
import config.AdPlatConfig2;
import listener.AdapterCallback;
import report.ErrorReporter;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.core.MaticooAds;

import java.util.Map;

public class ZMaticooS2SBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_S2S_ID = 256; //自定义平台ID

    // log相关
    private static final String TAG = "------ZMaticoo S2S Banner ";

    //bider结果
    private BidResult resultBidder;
    //广告位id
    private String placementId;

    /**
     * Bid id from onBidResult; startRequestAd refuses to load without it, and it is the argument
     * to loadAd.
     */
    private String requestId;
    private BannerAd mBannerAd;
    /**
     * View handed over by onBannerAdReady; startShowAd shows only this cached view.
     */
    private View cacheView = null;

    /**
     * ZMaticooS2SBannerAdapter 的构造
     *
     * @param viewGroup       布局 load 广告 会放在布局内
     * @param ctx             上下文  通常为 activity
     * @param adPlatConfig2   当前配置  adz 和 聚合 1对多
     * @param adListener      回调对象
     * @param adapterCallback 适配器回调
     */
    public ZMaticooS2SBannerAdapter(ViewGroup viewGroup, Context ctx, AdPlatConfig2 adPlatConfig2, AdEventListener adListener,
                                    AdapterCallback adapterCallback) {
        super(viewGroup, ctx, adPlatConfig2, adListener, adapterCallback);
    }


    /**
     * log 方法
     *
     * @param msg 要输出的内容
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // requestId is taken from the bid id, so a later startRequestAd loads the ad tied to this
        // bid.
        requestId =this.resultBidder.getBidId();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        //先removeView
        if (mBannerAd != null && rootView != null) {
            // The banner is detached from rootView before destroy; when rootView is null neither
            // step runs and mBannerAd stays set.
            rootView.removeView(mBannerAd);

            mBannerAd.destroy();
            mBannerAd = null;
        }

        if (cacheView != null) {
            cacheView = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String Strings[] = adPlatConfig.adIdVals.split(",");
        // adIdVals needs the app id and the placement id; index 0 is also used to initialise the
        // SDK.
        if (Strings.length < 2) {
            return null;
        }

        // If the SDK is not initialised, init is started and this round returns no request, so
        // placementId keeps its earlier value until a later call.
        if (!MaticooSdkManager.getInstance().isInit()) {
            MaticooSdkManager.getInstance().initSDK(ctx, Strings[0], null);
            return null;
        }
        placementId = Strings[1];
        // One timestamp is used for both the bidding token and the request, so both carry the same
        // value.
        long timestamp = System.currentTimeMillis();

        String token = MaticooAds.getBiddingToken(placementId, timestamp);
        return new BidRequest().setAppId(Strings[0])
                .setPlacementId(placementId)
                .setPlatId("163")
                .setAdzTag("" + adPlatConfig.platId)
                .setToken(token)
                .setTimestamp(timestamp)
                //枚举值 广告枚举对象，可通过 adzConfig 拿到
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }


    @Override
    public void receiveBidResult(boolean isWinner, double secondPrice, final String adnId, final Map<String, Object> extra) {
        super.receiveBidResult(isWinner, secondPrice, adnId, extra);
        // Win and loss URLs come from the bid result, so nothing is reported before onBidResult
        // has run.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, adnId);
    }

    @Override
    public boolean startRequestAd() {
        //判断必要参数 是否为空
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        // Reaching here needs a live activity and a requestId; placementId is the one saved by the
        // last preLoadBid that built a request.
        log("startRequestAd ");
        lodeBanner(placementId);


        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        //注意 创建的资源 显示在activity上 如果 显示 用资源时要注意 activity是不是 被摧毁状态
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //显示加载好的资源
                if (cacheView != null) {
                    // Only a view delivered by onBannerAdReady is shown; before that, this task
                    // does nothing.
                    showBannerView(cacheView);
                }
            }
        });
    }

    /**
     * Limits show-error reporting to the first failure; nothing in this class resets it.
     */
    private boolean isReportShowError = false;
    private void lodeBanner(String placementId){
        // Auto refresh is turned off, and the load below uses the requestId from the bid.
        BannerAdOptions format = new BannerAdOptions.Builder(placementId)
                .setAutoRefresh(false)
                .build();
        mBannerAd = new BannerAd(ctx, format);
        mBannerAd.setAdListener(mBannerAdListener);
        mBannerAd.loadAd(requestId);
    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdReady(String placementId, View view) {
            // A null view is reported as a request failure; otherwise the view is cached for
            // startShowAd.
            if (view != null) {
                cacheView = view;
                log("onBannerAdReady ");
                notifyRequestAdSuccess();
            } else {
                log("onBannerAdFailed ");
                notifyRequestAdFail("view is null");
            }

        }

        @Override
        public void onBannerAdFailed(String placementId, Error error) {
            // The error details are only logged; the failure notice itself carries an empty
            // message.
            String errmsg = "";
            if(error != null){
                errmsg = "errcode: "+ error.getCode()+" errMsg: "+error.getMessage();
            }
            log("onBannerAdFailed "+ errmsg);
            notifyRequestAdFail("");
        }

        @Override
        public void onBannerAdShow(String placementId) {
            log("onBannerAdShow ");
            notifyShowAd();
        }

        @Override
        public void onBannerAdClicked(String placementId) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(String placementId) {
        }

        @Override
        public void onBannerAdShowFailed(String s, Error error) {
            log("onBannerAdShowFailed ");
            // Only the first show failure reaches notifyShowAdError.
            if(isReportShowError){
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error.getCode(),error.getMessage());
        }
    };
    /**
     * 显示广告
     *
     * @param view
     */
    private void showBannerView(View view) {
        try {
            // An Android view can have only one parent, so the banner is removed from any earlier
            // parent before addAdView.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            addAdView(view);
        } catch (Exception e) {
            log("showBannerView Exception " + e.getMessage());
            ErrorReporter.reportError(new Throwable("show zmaticoo banner error " + e.toString()));
        }
    }
}
