/*
 * Loads and shows a TradPlus interstitial whose price takes part in the app's bidding.
 * startRequestAd reads the app key and placement id and initialises the SDK. On success it either
 * reuses an ad stored in AdsCache under a key of placement id plus adz key, or starts a fresh
 * load. Both paths reach notifyAdLoad. That method works out the price from the reported ecpm and
 * sets the reporting flags and extra report parameters. It then reports success to the base
 * adapter. If a fresh load is still running when the request times out, requestC2STimeOut places
 * the TPInterstitial in that cache for a later request. On impression, revenue is reported and the
 * price is sent to a channel chosen by the ad source name.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import bidding.BiddingPriceManager;
import config.AdPlatConfig;
import manager.LogUtil;
import manager.MaxBiddingManager;
import manager.ReportManager;
import model.AdEventListener;
import model.AdzConfig;
import model.VirIdConfig;
import app.channel.AdUtils;

import java.util.HashMap;

public class TradplusC2SInterstitialAdapter extends InterstitialAdapterBase {

    public static final int ADPLAT_C2S_ID = 284;
    private static final String TAG = "------Tradplus C2S Inter ";
    /**
     * Set when the current ad came from the cache; an impression then also fires the timeout-show
     * event.
     */
    private boolean isCacheInstance;
    /**
     * Set once loadAd starts a fresh load; requestC2STimeOut caches the instance only in that
     * case.
     */
    private boolean isStartLoad = false;
    private String mPid;
    private String adNetWorkName = "";
    private VirIdConfig mVirIds;

    /**
     * Set in notifyAdLoad; used to save bidding prices at show time and in filled-value reports.
     */
    private String childPlacementId; //子竞价源代码位

    private TPInterstitial tpInterstitial;

    /**
     * Filled by setBidPlatformId for sources other than Adx and Advalue, and returned by
     * getExtraReportParameter. Each load overwrites the same keys.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public TradplusC2SInterstitialAdapter(Context context, AdzConfig adPlatConfig, AdEventListener adPlatListener,
                                          AdPlatConfig adPlatConfig2) {
        super(context, adPlatConfig, adPlatListener, adPlatConfig2);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " tpInterstitial " + tpInterstitial);
        if (isStartLoad && tpInterstitial != null) {
            String admID = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            CachedAd cachedAd = new CachedAd(admID, tpInterstitial);
            cachedAd.setStartRotaRequestTime(getStartRotaRequestTime());
            AdsCache.putTradplusAds(admID, cachedAd);
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The SDK object is destroyed and the reference dropped, so isLoaded reports false
        // afterwards.
        if (tpInterstitial != null) {
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }


    @Override
    public boolean startRequestAd() {

        // When the SDK manager says TradPlus ads cannot be requested, the adapter returns false
        // without making a request.
        if (!TradplusSdkManager.getInstance().canRequestTradPlusAds()) {
            log(" Android 15 以上 不请求 tp 广告");
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // adIdVals needs at least two comma-separated parts: the app key first and the placement
        // id second.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2)
            return false;

        String appKey = ids[0];
        String pid = ids[1];

        log("appkey : " + appKey);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // Init is asynchronous, so this method returns true at once and the load happens in the
        // callback. onInitFail does nothing here, so an init failure produces no failure
        // notification.
        TradplusSdkManager.getInstance().initSDK(ctx, appKey, new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // The callback may arrive after the request timed out or the Activity finished; in
                // either case it does nothing.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                log("onInitSucceed");

                String admID = pid + "_" + getPlatAdzCodeAdzTypeKey();
                // A cached entry is used only when its load has finished and it holds an
                // interstitial. An entry still loading stays in the cache, and this request starts
                // no load of its own.
                CachedAd cachedAd = AdsCache.getTradplusAds(admID);
                if (cachedAd == null) {
                    loadAd();
                } else {
                    if (cachedAd.isLoadAds() && cachedAd.getTpInterstitial() != null) {
                        useCachedMaterial(admID, cachedAd);
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
            }
        });

        return true;
    }

    private void loadAd() {
        log("start load");
        // Marks this as a fresh load so a timeout can hand the instance to the cache.
        isStartLoad = true;
        tpInterstitial = new TPInterstitial(ctx, mPid);
        tpInterstitial.setAdListener(tpAdListener);
        // The rotation request time and bid-request reports are recorded before loadAd, so they
        // come before any load callback.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpInterstitial.loadAd();
    }

    private void useCachedMaterial(String admId, CachedAd cachedAd) {
        log("存在缓存，直接使用");
        isCacheInstance = true;
        // The entry is removed so the cached ad serves only one request. Its start time and ad
        // object are taken over, and the listener is re-pointed to this adapter. The stored ad
        // info is then reported as a load.
        AdsCache.removeTradplusAds(admId);
        setStartRotaRequestTime(cachedAd.getStartRotaRequestTime());
        tpInterstitial = cachedAd.getTpInterstitial();
        tpInterstitial.setAdListener(tpAdListener);

        TPAdInfo tpAdInfo = cachedAd.getAdInfo();
        notifyAdLoad(tpAdInfo);
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * True only while a cached entry exists for this placement but has not finished loading.
     */
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2)
            return false;

        String pid = ids[1];
        log("pid : " + pid);

        if (TextUtils.isEmpty(pid))
            return false;

        String admID = pid + "_" + getPlatAdzCodeAdzTypeKey();
        CachedAd cachedAd = AdsCache.getTradplusAds(admID);

        if (cachedAd == null)
            return false;

        return !cachedAd.isLoadAds();
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // The winning price, losing price and losing platform are saved under the child placement
        // id before showing.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Showing is skipped without notice when the ad is missing or not ready.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (tpInterstitial != null && tpInterstitial.isReady()) {
            return true;
        }
        return false;
    }


    private void notifyAdLoad(TPAdInfo tpAdInfo) {
        // Missing ad info counts as a failed request.
        if (tpAdInfo == null) {
            notifyRequestAdFail("");
            return;
        }

        log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);
        childPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
        // The virtual id config looked up here decides the bidding-report flag and extra
        // parameters in setBidPlatformId.
        mVirIds = MaxBiddingManager.getInstance().getTpVirIdsByUnionId(childPlacementId, mPid);

        // The price is the larger of the ecpm and, for network id "2" only, a stored child price,
        // divided by 1000. For example, ecpm "1500" with child price 0 gives 1.5.
        double price = AdUtils.toDouble(tpAdInfo.ecpm, 0);
        double childPrice = getChildPrice(tpAdInfo);
        double currentPrice = Math.max(price, childPrice) / 1000;

        // At or below the floor, networks "1" and "2" report a filled value and take the floor
        // price; every other network keeps its own computed price.
        if (currentPrice <= floorPrice) {//竞败
            currentPrice = getFloorPrice(tpAdInfo.adNetworkId, currentPrice);
        }

        setBidPlatformId(tpAdInfo.adSourceName);

        notifyRequestAdSuccess(currentPrice);

        reportUnionBidRequestSuccess(currentPrice);
    }

    private double getFloorPrice(String adNetworkId, double floor) {
        if (!"2".equalsIgnoreCase(adNetworkId) && !"1".equalsIgnoreCase(adNetworkId)) {
            return floor;
        }

        reportFilledValueEvent(adNetworkId, childPlacementId, floor);
        // adNetWorkName is set only on this path, so getAdNetworkName returns whatever the last
        // such load stored, or empty if none.
        adNetWorkName = adNetworkId;
        return floorPrice;
    }

    private double getChildPrice(TPAdInfo tpAdInfo) {
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String tpPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            double childPrice = BiddingPriceManager.getInstance().getChildPrice(tpPlacementId, mPid);
            return childPrice;
        }
        return 0;
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double price) {
        // Reporting is skipped without ad info or when the price is not positive; the negated
        // comparison also rejects NaN.
        if (tpAdInfo == null || !(price > 0)) {
            return;
        }
        String adNetworkPlatformName = tpAdInfo.adSourceName;

        ReportManager.FirePurchaseAdInfo firePurchaseAdInfo = new ReportManager.FirePurchaseAdInfo(price, adPlatConfig.platId,
                adzConfig.adzCode, adNetworkPlatformName, isIntToVideo() ? 1 : -1);

        firePurchaseAdInfo.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        firePurchaseAdInfo.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        firePurchaseAdInfo.setSecond_price_max(getMaxSecondPrice());
        firePurchaseAdInfo.setSecond_price_backup(getMaxSecondPriceBackUp());

        ReportManager.getInstance().reportTradplusAppPurchase(firePurchaseAdInfo);
        // The price is scaled by 1,000,000 before conversion by AdUtils.toStr.
        String priceStr = AdUtils.toStr(price * 1000000);


        // Adx and Advalue sources go to reportAdvPrice, Max gets no per-source report, and every
        // other source is reported against its placement id. All cases then call
        // reportUnionAdvPrice.
        if (TextUtils.equals(adNetworkPlatformName, "Adx") || TextUtils.equals(adNetworkPlatformName, "Advalue")) {
            reportAdvPrice(priceStr, 1);
        } else if (TextUtils.equals(adNetworkPlatformName, "Max")) {

        } else {
            String tpPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            BiddingPriceManager.getInstance().reportPrice(tpPlacementId, priceStr, mPid);
        }
        reportUnionAdvPrice(priceStr);
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    private void setBidPlatformId(String adNetworkPlatformName) {

        // Adx and Advalue enable data reporting. Other sources disable it and take bidding-report
        // permission from the virtual id config, where bidding == 1 allows it. Without a config no
        // extra parameters are added.
        if (TextUtils.equals(adNetworkPlatformName, "Adx") || TextUtils.equals(adNetworkPlatformName, "Advalue")) {
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }

            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }

            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);

            extraReportParameter.put("isSubPlat", getMediationType());
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    /**
     * Set on both fresh and cached instances, so each SDK event reaches this adapter's notify
     * methods whichever path produced the ad.
     */
    public InterstitialAdListener tpAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            log(" onAdLoaded ");
            notifyAdLoad(tpAdInfo);
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            String errorCodeMessage = " onAdLoadFailed 请求失败" + " code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
            log(errorCodeMessage);
            notifyRequestAdFail(errorCodeMessage);
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            log(" onAdImpression ");
            notifyShowAd();
            if (isCacheInstance) {
                adsOnAdTimeOutShowNewEvent(200);
            }
            // The impression price is ecpm divided by 1000. When that is not positive, the price
            // recorded at load is used instead; a missing ecpm, for example, gives 0 and falls
            // back to getAdPrice.
            double ecpm = AdUtils.toDouble(tpAdInfo.ecpm, 0);
            double price = ecpm / 1000;
            if (!(price > 0)) {
                price = getAdPrice().doubleValue();
            }
            reportAdRevenue(tpAdInfo, price);
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            log(" onAdClosed ");
            notifyCloseAd();
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {
        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            log("onAdVideoError");
            // Video errors are reported as show errors, with the SDK's code and message.
            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }
    };
}
