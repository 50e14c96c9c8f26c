/*
 * Loads a banner through the TradPlus mediation SDK, in bidding or waterfall mode as reported by
 * isBidding(). startRequestAd reads the app key and placement id, starts SDK initialisation when
 * needed, registers a listener, sends request reports and loads. On load, the listener resolves
 * the child placement and its virtual id config. In bidding mode it derives a price from the ecpm
 * values and the floor and passes it to notifyRequestAdSuccess; in waterfall mode it only decides
 * whether data may be reported. Impressions report revenue, and startShowAd saves the bid result
 * before attaching the TPBanner on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import bidding.BiddingPriceManager;
import common.LogUtil;
import common.MaxBiddingManager;
import common.ReportManager;
import config.AdPlatConfig2;
import config.AdzConfig2;
import config.VirIdConfig;
import listeners.AdapterCallback;
import app.channel.AdUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.HashMap;

public class TradplusBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 744;//tradplus固定ID
    public static final int ADPLAT_C2S_ID = 284;//tradplus c2s 的拓展ID
    private String mPid;
    private TPBanner tpBanner;
    /**
     * Cleared at each request and set only when getFloorPrice replaces a price with the floor,
     * holding that network id; getAdNetworkName returns it.
     */
    private String adNetWorkName = "";
    private String childPlacementId;
    /**
     * Filled by setBidPlatformId for bids from other networks and returned as is by
     * getExtraReportParameter; keys are overwritten, not cleared, between loads.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private VirIdConfig mVirIds;

    public TradplusBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig2 adPlatConfig,
                                 AdzConfig2 adzConfig, AdapterCallback adsListener) {
        super(viewGroup, context, adPlatConfig, adzConfig, adsListener);
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        // adIdVals must hold at least the app key and the placement id; mPid is stored before the
        // empty checks and later read by getChildPrice and reportAdRevenue.
        if (ids.length < 2) {
            return false;
        }
        String appKey = ids[0];
        String pid = ids[1];

        log("appkey : " + appKey);
        log("pid : " + pid);
        mPid = pid;

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // While the SDK is not initialised, init is started and false is returned without loading.
        if (!TradplusSdkManager.getInstance().isInit()) {
            TradplusSdkManager.getInstance().initSDK(ctx, appKey, null);
            return false;
        }
        log("start load");
        // Each request creates a new TPBanner and listener and clears the network name, so an
        // earlier floor substitution does not carry over.
        adNetWorkName = "";
        tpBanner = new TPBanner((Activity) ctx);
        tpBanner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                if (null == tpAdInfo) {
                    notifyRequestAdFail("");
                    return;
                }
                log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName
                        + " adSourceId " + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork + " networkType " + tpAdInfo.networkType);
                // The child placement and its virtual id config are resolved first because
                // setBidPlatformId and getFloorPrice both read them.
                childPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                mVirIds = MaxBiddingManager.getInstance().getTpVirIdsByUnionId(childPlacementId, pid);
                if (isBidding()) {
                    // Example: ecpm "2500" and a child price of 3000 give a max of 3000, divided
                    // by 1000 to 3.0; with floorPrice 3.5 that is at or below the floor, so
                    // getFloorPrice raises it to 3.5 for network id "1" or "2" and leaves it at
                    // 3.0 otherwise.
                    double parentPrice = AdUtils.parseDoubleOrDefault(tpAdInfo.ecpm, 0);
                    double childPrice = getChildPrice(tpAdInfo);
                    double price = Math.max(parentPrice, childPrice);
                    price = price / 1000;
                    if (price <= floorPrice) {
                        price = getFloorPrice(tpAdInfo.adNetworkId, price);
                    }
                    // setBidPlatformId sets the report flags and extra parameters before success
                    // is signalled and the union bid success is reported.
                    setBidPlatformId(tpAdInfo.adSourceName);
                    notifyRequestAdSuccess(price);
                    reportUnionBidRequestSuccess(price);
                } else {
                    setWFPlatformId(tpAdInfo.adSourceName);
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onBannerRefreshed() {
                log(" onBannerRefreshed ");
            }


            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                notifyShowAd();
                // The impression ecpm is scaled by 1000 in the same way; when the result is not
                // positive, or is NaN (which also fails > 0), the price from getAdPrice() is used.
                double price = AdUtils.parseDoubleOrDefault(tpAdInfo.ecpm, 0) / 1000;
                if (!(price > 0)) {
                    price = getAdPrice();
                }
                reportAdRevenue(tpAdInfo, price);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                String error = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                log(error);
                // In waterfall mode the failed request is still reported through reportRequestAd
                // before the failure is signalled.
                if (!isBidding()) {
                    reportRequestAd();
                }
                notifyRequestAdFail(error);
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                log(" onAdShowFailed ");
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }
        });

        // Bidding mode reports both the child and the union bid request, waterfall mode only the
        // union request, all before the request time is set and the load starts.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }
        log("isOpenAutoRefresh : " + tpBanner.isOpenAutoRefresh());
        setRotaRequestTime();
        tpBanner.loadAd(pid);
        return true;

    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The winning price, losing price and losing platform are saved under the child placement
        // before the banner is shown.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" showBannerView");
                if (tpBanner != null) {
                    // The banner is detached from any earlier parent first, since a view can have
                    // only one parent.
                    ViewGroup parent = (ViewGroup) tpBanner.getParent();
                    if (parent != null) {
                        parent.removeView(tpBanner);
                    }
                    addAdView(tpBanner);
                }
            }
        });
    }

    private double getChildPrice(TPAdInfo tpAdInfo) {
        double cpm = 0;
        // A child price is looked up by placement and mPid only when adNetworkId is "2"; every
        // other network gives 0, so the parent ecpm alone decides the price.
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String tpPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            cpm = BiddingPriceManager.getInstance().getChildPrice(tpPlacementId, mPid);
        }
        return cpm;
    }

    /**
     * Null info or a non-positive price reports nothing. The price is multiplied by 1,000,000
     * before formatting, e.g. 0.0025 becomes 2500. Adx and Advalue report it through
     * reportAdvPrice, Max skips the per-placement report, every other network reports it per
     * placement, and each path ends with reportUnionAdvPrice.
     */
    public void reportAdRevenue(TPAdInfo tpAdInfo, double price) {
        if (null == tpAdInfo || !(price > 0)) {
            return;
        }
        String network = tpAdInfo.adSourceName;
        ReportManager.PurchaseReport purchaseReport = new ReportManager.PurchaseReport(price, adPlatConfig.platId, adzConfig.adzCode, network);
        purchaseReport.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        purchaseReport.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseReport.setSecond_price_max(getMaxSecondPrice());
        purchaseReport.setSecond_price_backup(getMaxSecondPriceBackUp());
        ReportManager.getInstance().reportTradplusAppPurchase(purchaseReport);
        String data = AdUtils.formatPrice(price * 1000000.0);
        if (TextUtils.equals(network, "Adx") || TextUtils.equals(network, "Advalue")) {
            reportAdvPrice(data, 1);
        } else if (!TextUtils.equals(network, "Max")) {
            String tpPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            BiddingPriceManager.getInstance().reportPrice(tpPlacementId, data, mPid);
        }
        reportUnionAdvPrice(data);
    }

    /**
     * Waterfall mode: only an Adx or Advalue fill enables canReportData and calls reportRequestAd;
     * any other network disables it.
     */
    private void setWFPlatformId(String network) {
        if (TextUtils.equals(network, "Adx") || TextUtils.equals(network, "Advalue")) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    /**
     * Bidding mode: for other networks canReportBidding follows mVirIds.bidding == 1 and the
     * virtual ids are copied into extraReportParameter; with no mVirIds, bidding reports are
     * disabled and the map is left unchanged.
     */
    private void setBidPlatformId(String network) {
        if (TextUtils.equals(network, "Adx") || TextUtils.equals(network, "Advalue")) {
            canReportData = true;
        } else {
            canReportData = false;
            if (null == mVirIds) {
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
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }


    private double getFloorPrice(String network, double price) {
        // Only network ids "2" and "1" report a filled-value event, record the network and raise
        // the price to floorPrice, e.g. 2.0 becomes 3.5 with floor 3.5; any other id keeps 2.0.
        if ("2".equalsIgnoreCase(network) || "1".equalsIgnoreCase(network)) {
            reportFilledValueEvent(network, childPlacementId, price);
            adNetWorkName = network;
            price = floorPrice;
        }
        return price;
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The banner is removed and destroyed only when rootView exists; the tpBanner field keeps
        // its reference.
        if (null != rootView) {
            if (null != tpBanner) {
                rootView.removeView(tpBanner);
                tpBanner.onDestroy();
            }
        }
    }


    private void log(String content) {
        // The tag follows the current mode, so the same adapter logs as C2S while bidding.
        String tag = isBidding() ? (adPlatConfig.platId + "------Tradplus C2S Banner ") : (adPlatConfig.platId + "------Tradplus Banner ");
        LogUtil.LogDByDebug(tag + content);
    }
}
