/*
 * Loads one banner through the Maticoo SDK and attaches it to the host container. startRequestAd
 * reads the app key and unit id from the comma-separated config. If the SDK is not ready yet, it
 * starts initialisation and reports that no request began; otherwise it builds a non-refreshing
 * BannerAd. The listener keeps the returned view in bannerView and signals success, so startShowAd
 * can only attach a view after a successful load. Clicks, impressions and show failures go to the
 * base adapter's notify methods, and onFinishClearCache destroys the ad and drops the cached view.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import common.LogUtil;
import config.AdPlatConfig2;
import config.AdzConfig2;
import listeners.AdapterCallback;
import stats.StatsReporter;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.ad.utils.error.Error;

public class MaticooBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 258;  //ZMaticoo固定ID
    private static final String TAG = "------ZMaticoo Banner ";
    private BannerAd mBannerAd;
    private View bannerView;
    /**
     * Set on the first show failure and not cleared anywhere in this class, so one adapter
     * instance forwards at most one show error.
     */
    private boolean isReportShowError=false;
    public MaticooBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig2 adPlatConfig, AdzConfig2 adzConfig, AdapterCallback adsListener) {
        super(viewGroup,context,adPlatConfig, adzConfig,adsListener);
    }

    @Override
    public boolean startRequestAd() {
        // ctx must be an Activity for the cast to succeed, and an Activity that is finishing gets
        // no request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        // adIdVals holds the app key first and the unit id second, e.g. "key,unit" gives
        // ids[0]="key" and ids[1]="unit"; extra entries are ignored and fewer than two fail the
        // request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appKey = ids[0];
        String unitId = ids[1];

        // Before the SDK reports isInit() true, init is started with the app key and false is
        // returned, so only a call made after initialisation reaches lodeBanner.
        if (!MaticooSdkManager.getInstance().isInit()){
            MaticooSdkManager.getInstance().initSDK(ctx,appKey,null);
            return  false;
        }
        lodeBanner(unitId);
        return true;
    }

    private void lodeBanner(String unitId){
        // Auto-refresh is off, so each new banner comes only from an explicit startRequestAd call.
        BannerAdOptions options = new BannerAdOptions.Builder(unitId).setAutoRefresh(false).build();
        mBannerAd = new BannerAd(ctx, options);
        mBannerAd.setAdListener(mBannerAdListener);
        mBannerAd.loadAd();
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
                if(null != bannerView){
                    showBannerView(bannerView);
                }
            }
        });

    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdReady(String s, View view) {
            // A ready callback with a null view counts as a load failure, so bannerView is only
            // ever set to a non-null view.
            if(view != null){
                log("onBannerAdReady ");
                bannerView = view;
                notifyRequestAdSuccess();
            }else{
                log("onBannerAdFailed ");
                notifyRequestAdFail("view is null");
            }
        }

        @Override
        public void onBannerAdFailed(String s, Error error) {
            // message stays empty when error is null; it is only logged, and the failure is passed
            // on with an empty reason.
            String message = "";
            if(error != null){
                message = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onBannerAdFailed "+message);
            notifyRequestAdFail("");
        }

        @Override
        public void onBannerAdClicked(String s) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdShow(String s) {
            log("onBannerAdShow ");
            notifyShowAd();
        }

        @Override
        public void onBannerAdClosed(String s) {
            log("onBannerAdClosed: "+s);
        }

        @Override
        public void onBannerAdShowFailed(String s, Error error) {
            log("onBannerAdShowFailed: " + error.getCode() + ", message: " + error.getMessage());
            // Only the first show failure reaches notifyShowAdError; later ones are only logged.
            if(isReportShowError){
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error.getCode(),error.getMessage());
        }
    };

    private void showBannerView(View view) {
        // A view can have only one parent, so it is detached from any earlier container before
        // addAdView; any exception is logged and sent to StatsReporter instead of being thrown.
        try {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            addAdView(view);
        } catch (Exception e) {
            log("showBannerView Exception "+e.getMessage());
            StatsReporter.reportError(new Throwable("show zmaticoo banner error " + e.toString()));
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        if (mBannerAd != null) {
            // The BannerAd is removed from rootView when that exists, and always destroyed.
            // bannerView is always cleared, so the next show needs a fresh load.
            if (null != rootView) {
                rootView.removeView(mBannerAd);
            }
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if (bannerView != null) {
            bannerView = null;
        }
    }

    /**
     * Prefixes each message with the platform id and tag so lines from different adapters can be
     * told apart in debug logs.
     */
    private void log(String content) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + content);
    }
}
