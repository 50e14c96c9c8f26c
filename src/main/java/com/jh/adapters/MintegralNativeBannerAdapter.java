/*
 * Requests one native ad from the Mintegral SDK and renders it as a banner in a NativeBannerView.
 * startRequestAd clears the load and show flags, checks the three comma-separated ids and the SDK
 * state, then loadBannerAd creates a fresh MBNativeHandler on the UI thread. onAdLoaded validates
 * the first campaign and builds the view from its title, description, call-to-action and AdChoice
 * view. Only a successful render sets isloaded and signals success. startShowAd binds the campaign
 * to the view and adds it centred, and onFinishClearCache releases the handler only after an
 * impression has been logged.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import common.LogUtil;
import config.AdPlatConfig2;
import config.AdzConfig2;
import listeners.AdapterListener;
import view.NativeBannerView;

import java.util.List;
import java.util.Map;

public class MintegralNativeBannerAdapter extends BaseAdapter {
    public static final int ADPLAT_ID = 821;
    private static final String TAG = "------Mintegral Native Banner ";

    /**
     * Positions of each value in the comma-separated adIdVals; ONLINE_CONFIG_SIZE is the fewest
     * values accepted.
     */
    private static final int ONLINE_CONFIG_APPID = 0; //应用appid
    private static final int ONLINE_CONFIG_APPKEY = 1; //appkey
    private static final int ONLINE_CONFIG_UNITID = 2; //unitid
    private static final int ONLINE_CONFIG_SIZE = 3;

    private MBNativeHandler mMBNativeHandler;
    /**
     * Set only when rendering succeeds and cleared at the start of every request; isLoaded()
     * returns it.
     */
    private boolean isloaded = false;
    /**
     * Set when an impression is logged; until then onFinishClearCache does nothing.
     */
    private boolean isShowed = false;
    private Campaign campaign;
    private NativeBannerView mNativeBannerView;

    public MintegralNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig2 adPlatConfig,
                                        AdzConfig2 adzConfig, AdapterListener adsListener) {
        super(viewGroup,context,adPlatConfig, adzConfig,adsListener);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Both flags are cleared before validation, so a request that is rejected still leaves the
        // adapter reporting not loaded.
        isloaded = false;
        isShowed = false;
        String[] ids = adPlatConfig.adIdVals.split(",");
        // Fewer than three values, e.g. "a,b", fail the request; appKey is read but only appId and
        // unitId are checked for emptiness.
        if(ids.length < ONLINE_CONFIG_SIZE){
            return  false;
        }
        String appId = ids[0];
        String appKey = ids[1];
        String unitId = ids[2];
        log(" unitid: " +unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!MintegralSdkManager.getInstance().isInit()) {
            // The whole adIdVals string is passed to the manager, and false is returned so this
            // attempt loads nothing.
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            return false;
        }
        loadBannerAd(unitId);
        return true;
    }

    private void loadBannerAd(final String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                // Asking for one creative matches onAdLoaded, which uses only the first campaign.
                properties.put("ad_num", 1);//请求1条素材
                properties.put("videoSupport", true);
                // Any earlier handler is released and its listener cleared before it is replaced,
                // so the old handler's callbacks no longer reach mNativeAdListener.
                if (mMBNativeHandler != null) {
                    mMBNativeHandler.release();
                    mMBNativeHandler.setAdListener(null);
                }
                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });

    }

    @Override
    public void startShowAd() {
        // 展示
        if (mMBNativeHandler != null  && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView, campaign);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }

    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> campaigns, int i) {
            log( "onAdLoaded");
            // Results that arrive after a timeout, or after the Activity has finished, are dropped
            // without any notification.
            if (isTimeOut ||  ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if(campaigns == null || campaigns.isEmpty()){
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            campaign = campaigns.get(0);
            // A campaign with no app name or no image URL fails the request, since the view is
            // built from that title and media URL.
            if(campaign == null || TextUtils.isEmpty(campaign.getAppName())){
                log("素材加载错误");
                notifyRequestAdFail("素材加载错误");
                return;
            }
            if(TextUtils.isEmpty(campaign.getImageUrl())){
                notifyRequestAdFail("url is null");
                return;
            }
            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            String cta_txt = campaign.getAdCall();
            // A missing call-to-action text falls back to a fixed English label.
            if(campaign.getAdCall()== null){
                cta_txt = "look over now";
            }

            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
            mbAdChoice.setCampaign(campaign);

            if (isTimeOut ||  ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(title)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(desc)
                    .setCtaText(cta_txt)
                    .setAdOptionsView(mbAdChoice)
                    .setBannerType(adzConfig.bannerType)
                    .build(ctx);

            // Success is signalled only after rendering completes; onRenderFail reports a failure
            // and leaves isloaded false.
            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView view) {
                    log( "onRenderSuccess");
                    notifyRequestAdSuccess();
                    isloaded = true;
                }

                @Override
                public void onRenderFail(String message) {
                    log( "onRenderFail: "+message);
                    notifyRequestAdFail("onRenderFail");
                }
            });
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: "+message);
            if (isTimeOut ||  ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail("onAdLoadError");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log( "onAdClick");
            notifyClickAd();
            // After a click the banner view is collapsed through its collasp method.
            if(mNativeBannerView != null){
                mNativeBannerView.collasp();
            }
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The impression marks the ad as shown, which is what allows onFinishClearCache to
            // release it.
            notifyShowAd();
            isShowed = true;
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }
    };


    @Override
    public void onFinishClearCache() {
        // A loaded but unseen handler is kept. On release, isShowed is cleared before the close is
        // reported, so a repeated call returns early and the close is reported only once per
        // impression.
        if(mMBNativeHandler == null || !isShowed){
            return;
        }
        mMBNativeHandler.release();
        mMBNativeHandler.setAdListener(null);
        mMBNativeHandler = null;
        isShowed = false;
        notifyCloseAd();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void log(String content) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + content);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (null != mNativeBannerView) {
            mNativeBannerView.setTimeOut();
        }
    }
}
