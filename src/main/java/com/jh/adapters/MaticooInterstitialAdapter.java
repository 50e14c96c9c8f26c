/*
 * Adapts one Maticoo interstitial placement to the shared interstitial adapter contract.
 * startRequestAd reads the app id and placement id from the configured id string. It then
 * initialises the SDK through MaticooSdkManager, and only a successful init registers the listener
 * and loads the placement. The shared listener turns load, display, click and close events into
 * the base class notify calls. Every static InterstitialAd call is keyed by mPid, so isLoaded,
 * startShowAd and onFinishClearCache rely on startRequestAd having set it first.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import config.AdEventListener;
import config.AdzConfig;
import listener.AdPlatConfig;
import utils.LogUtil;

import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;

public class MaticooInterstitialAdapter extends InterstitialAdapterBase {
    private static final String TAG = "------ZMaticoo Interstitial ";
    // 渠道ID
    public static final int ADPLAT_ID = 258;

    /**
     * Placement id taken from the second comma-separated config field; it is the key for every
     * static InterstitialAd call here.
     */
    private String mPid;

    /**
     * Stops a display failure from being reported twice for one load; loadInter clears it and
     * onAdDisplayFailed sets it.
     */
    private boolean isReportShowError = false;

    public MaticooInterstitialAdapter(Context ctx, AdzConfig adzConfig, AdEventListener adListener, AdPlatConfig adPlatConfig) {
        super(ctx, adzConfig, adListener, adPlatConfig);
    }

    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(mPid);
    }

    @Override
    public boolean startRequestAd() {
        // The cast requires the context to be an Activity; a finishing Activity cannot host the
        // ad, so the request is refused.
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        String idString = adPlatConfig.adIdVals;
        // Needs at least "app,placement", for example "a1,p9" gives app "a1" and placement "p9";
        // any extra fields are ignored.
        String[] splits = idString.split(",");
        if (splits.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String app = splits[0];
        mPid = splits[1];

        // Loading waits for init success; the init failure callback does nothing, and the method
        // returns true either way.
        MaticooSdkManager.getInstance().initSDK(ctx, app, new SdkInitManager.InitCallback2() {
            @Override
            public void onInitSucceed(Object data) {
                loadInter();
            }

            @Override
            public void onInitFail(Object data) {

            }
        });

        return true;
    }

    private void loadInter() {
        // The listener is attached before loadAd so the load result callback reaches this adapter.
        InterstitialAd.setAdListener(mPid, mInterstitialAdListener);
        InterstitialAd.loadAd(mPid);
        // Reset for each load so a display failure of the new ad can be reported again.
        isReportShowError = false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()) {
                    InterstitialAd.showAd(mPid);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK ad for this placement; the listener stays for the next load.
        InterstitialAd.destroy(mPid);
    }


    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(String placementId) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
            // Stays empty when the SDK passes no error object.
            String errorMessage = "";
            if (error != null) {
                errorMessage = "errcode: " + error.getCode()
                        + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + errorMessage);
            notifyRequestAdFail(errorMessage);
        }

        @Override
        public void onAdDisplayed(String placementId) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(String placementId, com.maticoo.sdk.ad.utils.error.Error error) {
            String errorMessage = "";
            if (error != null) {
                errorMessage = "errcode: " + error.getCode()
                        + " errMsg: " + error.getMessage();
            }

            log("onAdDisplayFailed " + errorMessage);

            // Only the first display failure after a load reaches the base class, as an error with
            // code 0 followed by a close that ends the show flow.
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;

            notifyShowAdError(0, errorMessage);
            notifyCloseAd();
        }

        @Override
        public void onAdClosed(String placementId) {
            log("onAdClosed ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(String placementId) {
            log("onAdClicked ");
            notifyClickAd();
        }
    };

    /**
     * Every line is prefixed with the platform id and tag and goes only through the debug logger.
     */
    private void log(String msg) {
        String logPrefix = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(logPrefix + msg);
    }
}
