/*
 * Serves rewarded video for one slot through the TradPlus SDK, as a client-side bidding source
 * whose loaded instances can outlive a request. startRequestAd parses the app key and placement id
 * and initialises the SDK. It then starts a fresh TPReward load or reuses an instance cached under
 * the placement id plus the base class slot key. If a request times out while its own load is
 * running, requestC2STimeOut parks the TPReward in AdsCache for a later request. On load,
 * notifyAdLoad computes the bid price, applies floor rules and picks the reporting paths. On
 * impression, reportAdRevenue sends revenue and price reports that depend on which sub network
 * filled.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.channel.AdUtils;
import config.AdEventListener;
import config.VideoConfig;
import config.VirIdConfig;
import listener.AdListener;
import pricing.BiddingPriceManager;
import utils.LogUtil;
import utils.MaxBiddingManager;
import utils.ReportManager;
import utils.ReportManager.PurchaseReport;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.HashMap;

public class TradplusC2SVideoAdapter extends AdapterBase {
    private static final String TAG = "------Tradplus C2S Video ";
    // 渠道ID
    public static final int ADPLAT_C2S_ID = 284;

    /**
     * Placement id from the second config field; joined with getPlatAdzCodeAdzTypeKey it forms the
     * cache key.
     */
    private String mPid;
    /**
     * Set once loadAd has started a load; requestC2STimeOut caches an instance only when this is
     * true.
     */
    private boolean isStartLoad;
    /**
     * Stays empty unless getFloorPrice replaces a bid with the floor, then holds that network id.
     */
    private String adNetWorkName = "";
    private TPReward tpReward;
    private String childPlacementId;
    /**
     * Filled by setBidPlatformId for sources other than "Adx" and "Advalue", and handed to the
     * base class as extra report fields.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Virtual id mapping for the child placement, looked up in notifyAdLoad; when it is null,
     * bidding reports are switched off.
     */
    private VirIdConfig mVirIds;

    /**
     * True when the instance came from the cache; its impression then also sends the timed-out
     * show event.
     */
    private boolean isCacheInstance;

    public TradplusC2SVideoAdapter(Context ctx, VideoConfig videoConfig, AdEventListener listener,
                                     AdListener adListener) {
        super(ctx, videoConfig, listener, adListener);
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds ");
        String idString = adPlatConfig.adIdVals;
        // Same split as startRequestAd: field two is the placement id, and fewer than two fields
        // means no request is running.
        String[] splits = idString.split(",");
        if (splits.length < 2) {
            return false;
        }

        String pid = splits[1];
        log("pid : " + pid);

        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        // Returns true while a cached instance exists whose load has not finished.
        CachedAd cachedAd = AdsCache.getTradplusAds(pid+"_"+getPlatAdzCodeAdzTypeKey());

        if (cachedAd == null) {
            return false;
        }

        return !cachedAd.isLoadAds();
    }

    @Override
    public boolean startRequestAd() {
        // When the SDK manager disallows TradPlus requests, nothing is requested.
        if (!TradplusSdkManager.getInstance().canRequestTradPlusAds()) {
            log(" Android 15 以上 不请求 tp 广告");
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String idString = adPlatConfig.adIdVals;
        String[] splits = idString.split(",");
        if (splits.length < 2) {
            return false;
        }

        String appKey = splits[0];
        final String pid = splits[1];

        log("appkey : " + appKey);
        log("pid : " + pid);
        mPid = pid;

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        TradplusSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitManager.InitCallback2() {
            @Override
            public void onInitSucceed(Object data) {
                // The callback can arrive after the Activity finished or the request timed out;
                // either way its result would go unused, so no load is started.
                if (null == ctx || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }

                log("onInitSucceed");

                String key = pid+"_"+getPlatAdzCodeAdzTypeKey();
                CachedAd cachedAd = AdsCache.getTradplusAds(key);
                if (cachedAd == null) {
                    loadAd();
                } else {
                    // A cached entry whose load has not finished, or that holds no TPReward, is
                    // left in the cache, and this request starts no load of its own.
                    if (cachedAd.isLoadAds()
                            && cachedAd.getTpReward() != null) {
                        useCachedMaterial(key, cachedAd);
                    }
                }
            }

            @Override
            public void onInitFail(Object data) {

            }
        });
        return true;
    }

    @Override
    public boolean isLoaded() {
        if (tpReward != null && tpReward.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        // The winning and losing prices are saved for the child placement before the show is
        // posted.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, since onFinishClearCache can null
                // the instance in between.
                if (null != tpReward && tpReward.isReady()) {
                    tpReward.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The SDK instance is destroyed and the reference dropped, so isLoaded returns false
        // afterwards.
        if (tpReward != null) {
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " tpReward " + tpReward);
        // Only a load this adapter started that still holds an instance is cached, together with
        // its original rotation start time.
        if (isStartLoad && null != tpReward) {
            String key = mPid+"_"+getPlatAdzCodeAdzTypeKey();
            CachedAd cachedAd = new CachedAd(key, tpReward);
            cachedAd.setStartRotaRequestTime(getStartRotaRequestTime());
            AdsCache.putTradplusAds(key, cachedAd);
        }
    }

    private void loadAd() {
        log("start load");
        // The flag, listener, rotation time and request reports are all set up before loadAd, so
        // every callback finds this state in place.
        isStartLoad = true;
        tpReward = new TPReward(ctx, mPid);
        tpReward.setAdListener(tpAdListener);
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpReward.loadAd();

    }

    private void useCachedMaterial(String pidKey, CachedAd cachedAd) {
        log("存在缓存，直接使用");
        isCacheInstance = true;
        // The entry is removed before use so no other request can take the same instance.
        AdsCache.removeTradplusAds(pidKey);
        setStartRotaRequestTime(cachedAd.getStartRotaRequestTime());
        tpReward = cachedAd.getTpReward();
        // The listener is rebound because the cached instance was bound to the adapter that
        // started its load.
        tpReward.setAdListener(tpAdListener);
        // Reports success through the same path as a fresh load, using the ad info stored in the
        // cache entry.
        notifyAdLoad(cachedAd.getAdInfo());
    }

    private void log(String msg) {
        String logPrefix = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(logPrefix + msg);
    }
    private void setBidPlatformId(String subPlat) {
        // "Adx" and "Advalue" sources report data directly; for the others, bidding reports need a
        // virtual id mapping whose bidding value is 1.
        if (TextUtils.equals(subPlat, "Adx") || TextUtils.equals(subPlat, "Advalue")) {
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null){
                canReportBidding = false;
                return;
            }
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            }else {
                canReportBidding = false;
            }
            // These extra report fields describe the virtual child platform and the parent
            // platform id.
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", getMediationType());
            extraReportParameter.put("pPlatId", adPlatConfig.platId);

        }
    }

    public void reportAdRevenue(TPAdInfo adInfo, double ecpm_bidUSD) {
        // Nothing is reported when the ad info is missing or the price is not positive.
        if (adInfo != null && ecpm_bidUSD > 0) {
            //获取展示广告的渠道名称
            String subPlat = adInfo.adSourceName;
            double value = ecpm_bidUSD;
            // The purchase report takes the platform id as its second argument and the slot code
            // as the ad unit.
            String currencyType = adPlatConfig.platId;
            String adUnitId = adzConfig.adzCode;
            PurchaseReport pr = new PurchaseReport(value, currencyType, adUnitId, subPlat);
            pr.setPrecisionTypeStr(adInfo.ecpmPrecision);
            pr.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            pr.setSecond_price_max(getMaxSecondPrice());
            pr.setSecond_price_backup(getMaxSecondPriceBackUp());
            ReportManager.getInstance().reportTradplusAppPurchase(pr);

            // The per-impression USD price is scaled by one million to micros, for example 0.002
            // becomes 2000.
            String advloss_Price = AdUtils.doubleToString(ecpm_bidUSD * 1000000);

            //上报广告收入
            if (TextUtils.equals(subPlat, "Adx") || TextUtils.equals(subPlat, "Advalue")) {
                //如果是 adx 就需要调用上报价格的方法。
                int adxPlat = 1;
                //上报的价格（单位:micros）
                reportAdvPrice(advloss_Price, adxPlat);
            } else if (!TextUtils.equals(subPlat, "Max")){
                // Every other source except "Max" reports the price against its TradPlus child
                // placement id.
                String tpPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
                BiddingPriceManager.getInstance().reportPrice(tpPlacementId,advloss_Price,mPid);
            }

            // The union price report is sent for every source once the price check has passed.
            reportUnionAdvPrice(advloss_Price);
        }

    }

    private double getChildPrice(TPAdInfo adInfo){
        double price = 0;
        // Only network id "2" has a stored child price; any other network contributes 0.
        if ("2".equalsIgnoreCase(adInfo.adNetworkId)) {
            String tpPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
            price = BiddingPriceManager.getInstance().getChildPrice(tpPlacementId,mPid);
        }
        return price;
    }


    public RewardAdListener tpAdListener = new RewardAdListener() {

        @Override
        public void onAdLoaded(TPAdInfo adInfo) {
            log(" onAdLoaded ");
            notifyAdLoad(adInfo);
        }

        @Override
        public void onAdClosed(TPAdInfo adInfo) {
            log(" onAdClosed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            String errorMessage = " onAdLoadFailed 请求失败"
                    + " code:" + tpAdError.getErrorCode()
                    + " msg " + tpAdError.getErrorMsg();
            log(errorMessage);
            notifyRequestAdFail(errorMessage);
        }

        @Override
        public void onAdImpression(TPAdInfo adInfo) {
            log(" onAdImpression");
            notifyVideoStarted();
            if (isCacheInstance){
                adsOnAdTimeOutShowNewEvent(200);
            }

            // The impression price is ecpm divided by 1000, for example "2.0" gives 0.002; if the
            // result is not positive, such as an ecpm that parses to 0, the adapter's ad price is
            // used.
            double price = AdUtils.parseDouble(adInfo.ecpm, 0.0)/1000;
            if (!(price > 0)) {
                price = getAdPrice();
            }
            reportAdRevenue(adInfo,price);
        }

        @Override
        public void onAdClicked(TPAdInfo adInfo) {
            log(" onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdReward(TPAdInfo adInfo) {
            log(" onAdRewarded");
            // The reward callback notifies both the reward and the video completion.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            log(" onAdVideoError");
            // Video errors are forwarded with the SDK's code and message; no close is sent here.
            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }
    };

    private void notifyAdLoad(TPAdInfo adInfo) {
        // Missing ad info counts as a load failure with an empty message.
        if (adInfo == null) {
            notifyRequestAdFail("");
        } else {
            log(" onAdLoaded"
                    + " adSourceName " + adInfo.adSourceName
                    + " adSourceId " + adInfo.adSourceId
                    + " ecpm " + adInfo.ecpm
                    + " isBiddingNetwork " + adInfo.isBiddingNetwork);

            childPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
            // The child placement id and its virtual ids are resolved before pricing, because
            // getFloorPrice and setBidPlatformId read them.
            mVirIds = MaxBiddingManager.getInstance().getTpVirIdsByUnionId(childPlacementId, mPid);

            // Takes the larger of the reported ecpm and any stored child price, per thousand, for
            // example ecpm "1.5" and child price 2.0 give 0.002 USD.
            double ecpm_bidUSD = Math.max(AdUtils.parseDouble(adInfo.ecpm, 0.0), getChildPrice(adInfo)) / 1000;
            // At or below the floor, networks "1" and "2" are raised to the floor, while others
            // keep their own price.
            if (ecpm_bidUSD <= floorPrice) {
                ecpm_bidUSD = getFloorPrice(adInfo.adNetworkId, ecpm_bidUSD);
            }

            setBidPlatformId(adInfo.adSourceName);

            notifyRequestAdSuccess(ecpm_bidUSD);
            reportUnionBidRequestSuccess(ecpm_bidUSD);
        }
    }

    private double getFloorPrice(String adNetworkId, double floorPrice) {
        if ("2".equalsIgnoreCase(adNetworkId) || "1".equalsIgnoreCase(adNetworkId)) {
            // The filled-value event records the original price before it is replaced by the
            // adapter's floorPrice field.
            reportFilledValueEvent(adNetworkId, childPlacementId, floorPrice);
            adNetWorkName = adNetworkId;
            return this.floorPrice;
        }

        return floorPrice;
    }
}
