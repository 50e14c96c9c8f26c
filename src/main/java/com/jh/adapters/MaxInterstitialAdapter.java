/*
 * Adapts an AppLovin MAX interstitial to the shared interstitial adapter base. startRequestAd
 * reads the unit id from the first comma-separated entry of adIdVals and waits for SDK init. It
 * then either reuses a loaded instance parked in MaxAdsCache or builds and loads a new one. MAX
 * callbacks flow through maxAdListener to the base notify methods; load results are processed 500
 * ms later and revenue reports 2 s later, both on the main looper. After a load, the winning
 * network decides what goes into extraReportParameter and whether data or bidding reports are
 * enabled. If a C2S request times out while still loading, requestC2STimeOut parks the instance in
 * MaxAdsCache for a later request with the same key.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import bidding.BidPriceManager;
import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.jh.bean.MaxPriceBean;
import app.channel.AdUtils;
import config.AdEventListener;
import config.AdzConfig;
import config.VirIdConfig;
import listener.InterstitialCallback;
import utils.AdsUtils;
import utils.MaxBiddingManager;
import utils.ReportManager;
import utils.ReportManager.PurchaseReport;

import java.util.HashMap;

public class MaxInterstitialAdapter extends InterstitialAdapterBase {
    private String mPid;
    public static final int ADPLAT_C2S_ID = 859;
    /**
     * Either created by loadAd or taken from MaxAdsCache in startRequestAd; onFinishClearCache
     * drops it unless the request timed out.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Set by requestC2STimeOut to the parked holder when no creative id was known yet; the review
     * listener in loadAd forwards later ids to it.
     */
    private MaxAdReviewListener maxCreativeIdListener;
    private boolean isCacheInstance;
    /**
     * Becomes true once loadAd runs; requestC2STimeOut only parks an instance when it is set.
     */
    private boolean isStartLoad;
    /**
     * Filled 500 ms after a load from the network name and placement, and used as the key when
     * startShowAd saves bid prices.
     */
    private String childPlacementId; // 三方id
    /**
     * Looked up by childPlacementId after each load; when it is null, setBidPlatformId turns
     * bidding reports off for non-AppLovin networks.
     */
    private VirIdConfig mVirIds = null;
    /**
     * Rebuilt per request: startRequestAd clears it, setBidPlatformId fills it, and
     * getExtraReportParameter returns this same map.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    /**
     * 广告展现收益全局事件
     */
    public MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            log("onAdRevenuePaid " + maxAd);
            if (maxAd != null) {
                double singleShowPrice = maxAd.getRevenue();
                log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
                // Every impression's revenue is passed to AdsManager for the slot type before any
                // price filtering.
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());

                boolean isExchange = false; // AppLovin 或 APPLOVIN_EXCHANGE 出价
                String networkName = maxAd.getNetworkName();
                // Only these two names count as the exchange; any other network is third-party,
                // and its price goes through BidPriceManager.
                if (TextUtils.equals(networkName, "AppLovin") || TextUtils.equals(networkName, "APPLOVIN_EXCHANGE")) {
                    isExchange = true;
                }
                // 平台收益上报是否可用
                boolean canReport = AdsUtils.canReportPurchase(maxAd.getRevenue(),
                        AdsUtils.getAdzPlatByName(networkName), adzConfig.priceFilterMap);

                // recordPid is used for the third-party price report and again in reportMaxValue
                // to look up that network's creative id.
                String recordPid = MaxReportUtils.getReportPid(maxAd, adzConfig, isBidding());
                // A price report needs both the filter check and positive revenue; the revenue
                // report below is sent either way, with canReport passed along.
                if (canReport && maxAd.getRevenue() > 0) {// 购买上报
                    // Revenue is scaled by one million before formatting, e.g. 0.0025 becomes
                    // 2500.0.
                    String adPrice = AdUtils.formatPrice(maxAd.getRevenue() * 1000 * 1000);
                    if (isExchange) { // 由当前平台上报价格
                        reportAdvPrice(adPrice, 1);
                    } else { // 三方出价，由 BidPriceManager 上报价格
                        BidPriceManager.getInstance().reportPrice(recordPid, adPrice, mPid);
                    }
                    reportUnionAdvPrice(adPrice); // 聚合上报价格
                }
                // 收益上报
                PurchaseReport adsRevenueBean = new PurchaseReport(maxAd.getRevenue(),
                        adPlatConfig.platId, getNewEventAdzCode(), networkName, isIntToVideo() ? 1 : -1);
                adsRevenueBean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                reportMaxValue(adsRevenueBean, isExchange, recordPid, canReport);
            }
        }
    };

    private void reportMaxValue(PurchaseReport adsRevenueBean, boolean isExchange,
                                String recordPid, boolean canReportPrice) {
        // The fields are read when the runnable runs, 2 s later, so a creative id or second price
        // set during the wait is included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adsRevenueBean.setCreativeIdPrimary(creativeId); // 设置聚合的数据
                adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                adsRevenueBean.setSecond_price_max(getMaxSecondPrice()); // 次价
                adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());

                if (isExchange) {
                    adsRevenueBean.setCreativeId(creativeId);
                } else {
                    // Third-party winners take their creative id from BidPriceManager under
                    // recordPid, not from this adapter's field.
                    String creativeId = BidPriceManager.getInstance().getCreativeId(recordPid);
                    adsRevenueBean.setCreativeId(creativeId);
                }
                ReportManager.getInstance().reportMaxAppPurchase(adsRevenueBean, canReportPrice);
            }
        }, 2000);
    }

    /**
     * 广告展现变化全局事件
     */
    public MaxAdListener maxAdListener = new MaxAdListener() {

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log(" onAdLoaded ");
            // The work is deferred by 500 ms inside notifyAdLoad.
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            log(" onAdLoadFailed : " + maxError.getMessage());
            // Only the error message is passed up; the MAX error code is dropped here.
            notifyRequestAdFail(maxError.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log(" onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log(" onAdHidden ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            log(" onAdDisplayFailed :" + maxError.getMessage());
            notifyShowAdError(maxError.getCode(), maxError.getMessage());
        }
    };

    public MaxInterstitialAdapter(Context context, AdzConfig config, AdEventListener listener, InterstitialCallback callback) {
        super(context, config, listener, callback);
    }

    /**
     * Revenue of the loaded ad; loadAd resets it to 0, and isErrorMetaPrice raises it to
     * floorPrice for low Facebook bids.
     */
    private double ecpm = 0d;

    @Override
    public String getAdNetworkName() {
        // Stays "" unless a load hit the Facebook floor case or had non-positive revenue.
        return adNetWorkName;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        // A null instance, whether never loaded or cleared, counts as not loaded.
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    /**
     * 缓存中存在尚未加载完成的 c2s 实例时返回 true
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        // Builds the same key as requestC2STimeOut and startRequestAd. An adIdVals of only commas,
        // such as ",", splits to an empty array and returns false; "" splits to one empty entry,
        // which the isEmpty check catches.
        String[] keys = adPlatConfig.adIdVals.split(",");
        if (keys.length < 1) {
            return false;
        }
        String sdkKey = keys[0];
        if (TextUtils.isEmpty(sdkKey)) {
            return false;
        }
        String key = sdkKey + "_" + getPlatAdzCodeAdzTypeKey();
        MaxAdsHolder maxAdsHolder = MaxAdsCache.getMaxAds(key);
        if (maxAdsHolder == null) {
            return false;
        }
        // True only when a holder exists but has not finished loading.
        return !maxAdsHolder.isLoadAds();

    }

    @Override
    public int getMediationType() {
        return 3;
    }

    /**
     * 收到 loaded 回调时处理流程
     */
    private void notifyAdLoad(MaxAd maxAd){
        // A null ad, possible for a cached holder's ad info, skips all load handling, so neither
        // success nor failure is notified.
        if(maxAd == null){
            return;
        }
        // 延迟 500ms 后处理加载结果
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String adapterName = "";
                if (maxAd.getNetworkName() != null) {
                    adapterName = maxAd.getNetworkName();
                }
                log(" Inter Loaded name : " + adapterName + " pid " + maxAd.getNetworkPlacement());
                childPlacementId = MaxBiddingManager.getInstance().
                        getMaxBiddingReportPid(adapterName, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                mVirIds = MaxBiddingManager.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                // 获取当前显示广告的ecpm
                ecpm = maxAd.getRevenue();
                // Facebook 低于底价时按底价处理；价格异常或不大于 0 时上报填充价值事件
                if (isErrorMetaPrice(adapterName) || ecpm <= 0) {
                    // The raw revenue is reported, not the adjusted ecpm: with floorPrice 0.5 and
                    // a Facebook revenue of 0.3, ecpm becomes 0.5 and 0.3 is reported.
                    // isErrorMetaPrice runs first, so it can raise ecpm before the <= 0 check.
                    reportFilledValueEvent(adapterName, childPlacementId, maxAd.getRevenue());
                    adNetWorkName = adapterName;
                }
                // Runs before notifyRequestAdSuccess, so the report flags and parameters for this
                // network are set by the time success is notified.
                setBidPlatformId(adapterName);
                notifyRequestAdSuccess(ecpm);

                reportUnionBidRequestSuccess(ecpm);

                // Built from the raw revenue and the plat ids derived from mVirIds; the second
                // prices it yields are read later in reportMaxValue.
                MaxPriceBean maxPriceBean = AdsUtils.getInstance().getMaxPriceBean(maxAd, adzConfig,
                        isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(),
                        maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);

            }
        }, 500);
    }

    /**
     * 上报填充价值事件时记录的广告网络名称
     */
    private String adNetWorkName = "";

    /**
     * 设置出价平台相关的ID
     *
     * @param adapterName 投放的三方平台
     */
    private void setBidPlatformId(String adapterName) {
        // adapterName is never null here because notifyAdLoad defaults it to "", and a switch on a
        // null String would throw.
        switch (adapterName) {
            case "AppLovin": {
                // A direct AppLovin win adds no extra parameters and only enables data reporting.
                canReportData = true;
            }
            break;
            case "APPLOVIN_EXCHANGE": {
                // 设置并行竞价时数据上报的数据
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                canReportData = true;
            }
            break;
            default: {
                canReportData = false;
                // Without virtual ids, bidding reports are off and no extra parameters are added.
                if (mVirIds == null) {
                    canReportBidding = false;
                    return;
                }
                if(mVirIds.bidding == 1){
                    canReportBidding = true;
                }else{
                    canReportBidding = false;
                }
                // 设置非并行竞价时，上报的信息
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 871;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null) {
            // On timeout the instance keeps its listener, since requestC2STimeOut may have handed
            // it to MaxAdsCache for a later request.
            if(!isTimeOut){
                interstitialAd.setListener(null);
                interstitialAd = null;
            }
        }
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        // Nothing is parked if init never reached loadAd; the holder keeps the rota request time
        // so the adapter that reuses it can restore it.
        if(isStartLoad) {
            if (interstitialAd != null) {
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxAdsHolder holder = new MaxAdsHolder(key, interstitialAd);
                holder.setStartRotaRequestTime(getStartRotaRequestTime());
                // With no creative id yet, the holder becomes the forward target of the review
                // listener set in loadAd.
                if(!TextUtils.isEmpty(creativeId)){
                    holder.setCreativeId(creativeId);
                }else{
                    maxCreativeIdListener = holder;
                }

                MaxAdsCache.putMaxAds(key, holder);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        // Cleared because setBidPlatformId only adds keys; otherwise ids from an earlier network,
        // such as adzPlat, would carry over.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        String adKeys = adPlatConfig.adIdVals;
        String[] keys = adKeys.split(",");
        if (keys.length < 1) {
            return false;
        }
        mPid = keys[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx must be an Activity; the cast fails for any other Context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if(!AppLovinInitManager.getInstance().InitAtRequest()){
            return false;
        }

        AppLovinInitManager.getInstance().initSDK(ctx, "", new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("onInitSucceed");
                // Init can finish after the activity closed or the request timed out; either case
                // abandons the request.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxAdsHolder maxAdsHolder = MaxAdsCache.getMaxAds(key);
                if (maxAdsHolder == null) {
                    loadAd();
                } else {
                    if (maxAdsHolder.isLoadAds() && maxAdsHolder.getInterstitialAd() != null) {
                        log("存在缓存，直接使用");
                        isCacheInstance = true;
                        // Removed before use so no other adapter takes the same instance; the
                        // listeners are then rebound to this adapter.
                        MaxAdsCache.removeMaxAds(key);
                        setStartRotaRequestTime(maxAdsHolder.getStartRotaRequestTime());
                        interstitialAd = maxAdsHolder.getInterstitialAd();
                        interstitialAd.setListener(maxAdListener);
                        interstitialAd.setRevenueListener(maxAdRevenueListener);
                        if(!TextUtils.isEmpty(maxAdsHolder.getCreativeId())){
                            setCreativeId(maxAdsHolder.getCreativeId());
                        }else{
                            maxAdsHolder.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                                    setCreativeId(creativeId);
                                }
                            });
                        }
                        // The cached ad's info goes through the same delayed load path as a new
                        // load.
                        notifyAdLoad(maxAdsHolder.getAdInfo());
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
            }
        });
        return true;
    }

    /**
     * Side effect: for a Facebook bid below floorPrice, ecpm is raised to floorPrice before
     * returning true; other networks never change ecpm here.
     */
    private boolean isErrorMetaPrice(String adapterName) {
        if ((ecpm < floorPrice) && "Facebook".equalsIgnoreCase(adapterName)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Bid prices are saved under childPlacementId before showing; an ad that is not ready is
        // skipped without an error callback.
        BidPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    if (interstitialAd.isReady()) {
                        interstitialAd.showAd((Activity) ctx);
                    }
                }
            }
        });
    }

    private void loadAd() {
        // Set first so that requestC2STimeOut can park this instance even while the load is
        // pending.
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid, (Activity) ctx);
        AmazonBannerManager.getInstance().addMaxAmazonInterstitial(ctx, adzConfig, interstitialAd);
        ecpm = 0;
        // Listeners are attached before loadAd is called so that no callback from this load is
        // missed.
        interstitialAd.setListener(maxAdListener);
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                setCreativeId(s);
                // Also forwards the id to a holder parked by requestC2STimeOut, so the adapter
                // that reuses it receives it.
                if(maxCreativeIdListener != null){
                    maxCreativeIdListener.onCreativeIdGenerated(s, maxAd);
                }
            }
        });
        interstitialAd.setRevenueListener(maxAdRevenueListener);
        setAutoRetry();
        interstitialAd.loadAd();
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    private void setAutoRetry(){
        if(interstitialAd != null){
            AdShowHelper.setInterstitialAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams,
                    interstitialAd, adPlatConfig, adzConfig.adzCode);
        }
    }

    private void log(String msg) {
    }

}
