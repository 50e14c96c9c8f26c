/*
 * Loads and shows a MaxAdView banner for one placement and turns its load, display, click and
 * revenue callbacks into the base adapter's notify and report calls. startRequestAd takes the
 * first id of adIdVals and builds the view and its listeners only when that id changes; otherwise
 * it reloads the existing view. onAdLoaded records the serving network, its price and its virtual
 * ids. Those values then decide sub-platform reporting, the show-time price save and how revenue
 * is reported. Revenue is handled two seconds after the SDK's revenue callback. For the ZMaticoo
 * network it also waits for a display callback, and reportJhAdvPrice joins those two paths.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.jh.bean.MaxPriceBean;

import java.util.HashMap;

import app.channel.AdIdProvider;
import app.channel.AdUtils;
import listener.AdapterCallback;
import bidding.BidPriceManager;
import manager.AdsUtils;
import manager.MaxBiddingManager;
import manager.PlatIdUtils;
import manager.ReportManager;
import config.AdEventListener;
import config.AdPlatConfig2;
import config.VirIdConfig;

public class MaxBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_ID = 760;
    public static final int ADPLAT_C2S_ID = 859;
    private MaxAdView bannerAdView;
    /**
     * Set by the first load success or failure of the current request, so later load callbacks for
     * the same request are ignored; startRequestAd resets it.
     */
    private boolean isLoadBack;
    /**
     * Banner height in pixels, computed from the adaptive banner height when the view is built and
     * reused by showBannerView.
     */
    private int mBannerHeight;
    /**
     * Placement id the current bannerAdView was built for; a different first id in adIdVals forces
     * a new view.
     */
    private String mPid;
    /**
     * Report pid resolved in onAdLoaded from the serving network and its placement; used when
     * saving the bid price and for the show report.
     */
    private String childPlacementId;
    /**
     * Virtual id config looked up for childPlacementId; may be null, in which case non-AppLovin
     * bidding reports are turned off.
     */
    private VirIdConfig mVirIds = null;


    /**
     * Revenue of the loaded ad as given by the SDK, possibly raised to the price line by
     * isErrorMetaPrice; returned by getSDKPrice.
     */
    private double ecpm = 0;
    /**
     * Network name of the last loaded ad; it keeps its old value when the SDK returns a null name.
     */
    private String mBannerLoadName = "";
    /**
     * Cleared at each request and set only for ads whose price was raised to the line or was not
     * positive.
     */
    private String adNetWorkName = "";
    /**
     * Last ad given to the revenue listener, kept so reportJhAdvPrice can report it when the
     * display callback comes after the revenue callback.
     */
    private MaxAd maxRevenueAd =null;
    private String ZMaticooNetWorkName = "ZMaticoo";

    /**
     * Extra fields for sub-platform reports, filled by setBidPlatformId or setWFPlatformId and
     * cleared on every request and on a failed load.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxBannerAdapter(ViewGroup adParentView, Context ctx, AdPlatConfig2 adPlatConfig2, AdEventListener listener, AdapterCallback extra) {
        super(adParentView, ctx, adPlatConfig2, listener, extra);
    }

    @Override
    public int getMediationType() {
        return 3;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    private void log(String msg) {
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    // 当低于最小价格 并且是 Facebook 时 使用底价
    private boolean isErrorMetaPrice(){
        double priceLine = isBidding() ? floorPrice : adPlatConfig.price;
        boolean isErrorPrice = (ecpm < priceLine && "Facebook".equalsIgnoreCase(mBannerLoadName));
        if(isErrorPrice){
            ecpm = priceLine;
        }
        return isErrorPrice;
    }

    /**
     * Max广告聚合广平台情况下上报Pid error --> ZMaticoo
     */
    private void reportAdsRevenue(MaxAd ad){
        // Clears the revenue flag first so reportJhAdvPrice cannot report the same ad again; the
        // show flag is cleared only at the end, after it has set both the price and the
        // invalid-revenue marker.
        setSdkRevenueCallback(false);

        //广告收益回传
        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
        //是否可以上报计费
        String mediationAdapterClassName = ad.getNetworkName();
        // The network name picks the platform whose price filter decides whether this revenue may
        // be billed.
        boolean canReportPrice = AdsUtils.canReportPurchase(ad.getRevenue(), AdsUtils.getAdzPlatByName(mediationAdapterClassName),
                adzConfig.priceFilterMap);
        //appLovin APPLOVIN_EXCHANGE 正常流程直接上报
        // ZMaticoo 如果sdk有回调展示再上报
        boolean isAppLovin = TextUtils.equals(mediationAdapterClassName,"AppLovin") ||
                TextUtils.equals(mediationAdapterClassName,"APPLOVIN_EXCHANGE");
        // Only AppLovin and APPLOVIN_EXCHANGE revenue goes through reportAdvPrice; other networks
        // report through BidPriceManager under the resolved report pid.
        boolean reportRevenueFlag = isAppLovin;
        // False only for a ZMaticoo ad without a display callback; its price is then sent as 0 and
        // the purchase is not marked billable.
        boolean reportShowFlag = isSdkShowCallback()|| !TextUtils.equals(ZMaticooNetWorkName,mediationAdapterClassName);


        String reportPid = ReportUtils.getReportPid(ad,adzConfig,isBidding());

        if(canReportPrice && ad.getRevenue() > 0){
            // Revenue is scaled by one million before formatting; for example, 0.0025 becomes
            // 2500.
            String adsPrice = AdUtils.formatDouble(ad.getRevenue()*1000000);
            if(!reportShowFlag){
                adsPrice = "0";
            }
            if (reportRevenueFlag)
                reportAdvPrice(adsPrice, 1);
            else {
                BidPriceManager.getInstance().reportPrice(reportPid, adsPrice, mPid);
            }
            reportUnionAdvPrice(adsPrice);
        }

        ReportManager.PurchaseReport purchaseReport = new ReportManager.PurchaseReport
                (ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, mediationAdapterClassName);
        //无效计费设置
        purchaseReport.setInvalidRevenue(!isSdkShowCallback());
        purchaseReport.setPrecisionTypeStr(ad.getRevenuePrecision());
        purchaseReport.setCreativeIdPrimary(creativeId);
        purchaseReport.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseReport.setSecond_price_max(getMaxSecondPrice());
        purchaseReport.setSecond_price_backup(getMaxSecondPriceBackUp());
        // AppLovin and exchange ads use the creative id from the review listener; other networks
        // use the one BidPriceManager holds for the report pid.
        if (reportRevenueFlag)
        {
            purchaseReport.setCreativeId(creativeId);
        }else {
            purchaseReport.setCreativeId(BidPriceManager.getInstance().getCreativeId(reportPid));
        }

        // The purchase report is always sent; the flag marks it billable only when both the price
        // filter and the show check pass.
        ReportManager.getInstance().reportMaxAppPurchase(purchaseReport,canReportPrice && reportShowFlag);
        setSdkShowCallback(false);
    }
    /**
     * 三方竞价 不上报 展示、点击、关闭 -- 单独处理
     * 如果要单独上报优先使用第三方子平台
     */
    private void setBidPlatformId(String mediationAdapterClassName) {
        // An exchange ad is tagged with the exchange platform id and the parent platform, and
        // plain AppLovin reports as itself. Any other network stops direct data reports and is
        // attributed through its virtual ids, with bidding reports only when mVirIds.bidding is 1.
        switch (mediationAdapterClassName) {
            case "APPLOVIN_EXCHANGE":
                // APPLOVIN_EXCHANGE 代表是 applovin平台 进行三方平台竞价
                canReportData = true;
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
            case "AppLovin":
                canReportData = true;
                break;
            default:
                canReportData = false;
                // With no virtual ids the sub-platform cannot be attributed, so bidding reports
                // are turned off and no extra parameters are added.
                if (mVirIds == null) {
                    canReportBidding = false;
                    return;
                }
                canReportBidding = mVirIds.bidding == 1;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
        }
    }

    /**
     * 子平台填充上报 针对不同的子平台
     */
    private void setWFPlatformId(String mediationAdapterClassName) {
        // On a waterfall load only AppLovin networks send the request report here; other networks
        // send none and have direct data reports turned off.
        switch (mediationAdapterClassName) {
            case "APPLOVIN_EXCHANGE":
                // 上报规则: AppLovin平台 正常走wf流程上报
                canReportData = true;
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                break;
            case "AppLovin":
                canReportData = true;
                reportRequestAd();
                break;
            default:
                canReportData = false;
                break;
        }
    }

    @Override
    public Integer getMaxExchangePlatId() {
        // 871 while bidding and 805 in waterfall; used as the platformId for APPLOVIN_EXCHANGE
        // ads.
        return isBidding() ? 871 : 805;
    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache  ");
        if (rootView != null && bannerAdView != null) {
            rootView.removeView(bannerAdView);
        }
        if (bannerAdView != null) {
            bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean startRequestAd() {
        // Only the first comma-separated id is used. An empty adIdVals splits to one empty string,
        // which the isEmpty check below rejects.
        String[] keys = adPlatConfig.adIdVals.split(",");
        if (keys.length < 1) {
            return false;
        }
        String placementId = keys[0];
        log("广告开始 pid : " + placementId);
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // A false InitAtRequest refuses the request outright. If the SDK is not yet initialized,
        // initialization is started and this request fails, so a later request can proceed.
        if (!AppLovinInitManager.getInstance().InitAtRequest()) {
            return false;
        }

        if (!AppLovinInitManager.getInstance().isInit()) {
            AppLovinInitManager.getInstance().initSDK(ctx, "", null);
            return false;
        }

        // Per-request state is reset before loading so values from the previous ad do not leak
        // into this request's callbacks and reports.
        setCreativeId("");

        isLoadBack = false;
        ecpm = 0;
        adNetWorkName ="";
        extraReportParameter.clear();
        // A new MaxAdView is built only for the first request or a changed placement, and the old
        // view is destroyed with its listener cleared. The listeners registered below stay on the
        // view and also serve later reloads of the same placement.
        if (bannerAdView == null || !TextUtils.equals(placementId,mPid)) {
            mPid = placementId;
            if (bannerAdView != null) {
                bannerAdView.setListener(null);
                bannerAdView.destroy();
            }
            bannerAdView = new MaxAdView(placementId, (Activity) ctx);
            bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
                @Override
                public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }
            });
            bannerAdView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(final MaxAd ad) {
                    log(" Banner onAdExpanded : ");
                }

                @Override
                public void onAdCollapsed(final MaxAd ad) {
                    log(" Banner onAdCollapsed : ");

                }

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    log(" Banner onAdLoaded : ");

                    // Later load callbacks, such as from refreshes, are ignored until the next
                    // startRequestAd resets the flag.
                    if (isLoadBack) {
                        return;
                    }
                    isLoadBack = true;
                    if (null != ad.getNetworkName()) {
                        mBannerLoadName = ad.getNetworkName();
                    }
                    log(" Banner Loaded name : " + mBannerLoadName + " pid " +ad.getNetworkPlacement());

                    // Resolves the report pid from the serving network and its placement, then the
                    // virtual ids for that pid. Both feed the platform tagging, the price message
                    // and the show report.
                    childPlacementId = MaxBiddingManager.getInstance().getMaxBiddingReportPid(mBannerLoadName,ad.getNetworkPlacement(),adzConfig,mPid,isBidding());

                    mVirIds = MaxBiddingManager.getInstance().getMaxVirIdsByUnitid(childPlacementId,mPid);
                    ecpm = ad.getRevenue();

                    // isErrorMetaPrice runs first and may raise ecpm; if it returns true the ecpm
                    // check is skipped. A raised or non-positive price records a filled-value
                    // event with the raw SDK revenue and sets the network name.
                    if(isErrorMetaPrice() || ecpm <= 0){
                        reportFilledValueEvent(mBannerLoadName,childPlacementId,ad.getRevenue());
                        adNetWorkName = mBannerLoadName;
                    }

                    MaxPriceBean maxPriceBean =null;
                    // Bidding notifies success with ecpm as the bid price and sends a union bid
                    // success report; waterfall notifies without a price.
                    if(isBidding()){
                        setBidPlatformId(mBannerLoadName);
                        maxPriceBean = getMaxPriceBean(ad,mVirIds,ad.getRevenue());
                        setMaxPriceMessage(maxPriceBean);
                        notifyRequestAdSuccess(ecpm);
                        reportUnionBidRequestSuccess(ecpm);
                    }else {
                        setWFPlatformId(mBannerLoadName);

                        maxPriceBean = getMaxPriceBean(ad,mVirIds,ad.getRevenue());
                        setMaxPriceMessage(maxPriceBean);
                        notifyRequestAdSuccess();
                    }
                    // Both branches assign maxPriceBean before this report.
                    reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    log(" Banner onAdLoadFailed code: " + error.getCode() + " msg: " + error.getMessage());
                    if (isLoadBack) {
                        return;
                    }
                    isLoadBack = true;
                    // Drops sub-platform parameters from an earlier load so the failure is
                    // reported without them.
                    extraReportParameter.clear();
                    // Waterfall sends the request report here because on success only
                    // setWFPlatformId sends it.
                    if (!isBidding())
                        reportRequestAd();
                    notifyRequestAdFail(error.getCode() + "");
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    log(" Banner onAdClicked : ");
                    notifyClickAd();
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    log(" Banner onAdDisplayed : ");
                    // Records the display so that ZMaticoo revenue can be reported.
                    // reportJhAdvPrice covers revenue that arrived earlier, and the delayed
                    // revenue task covers revenue that comes later.
                    setSdkShowCallback(true);
                    reportJhAdvPrice();
                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    log(" Banner onAdHidden : ");
                    notifyCloseAd();
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                    log(" Banner onAdDisplayFailed : ");
                    notifyShowAdError(error.getCode(),error.getMessage());
                }
            });

            bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull final MaxAd ad) {
                    log("onAdRevenuePaid " + ad);
                    // Handling is delayed 2000 ms on mHandler, so a display callback arriving
                    // within that window is already recorded when ZMaticoo revenue is checked.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSdkRevenueCallback(true);
                            maxRevenueAd = ad;

                            if(null != ad){
                                // ZMaticoo revenue is reported only after a display has been seen;
                                // otherwise maxRevenueAd and the revenue flag wait for
                                // onAdDisplayed to call reportJhAdvPrice. Revenue from other
                                // networks is reported at once.
                                if(TextUtils.equals(ad.getNetworkName(),ZMaticooNetWorkName)){
                                    // 针对zmaticoo广告回调上报
                                    // 已经走过展示回调直接回传
                                    if(isSdkShowCallback()){
                                            reportJhAdvPrice();
                                        }
                                }else {
                                    log("缓存平台非Zmaticoo 直接上报价格新事件");
                                    reportAdsRevenue(ad);
                                }
                            }
                        }
                    }, 2000);
                }
            });
            int height;

            // Portrait uses the adaptive height for the activity's width; landscape uses the
            // height for a 360 dp width, which matches the view width in showBannerView.
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = MaxAdFormat.BANNER.getAdaptiveSize(((Activity) ctx)).getHeight();
            } else {
                height = MaxAdFormat.BANNER.getAdaptiveSize(360, ctx).getHeight();
            }

            // The adaptive height is in dp, so it is converted to pixels for the layout params.
            mBannerHeight = AppLovinSdkUtils.dpToPx(ctx, height);
            bannerAdView.setExtraParameter("adaptive_banner", "true");

            // 添加亚马逊竞价
            AmazonBannerManager.getInstance().addMaxAmazonBanner(ctx, adzConfig, bannerAdView);

            bannerAdView.loadAd();
        } else {
            bannerAdView.loadAd();
        }

        // Auto-refresh is stopped after every load call, so new ads come only from a new
        // startRequestAd.
        stopBannerRefresh();
        // Bidding sends child and union bid-request reports, and waterfall sends a union request
        // report; the sub-platform request report comes later from the load callbacks.
        if(isBidding()){
            reportChildBidRequest();
            reportUnionBidRequest();
        }else {
            reportUnionRequest();
        }
        setRotaRequestTime();
        return true;
    }

    private void stopBannerRefresh() {
        if (bannerAdView != null) {

            // Pause auto-refresh immediately instead of waiting for the current refresh period to finish.
            bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");

            bannerAdView.stopAutoRefresh();
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        // Nothing is shown once the activity is gone.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Saves this impression's price, the losing price and the losing platform under
        // childPlacementId before the view is added.
        BidPriceManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerView();
            }
        });

    }

    private void showBannerView() {
        RelativeLayout.LayoutParams bannerParams;
        int orientation = ctx.getResources().getConfiguration().orientation;
        // Portrait banners fill the width; landscape banners are 360 dp wide, and both are
        // centered horizontally.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBannerHeight);
        } else {
            bannerParams = new RelativeLayout.LayoutParams(AdIdProvider.dip2px(ctx, 360), mBannerHeight);
        }
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // Google Admob and Google Ad Manager banners get an extra bottom margin from AdsUtils.
        if ("Google Admob".equalsIgnoreCase(mBannerLoadName) || "Google Ad Manager".equalsIgnoreCase(mBannerLoadName)) {
            bannerParams.bottomMargin = AdsUtils.getAdmobBannerBottomMargin();
        }
        // An Android view can have only one parent, so adding it while still attached elsewhere
        // would throw; it is removed from its old parent first.
        if (bannerAdView != null && bannerAdView.getParent() != null) {
            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
        }
        addAdView(bannerAdView, bannerParams);
        notifyShowAd();
        tryReportApiAdsShow();
    }

    private void tryReportApiAdsShow() {
        // A separate show report is sent only for sub-platforms whose real platform id is 528, and
        // only when both the child placement and the Max pid are known.
        if(mVirIds != null){
            int realPlatId = PlatIdUtils.getRealPlatId(mVirIds.platformId);
            if(realPlatId ==528){
                String placementId = childPlacementId;
                String pid = mPid;
                if(!TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(pid)){
                    log(" tryReportApiAdsShow childPlacementId "+placementId+" pid "+pid);
                    BidPriceManager.getInstance().reportShowAd(placementId,"",pid);
                }
            }
        }
    }

    /**********   数据上报   **********/
    @Override
    public void reportJhAdvPrice() {
        // Called from onAdDisplayed and from the delayed revenue task. It reports only when a
        // revenue callback is pending and the ad is ZMaticoo, and clearing the flag makes the
        // second caller do nothing.
        log("reportJhAdvPrice isSdkRevenueCallback "+isSdkRevenueCallback() +" isSdkShowCallback "+isSdkShowCallback()+" maxRevenueAd "+maxRevenueAd);
        MaxAd ad = maxRevenueAd;
        if (isSdkRevenueCallback() && ad != null) {
            setSdkRevenueCallback(false);
            if(TextUtils.equals(ad.getNetworkName(),ZMaticooNetWorkName)){
                reportAdsRevenue(ad);
            }
        }
    }
}
