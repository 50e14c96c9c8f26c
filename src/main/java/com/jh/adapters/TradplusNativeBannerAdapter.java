/*
 * Loads a TradPlus native ad and shows it as a banner, in either plain or bidding mode.
 * startRequestAd reads the app key and unit from the config, starts SDK init if needed, and
 * creates a TPNative whose listener turns load, impression, click and failure events into base
 * class notifications. In bidding mode the reported price comes from the loaded ad's ecpm.
 * startShowAd must follow a load: on the UI thread it takes the loaded ad's parts, lays them out
 * in a NativeBannerView, and has the SDK show the ad into a new container that is added as the
 * banner. onFinishClearCache destroys the native object and detaches that container.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

import config.AdEventListener;
import config.AdPlatConfig2;
import listeners.AdapterCallback;
import logging.LogUtil;
import nativeview.NativeBannerView;
import app.channel.AdUtils;

public class TradplusNativeBannerAdapter extends BaseBannerAdapter {

    public final static int ADPLAT_ID = 885;
    public final static int ADPLAT_C2S_ID = 891;
    private static final String TRADPLUS_ADX = "Adx";

    /**
     * The container that is handed both to the SDK's showAd and to addAdView. A new one is made on
     * each render success, and onFinishClearCache empties it and detaches it.
     */
    private RelativeLayout bannerLayout;
    /**
     * Created by startRequestAd. renderBannerView reads the loaded ad from it.
     */
    private TPNative tpNative;

    public TradplusNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig2 adPlatConfig2, AdEventListener adEventListener, AdapterCallback adapterCallback) {
        super(viewGroup, context, adPlatConfig2, adEventListener, adapterCallback);
    }

    private void log(String msg) {
        // The log tag shows whether this instance runs in bidding mode.
        String tag = isBidding() ? adPlatConfig.platId + "------Tradplus C2S NativeBanner " : adPlatConfig.platId + "------Tradplus NativeBanner ";
        LogUtil.LogDByDebug(tag + msg);
    }


    private void renderBannerView() {
        log(" renderBannerView");
        // Walks TPNative, then the custom native ad, then the base ad, then the ad view, and
        // returns at the first null. So a show with nothing loaded displays nothing and reports
        // nothing.
        if (tpNative == null) {
            return;
        }
        TPCustomNativeAd tpCustomNativeAd = tpNative.getNativeAd();
        log("tpNative getNativeAd " + tpCustomNativeAd);
        if (tpCustomNativeAd == null) {
            return;
        }
        TPBaseAd tpBaseAd = tpCustomNativeAd.getNativeAd();
        log("tpCustomNativeAd getNativeAd " + tpBaseAd);
        if (tpBaseAd == null) {
            return;
        }
        log("tpBaseAd getNativeAdType " + tpBaseAd.getNativeAdType());
        TPNativeAdView tpNativeAdView = tpCustomNativeAd.getNativeAdView();
        log("tpCustomNativeAd getNativeAdView " + tpNativeAdView);
        if (tpNativeAdView == null) {
            return;
        }
        // These lines only log the ad's parts for debugging and do not change the layout.
        log("getTitle " + tpNativeAdView.getTitle());
        log("getSubTitle " + tpNativeAdView.getSubTitle());
        log("getCallToAction " + tpNativeAdView.getCallToAction());
        log("getMediaView " + tpNativeAdView.getMediaView());
        log("getMainImage " + tpNativeAdView.getMainImage());
        log("getMainImageUrl " + tpNativeAdView.getMainImageUrl());
        log("getAdChoiceUrl " + tpNativeAdView.getAdChoiceUrl());
        log("getAdChoiceImage " + tpNativeAdView.getAdChoiceImage());
        log("getAdChoiceView " + tpNativeAdView.getAdChoiceView());
        log("getAspectRatio " + tpNativeAdView.getAspectRatio());


        // Empty layout passed to the builder as the native ad layout.
        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        // Every layout setting is a fixed value, including the ratio. getAspectRatio from the ad
        // view is only logged and is not used here.
        builder.setRenderType(1)//设置渲染类型
                .setNativeAdLayout(relativeLayout)
                .setMediaView(tpNativeAdView.getMediaView())
                .setTitle(tpNativeAdView.getTitle())//设置title
                .setDesc(tpNativeAdView.getSubTitle())
                .setCtaText(tpNativeAdView.getCallToAction()) //设置CTA文字
                .setMediaLayoutType(3)  //设置媒体区域的位置的类型
                .setFixType(1)
                .setRatio(1.9138756f)//设置宽高比
                .build(ctx)
                .render(new NativeBannerView.RenderListener() {
                    @Override
                    public void onRenderSuccess(NativeBannerView bannerView) {
                        log("onRenderSuccess");
                        // showAd draws into this new container, and the container is added as the
                        // banner only after showAd returns.
                        bannerLayout = new RelativeLayout(ctx);
                        // The render callback gives the SDK the built banner as the ad layout. It
                        // marks the media view as clickable and maps the banner's title,
                        // description and CTA views to the SDK's roles.
                        tpCustomNativeAd.showAd(bannerLayout, new TPNativeAdRender() {
                            @Override
                            public ViewGroup createAdLayoutView() {
                                log("createAdLayoutView");
                                // 设置媒体资源（大图等）为可点击view
                                getClickViews().add(tpNativeAdView.getMediaView());

                                // 设置广告中谁是Banner的标题
                                setTitleView(bannerView.getTitleView(), true);

                                //设置广告中谁是Banner的描述信息
                                setSubTitleView(bannerView.getDescView(), true);

                                //设置广告中谁是Banner的CTA按钮
                                setCallToActionView(bannerView.getCallToActionView(), true);

                                return bannerView;
                            }
                        }, "");
                        log("addAdView");
                        // The banner is added to the host only after a successful render.
                        addAdView(bannerLayout);
                    }

                    @Override
                    public void onRenderFail(String s) {
                        notifyShowAdError(0, s);
                    }
                });

    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The SDK object is destroyed first. Then the container is emptied and removed from its
        // parent, so no stale banner stays on screen.
        if (tpNative != null) {
            //用完记得销毁资源
            tpNative.onDestroy();
        }
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
            if (bannerLayout.getParent() != null) {
                ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            }
        }
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // For "key,unit,..." the app key is "key" and the unit is "unit", and extra entries are
        // ignored. Fewer than two entries, or an empty entry, returns false.
        String[] app_unitids = adPlatConfig.adIdVals.split(",");
        if (app_unitids.length < 2) {
            return false;
        }

        String appkey = app_unitids[0];
        String unitid = app_unitids[1];
        log("appkey : " + appkey);
        log("pid : " + unitid);

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(unitid) ||
                ctx == null || ((Activity) ctx).isFinishing()
        ) {
            return false;
        }
        // If the SDK is not ready, this starts init with the app key and fails the request. A
        // later request can load once init is done.
        if (!TradplusSdkManager.getInstance().isInit()) {
            TradplusSdkManager.getInstance().initSDK(ctx, appkey, null);
            return false;
        }
        log("start load");
        // A new native object is made per request. ctx must be an Activity for this cast.
        tpNative = new TPNative((Activity) ctx, unitid);
        tpNative.setAdListener(new NativeAdListener() {
            @Override
            public void onAdImpression(final TPAdInfo tpImpressionInfo) {
                log(" onAdImpression ");
                // The impression callback, not startShowAd, is what reports the ad as shown.
                notifyShowAd();
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdClosed) {
                log(" onAdClosed ");

            }

            @Override
            public void onAdClicked(final TPAdInfo tpImpressionInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
                log(" onAdVideoStart ");
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                log(" onAdVideoEnd ");
            }


            @Override
            public void onAdLoaded(TPAdInfo tpImpressionInfo, TPBaseAd tpBaseAd) {
                // A load with no ad info is treated as a failure.
                if (tpImpressionInfo == null) {
                    notifyRequestAdFail("");
                    return;
                }
                log(" onAdLoaded adSourceName " + tpImpressionInfo.adSourceName + " adSourceId " + tpImpressionInfo.adSourceId + " ecpm " + tpImpressionInfo.ecpm + " isBiddingNetwork " + tpImpressionInfo.isBiddingNetwork + " networkType " + tpImpressionInfo.networkType);
                // In bidding mode the price comes from ecpm, which is converted with a default of
                // 0. For example, 2500 per thousand becomes 2.5 per impression. A zero, negative
                // or unparsable ecpm fails the request.
                if (isBidding()) {
                    double ecpm = AdUtils.toDouble(tpImpressionInfo.ecpm, 0);
                    if (ecpm > 0) {
                        notifyRequestAdSuccess(ecpm / 1000);
                    } else {
                        notifyRequestAdFail("");
                    }
                } else {
                    // In plain mode success is reported without a price.
                    notifyRequestAdSuccess();
                }

            }

            @Override
            public void onAdLoadFailed(final TPAdError error) {
                String tips = " onAdLoadFailed 请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMsg();
                log(tips);
                notifyRequestAdFail(tips);
            }

            @Override
            public void onAdShowFailed(final TPAdError error, final TPAdInfo tpImpressionInfo) {
                log(" onAdShowFailed " + error.getErrorMsg());
                notifyShowAdError(error.getErrorCode(), error.getErrorMsg());
            }
        });

        // The load runs asynchronously. Returning true only means it started, and the result
        // arrives in onAdLoaded or onAdLoadFailed.
        tpNative.loadAd();

        return true;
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
                renderBannerView();
            }
        });
    }
}
