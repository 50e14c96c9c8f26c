/*
 * Unity Ads banner adapter. startRequestAd reads "gameId,placementId" from the configuration and
 * starts the SDK if it is not ready, giving up on that attempt; otherwise it creates a 320x50
 * BannerView and loads it. The listener keeps the loaded view in loadAdView and reports success,
 * clicks, load failures and impressions. startShowAd adds that stored view through addAdView on
 * the UI thread. mBannerView holds the requested view that clear-cache destroys, and loadAdView
 * holds the view handed back by the load callback.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import util.LogUtil;
import config.AdEventListener;
import config.AdPlatConfig2;
import listener.AdapterCallback;

public class UnityBannerAdapter extends BaseBannerAdapter {
    private BannerView mBannerView;
    public final static int ADPLAT_ID = 642;

    private BannerView loadAdView;

    private String placementId = null;

    public UnityBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig2 adPlatConfig2, AdEventListener adEventListener, AdapterCallback adListener) {
        super(viewGroup, context, adPlatConfig2, adEventListener, adListener);
    }

    private void log(String msg){
        String platId = adPlatConfig.platId + "------Unity Banner ";
        LogUtil.LogDByDebug(platId + msg);
    }

    @Override
    public void onFinishClearCache() {
        if(mBannerView != null){
            // The listener is detached before destroy, so the destroyed view no longer reports to
            // this adapter.
            mBannerView.setListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }
        if(loadAdView != null){
            loadAdView = null;
        }

    }

    @Override
    public boolean startRequestAd() {
        String[] adIdValArray = adPlatConfig.adIdVals.split(",");
        // gameId and placementId are both required
        if(adIdValArray.length>=2){
            String gameId = adIdValArray[0];
            placementId = adIdValArray[1];

            // While the SDK is not initialized, this call only starts initialization and reports
            // that no request was made.
            if(!UnityInitManager.getInstance().isInit()){
                UnityInitManager.getInstance().initSDK(ctx, gameId, null);
                return false;
            }
            log("广告开始请求 placementId:"+placementId);
            // ctx is cast to Activity, so a non-Activity context cannot be used here.
            mBannerView = new BannerView((Activity) ctx,placementId, new UnityBannerSize(320, 50));
            mBannerView.setListener(mUnityBannerListener);
            mBannerView.load();
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is added until onBannerLoaded has stored a view.
                    if(loadAdView != null){
                        addAdView(loadAdView);
                    }
                }
            });
        }
    }


    private BannerView.IListener mUnityBannerListener = new BannerView.Listener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // A null view is ignored, so no success is reported for it.
            if(bannerAdView == null)return;
            log("onUnityBannerLoaded 请求成功:");
            loadAdView = bannerAdView;
            notifyRequestAdSuccess();
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            log("onUnityBannerClick :");
            notifyClickAd();
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            log("onUnityBannerUnloaded :");
            // The SDK's error message is passed on as the failure reason.
            notifyRequestAdFail(errorInfo.errorMessage);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            // Leaving the application is only logged and triggers no notification.
            log("onBannerLeftApplication :");
        }

        @Override
        public void onBannerShown(BannerView bannerAdView) {
            log("onBannerShown :");
            notifyShowAd();
        }
    };
}
