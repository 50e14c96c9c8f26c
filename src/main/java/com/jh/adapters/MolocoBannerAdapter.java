/*
 * Loads and shows a Moloco banner. startRequestAd needs adIdVals in the form "appKey,placementId"
 * and an initialized SDK; it creates the banner asynchronously and loads it with one
 * MolocoBannerListener, which also receives show events. Load, click and show outcomes go to the
 * base notify methods, and startShowAd attaches the banner through addAdView on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.moloco.sdk.adapter.AdLoadExtensionsKt;
import com.moloco.sdk.adapter.mediation.MediationType;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import config.AdEventListener;
import config.AdPlatConfig;
import listener.AdapterCallback;
import utils.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_ID = 283;
    private static final String TAG = "------Moloco Banner ";
    private Banner adView;

    public MolocoBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig cfg, AdEventListener listener, AdapterCallback adapterCallback) {
        super(viewGroup, context, cfg, listener, adapterCallback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // Runs only when both views exist; the banner is detached before it is destroyed.
        if (adView != null && rootView != null) {
            rootView.removeView(adView);
            adView.destroy();
        }
    }

    @Override
    public boolean startRequestAd() {
        // ctx must be an Activity; any other Context fails the cast.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        log("startRequestAd ");
        String adKeys = adPlatConfig.adIdVals;
        String[] keys = adKeys.split(",");
        // split drops trailing empty entries, so "key," gives one entry and is rejected here,
        // while ",pid" passes and is rejected by the isEmpty check.
        if (keys.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String adAppKey = keys[0];
        String adPlacementId = keys[1];

        if (TextUtils.isEmpty(adAppKey) || TextUtils.isEmpty(adPlacementId)) {
            return false;
        }

        // If the SDK is not ready, init starts with the app key and this request returns false; a
        // later request goes ahead once isInit reports true.
        if (!MolocoInitManager.getInstance().isInit()) {
            MolocoInitManager.getInstance().initSDK(ctx, adAppKey, null);
            return false;
        }
        Moloco.createBanner(adPlacementId, null, new Function2<Banner, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(Banner banner, MolocoAdError.AdCreateError adCreateError) {
                // A null banner fails the request with an empty message; the create error is not
                // inspected.
                if(banner == null){
                    log("createBanner null");
                    notifyRequestAdFail("");
                }else{
                    adView = banner;
                    MolocoBannerListener mListener = new MolocoBannerListener();
                    AdLoadExtensionsKt.loadAd(
                            adView, ((Activity) ctx), AdFormatType.BANNER, adPlacementId,
                            "", "MOLOCO_SDK_ADMOB", "22.6.0",
                            mListener, MediationType.CUSTOM_ADMOB, ""
                    );

                    // The same listener object handles both load and show callbacks.
                    adView.setAdShowListener(mListener);
                }
                return Unit.INSTANCE;
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    // Detached from any earlier parent first, since a view can have only one
                    // parent.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    addAdView(adView);
                }
            }
        });
    }

    private class MolocoBannerListener implements AdLoad.Listener, BannerAdShowListener {
        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdLoadFailed " + molocoAdError.getErrorType() + " msg: " + molocoAdError.getDescription());
            notifyRequestAdFail("");
        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess ");
            notifyShowAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            // Hidden events are only logged, not forwarded.
            log("onAdHidden ");
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed ");
            // Show failures pass the SDK's error code and description up.
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }
    }
}
