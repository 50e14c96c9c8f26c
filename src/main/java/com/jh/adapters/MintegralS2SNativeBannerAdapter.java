/*
 * Runs a server-to-server bid for a Mintegral native ad and renders the winning creative as a
 * native banner. preLoadBid parses adIdVals, starts the SDK if needed and returns a bid request
 * that carries the buyer token. onBidResult keeps the returned payload and price, and
 * startRequestAd later hands that payload to a fresh MBBidNativeHandler through bidLoad on the UI
 * thread. The shared mNativeAdListener takes the first campaign, builds a NativeBannerView and
 * marks the adapter loaded once rendering succeeds; startShowAd then registers that view with the
 * handler and adds it. isShowed, set on impression, decides whether onFinishClearCache releases
 * the handler.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bid.BidRequest;
import bid.BidResult;
import common.LogUtil;
import config.AdEventListener;
import config.AdPlatConfig2;
import listener.NativeBannerListener;
import app.channel.AdUtils;
import view.NativeBannerView;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeBannerAdapter extends BaseAdapter {
    public static final int ADPLAT_S2S_ID = 136;//自定义平台ID

    //bider结果
    private BidResult resultBidder;
    //渲染后的原生横幅视图
    private NativeBannerView mNativeBannerView;

    /**
     * First campaign from the last successful load; startShowAd passes it to registerView together
     * with the handler and the rendered view.
     */
    private Campaign campaign;

    private String mAppid;
    private String mUnitid;
    /**
     * Bid payload saved by onBidResult; startRequestAd issues bidLoad only when it is non-empty.
     */
    private String mPayload;
    /**
     * Handler for the current load; startRequestAd replaces it and releases the previous one, and
     * onFinishClearCache releases it after an impression.
     */
    private MBBidNativeHandler mMBNativeHandler;

    public MintegralS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig2 adPlatConfig, AdEventListener adEventListener, NativeBannerListener platConfig) {
        super(viewGroup,  context,  adPlatConfig,  adEventListener,  platConfig);
    }

    private void log(String msg) {
        String log = adPlatConfig.platId + "------Mintegral S2S Native Banner ";
        LogUtil.LogDByDebug(log + msg);
    }

    /**
     * 判断是否缓存成功，缓存成功返回true，反之false.
     */
    private boolean isloaded = false;

    @Override
    public boolean isLoaded() {
        // isloaded is set true only in onRenderSuccess and reset by preLoadBid, so a campaign that
        // loaded but failed to render still reads as not loaded.
        return isloaded;
    }
    /**
     * 广告bidder回调
     */
    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // The payload must be stored before startRequestAd runs, because bidLoad is skipped while
        // mPayload is empty.
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }

    /**
     * 广告清理缓存回调
     */
    @Override
    public void onFinishClearCache() {
        // Only an ad whose impression was logged is released here; a loaded but unshown handler is
        // kept as it is.
        if (mMBNativeHandler != null && isShowed) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }
    }
    /**
     * 广告预请求回调
     */
    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // Both flags are cleared first, so a new bid round starts from not loaded and not shown
        // even when it returns null below.
        isloaded = false;
        isShowed = false;
        // adIdVals holds comma-separated values: index 0 is the app id and index 2 the unit id.
        // String.split drops trailing empty strings, so "a,b," gives two parts and returns null,
        // while "a,,c" passes with an empty middle part.
        String Strings[] = adPlatConfig.adIdVals.split(",");
        if (Strings.length < 3) {
            return null;
        }
        mAppid = Strings[0];
        mUnitid = Strings[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return null;
        }

        // When the SDK is not ready, initialisation is started and this round returns no request;
        // a later preLoadBid call after init builds one.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            return null;
        }
        // The buyer uid from the SDK's BidManager is sent as the request token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+buyerid);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                //AdUtils 为工具类
                .setPlatId(AdUtils.formatValue(15))
                .setAdzTag(AdUtils.formatValue(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_16.5.91")
                //枚举值 广告枚举对象，可通过 adzConfig 拿到
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double secondPrice, final String adnId, final Map<String, Object> extra) {
        super.receiveBidResult(isWinner, secondPrice, adnId, extra);
        // Win and loss URLs come from the bid result, so nothing is reported until onBidResult has
        // run.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWinner, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, adnId);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (mNativeBannerView != null) {
            // The timeout can only be passed on to a view that onAdLoaded has already built;
            // before that, nothing is forwarded.
            mNativeBannerView.setTimeOut();
        }
    }
    /**
     * 广告请求回调
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String Strings[] = adPlatConfig.adIdVals.split(",");
        if (Strings.length < 3) {
            return false;
        }
        String appId = Strings[0];
        String appKey = Strings[1];
        final String unitid = Strings[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Handler setup runs on the UI thread. The properties ask for one ad with video
                // allowed, which is why onAdLoaded reads only index 0 of the list.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("" /*your placementid*/, unitid /* your unitid*/);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                // The previous handler is released and detached from the listener first, so it no
                // longer reports into this adapter.
                if (mMBNativeHandler != null) {
                    mMBNativeHandler.bidRelease();
                    mMBNativeHandler.setAdListener(null);
                }
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);

                // Without a payload from onBidResult the handler is created but no load is issued,
                // and true is still returned below.
                if(mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Showing needs the handler, the rendered view and the campaign together; if any is
        // missing, nothing is added.
        if(mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView,campaign);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ~0 evaluates to -1, the value RelativeLayout reads as true for a rule, so the banner
            // is centred in its parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, ~0);

            addAdView(mNativeBannerView,layoutParams);
        }
    }
    /**
     * Set when an impression is logged and cleared on release or on a new bid round;
     * onFinishClearCache checks it before tearing the handler down.
     */
    private boolean isShowed = false;
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // Results that arrive after the timeout are ignored without any notify call.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            campaign = list.get(0);
            // A campaign with no app name or no image URL counts as failed, because the banner's
            // title and media come from these fields.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail("url is null");
                return;
            }

            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            String ctaText = campaign.getAdCall();
            // When the campaign has no call-to-action text, a fixed English label is used.
            if (campaign.getAdCall() == null) {
                ctaText = "look over now";
            } else {
                ctaText = campaign.getAdCall();
            }
            MBAdChoice mAdChoice = new MBAdChoice(ctx);// 广告角标
            mAdChoice.setCampaign(campaign);
            // Timeout and activity state are checked again just before the view is built, since
            // they may have changed after the first check.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            NativeBannerView bannerView = new NativeBannerView.Builder().setRenderType(0).setNativeAdLayout(
                            new RelativeLayout(ctx))
                    .setTitle(title)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(desc)
                    .setCtaText(ctaText)
                    .setAdOptionsView(mAdChoice)
                    .setBannerType(adzConfig.bannerType)
                    .build(ctx);
            mNativeBannerView = bannerView;
            // Success is reported only after rendering, and isloaded becomes true right after
            // notifyRequestAdSuccess; a render failure reports a request failure instead.
            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderFail(String s) {
                    log("onRenderFail: "+s);
                    notifyRequestAdFail("onRenderFail");
                }

                @Override
                public void onRenderSuccess(NativeBannerView bannerView) {
                    log("onRenderSuccess");
                    notifyRequestAdSuccess();
                    isloaded = true;
                }
            });
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: "+message);
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            // The impression notifies the show and sets isShowed, which lets onFinishClearCache
            // release the handler.
            notifyShowAd();
            isShowed = true;
        }
    };
}
