/*
 * Adapts an AppLovin MAX rewarded ad to the AdPlatVideoBase lifecycle. startRequestAd takes the
 * first comma-separated id and waits for SDK init. It then either reuses a loaded holder from
 * MaxAdsCache for that id or creates and loads a fresh MaxRewardedAd. Load results pass through
 * notifyAdLoad, which after a delay resolves the filling network's placement, price and report
 * parameters. If a C2S request times out mid-load, requestC2STimeOut parks the live instance in
 * MaxAdsCache so a later request for the same id can use it. Revenue callbacks report prices and
 * post a delayed purchase report.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.jh.bean.MaxPriceBean;

import bidding.BidPriceManager;
import app.channel.AdUtils;
import utils.AdsUtils;
import utils.MaxBiddingManager;
import utils.ReportManager;
import utils.ReportManager.PurchaseReport;

import java.util.HashMap;

public class MaxRewardedAdapter extends AdPlatVideoBase {
    private MaxRewardedAd rewardedAd;
    /**
     * Looked up in notifyAdLoad from childPlacementId; when it stays null, setBidPlatformId turns
     * bidding reports off and adds no per-network parameters.
     */
    private config.VirIdConfig mVirIds = null;

    public MaxRewardedAdapter(Context context, config.AdPlatConfig adPlatConfig, config.AdEventListener adEventListener, listener.AdListener adListener) {
        super(context, adPlatConfig, adEventListener, adListener);
    }

    /**
     * First entry of adIdVals; used both as the MAX ad unit id and as the MaxAdsCache key.
     */
    private String mPid;

    public static final int ADPLAT_C2S_ID = 859;
    private String childPlacementId;//实际广告单元id
    /**
     * Reset to 0 on each fresh load, then overwritten with the ad's revenue in notifyAdLoad, where
     * isErrorMetaPrice may raise it to floorPrice.
     */
    private double ecpm = 0;
    /**
     * Set only when a timed-out instance is cached before its creative id arrived; loadAd's review
     * listener forwards the later id to it so the cached holder receives it too.
     */
    private MaxAdReviewListener maxCreativeIdListener;

    private boolean isStartLoad;//是否调用过加载方法
    private boolean isCacheInstance;//是否是在同一进程中缓存的实例
    /**
     * Cleared at the start of each request and refilled by setBidPlatformId for the network that
     * filled.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Written only in notifyAdLoad when the load price was raised to the floor or is not positive;
     * otherwise it keeps its earlier value, initially empty.
     */
    private String adNetWorkName = "";

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 871;
    }

    /*是否是c2s实例请求的广告*/
    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        // A value of only commas splits to an empty array, which is caught below; an empty string
        // gives one empty element, caught by the isEmpty check.
        String[] strings = adPlatConfig.adIdVals.split(",");
        if (strings.length < 1) {
            return false;
        }
        String pid = strings[0];
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        MaxAdsHolder maxAds = MaxAdsCache.getMaxAds(pid);
        if (maxAds == null) {
            return false;
        }
        // True only while a cached holder exists for this id and has not finished loading, e.g. an
        // instance parked by requestC2STimeOut that is still waiting for its fill.
        return !maxAds.isLoadAds();
    }

    @Override
    public int getMediationType() {
        return 3;
    }

    @Override
    public boolean isLoaded() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isLoad true : " );
            return true;
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (rewardedAd != null) {
            // After a timeout the instance may have been handed to MaxAdsCache by
            // requestC2STimeOut, so it is left attached; otherwise the listener is dropped so the
            // discarded instance stops calling into this adapter.
            if (!isTimeOut) {
                rewardedAd.setListener(null);
                rewardedAd = null;
            }
        }
    }

    /*请求超时后，将已开始加载的实例缓存起来供下次使用*/
    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " rewardedAd " + rewardedAd);
        // isStartLoad is set only in loadAd, so an instance taken over from the cache is never
        // parked again by this adapter.
        if (isStartLoad && rewardedAd != null) {
            MaxAdsHolder maxAdsHolder = new MaxAdsHolder(mPid, rewardedAd);
            maxAdsHolder.setStartRotaRequestTime(getStartRotaRequestTime());
            // If the creative id has not arrived yet, the holder becomes maxCreativeIdListener,
            // and loadAd's review listener passes the id on to it later.
            if (!TextUtils.isEmpty(creativeId)) {
                maxAdsHolder.setCreativeId(creativeId);
            } else {
                maxCreativeIdListener = maxAdsHolder;
            }
            MaxAdsCache.putMaxAds(mPid, maxAdsHolder);
        }
    }

    /*初始化sdk，开始请求广告*/
    @Override
    public boolean startRequestAd() {
        // Drops parameters left by the previous request so they cannot leak into this one.
        if(extraReportParameter.size()>0){
            extraReportParameter.clear();
        }
        String[] strings = adPlatConfig.adIdVals.split(",");
        if (strings.length < 1) {
            return false;
        }
        mPid = strings[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx must be an Activity; the cast fails for any other Context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!AppLovinInitManager.getInstance().InitAtRequest()) {
            return false;
        }
        AppLovinInitManager.getInstance().initSDK(ctx, "", new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("onInitSucceed");
                // Init can complete after the request has already timed out; in that case nothing
                // is loaded.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                // Three cases: no holder starts a fresh load; a loaded holder with an ad is
                // reused; a holder still loading is left alone here, which
                // isRequestingC2SInstanceAds reports as true.
                MaxAdsHolder maxAds = MaxAdsCache.getMaxAds(mPid);
                if (maxAds == null) {
                    loadAd();
                } else if (maxAds.isLoadAds() && maxAds.getRewardedAd() != null) {
                    log("存在缓存，直接使用");
                    isCacheInstance = true;
                    setStartRotaRequestTime(maxAds.getStartRotaRequestTime());
                    // Removed before being taken, so only one adapter can reuse a given cached
                    // instance.
                    MaxAdsCache.removeMaxAds(mPid);
                    rewardedAd = maxAds.getRewardedAd();
                    // Rebinds the SDK callbacks from the adapter that cached the instance to this
                    // one.
                    rewardedAd.setListener(maxRewardedAdListener);
                    rewardedAd.setRevenueListener(maxAdRevenueListener);
                    if (!TextUtils.isEmpty(maxAds.getCreativeId())) {
                        setCreativeId(maxAds.getCreativeId());
                    } else {
                        // The cached instance's creative id is still pending, so the holder is
                        // given a listener that delivers it to this adapter.
                        maxAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                            @Override
                            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                setCreativeId(s);
                            }
                        });
                    }
                    // Replays the stored ad info through the normal load path, as if the ad had
                    // just loaded.
                    notifyAdLoad(maxAds.getAdInfo());
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
            }
        });
        return true;
    }

    /*展示广告*/
    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        //保存bidprice
        BidPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread because the ad may have expired or
                // been cleared since startShowAd was called.
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.showAd((Activity) ctx);
                }
            }
        });
    }

    private void loadAd() {
        // Marks that this adapter started the load itself, which lets requestC2STimeOut park the
        // instance on timeout.
        isStartLoad = true;
        rewardedAd = MaxRewardedAd.getInstance(mPid, (Activity) ctx);
        AmazonBannerManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        ecpm = 0;
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                setCreativeId(s);
                // Forwards the id to a cache holder created by requestC2STimeOut, so an adapter
                // that reuses the instance can still get it.
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(s, maxAd);
                }
            }
        });
        rewardedAd.setListener(maxRewardedAdListener);
        rewardedAd.setRevenueListener(maxAdRevenueListener);
        // Retry rules are applied before loadAd so that they cover this request.
        setAutoRetry();
        rewardedAd.loadAd();
        // Request timing and the bid-request reports are recorded only after loading has actually
        // started.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    private void setAutoRetry() {
        if (rewardedAd != null) {
            AdRetryUtils.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, rewardedAd, adPlatConfig, adzConfig.adzCode);
        }
    }

    /**
     * Shared by fresh and cached instances; maps each MAX event onto the matching base-class
     * notification.
     */
    public MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log(" onAdLoaded");
            notifyAdLoad(maxAd);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            log("onAdLoadFailed: " + maxError.getMessage());
            notifyRequestAdFail(maxError.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log(" onAdDisplayed");
            notifyVideoStarted();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log(" onAdHidden");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            log("  onAdClicked : ");
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            log("  onAdDisplayFailed : ");
            notifyShowAdError(maxError.getCode(), maxError.getMessage());
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            log(" onUserRewarded");
            // Completion is reported before the reward, with an empty reward string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };
    // 广告收益回调
    public MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid ad " + ad);
            if (ad != null) {
                // MAX reports revenue per impression, so 0.0025 becomes 2500 after the one-million
                // scaling below and formatPrice.
                double singleShowPrice = ad.getRevenue();
                log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
                String networkName = ad.getNetworkName();
                boolean isApplovin = false;
                // Sales by AppLovin's own networks are priced via reportAdvPrice; other networks
                // go through BidPriceManager, keyed by the report pid.
                if (TextUtils.equals(networkName, "AppLovin") || TextUtils.equals(networkName, "APPLOVIN_EXCHANGE")) {
                    isApplovin = true;
                }
                // This check gates only the price reports; the purchase report below is always
                // sent, carrying the flag.
                boolean isCanReport = AdsUtils.canReportPurchase(ad.getRevenue(), AdsUtils.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
                String pid = ReportUtils.getReportPid(ad, adzConfig, isBidding());
                if (isCanReport && ad.getRevenue() > 0) {
                    String price = AdUtils.formatPrice(ad.getRevenue() * 1000000);
                    if (isApplovin) {
                        reportAdvPrice(price, 1);
                    } else {
                        BidPriceManager.getInstance().reportPrice(pid, price, mPid);
                    }
                    reportUnionAdvPrice(price);
                }
                PurchaseReport adsRevenueBean = new PurchaseReport(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName, 0);
                adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                reportMaxValue(adsRevenueBean, isApplovin, pid, isCanReport);
            }
        }
    };

    /**
     * Meta 的出价低于底价时，按底价计算
     */
    private boolean isErrorMetaPrice(String networkName) {
        // For example, ecpm 0.5 with floorPrice 1.2 from that network is raised to 1.2 and returns
        // true; higher bids or other networks are left unchanged.
        if (ecpm < floorPrice && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    private void reportMaxValue(PurchaseReport adsRevenueBean, boolean isAppLovinPlatform, final String pid, boolean isCanReport) {
        // Runs 2 s later on the main thread, so it reads creativeId and the second prices as they
        // are then, after notifyAdLoad's 500 ms task.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                adsRevenueBean.setSecond_price_max(getMaxSecondPrice());
                adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                // AppLovin fills use the creative id from the review listener; other networks look
                // it up in BidPriceManager by report pid.
                if (isAppLovinPlatform) {
                    adsRevenueBean.setCreativeId(creativeId);
                } else {
                    String creative_id = BidPriceManager.getInstance().getCreativeId(pid);
                    adsRevenueBean.setCreativeId(creative_id);
                }
                ReportManager.getInstance().reportMaxAppPurchase(adsRevenueBean, isCanReport);
            }
        }, 2000);
    }

    private void notifyAdLoad(final MaxAd maxAd) {
        log("notifyAdLoad");
        // A null ad is ignored without notifying success or failure.
        if (maxAd == null) {
            return;
        }
        //延时500ms后处理加载结果
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String networkName = "";
                if (maxAd.getNetworkName() != null) {
                    networkName = maxAd.getNetworkName();
                }

                // Resolves which network placement actually filled; startShowAd later uses it to
                // save the bid price.
                childPlacementId = MaxBiddingManager.getInstance().getMaxBiddingReportPid(networkName, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                mVirIds = MaxBiddingManager.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                log(" Video Loaded name : " + networkName + " pid " + maxAd.getNetworkPlacement() + " mVirIds " + mVirIds);
                ecpm = maxAd.getRevenue();
                // isErrorMetaPrice runs first and may raise ecpm; the branch records the raw
                // revenue whenever the price was lifted or is not positive, e.g. revenue 0 with
                // floor 1 reports 0 but succeeds at 1.
                if (isErrorMetaPrice(networkName) || ecpm <= 0) {
                    reportFilledValueEvent(networkName, childPlacementId, maxAd.getRevenue());
                    adNetWorkName = networkName;
                }

                // Report parameters are filled before success is announced, so listeners see the
                // right network.
                setBidPlatformId(networkName);
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
                // Derives the winning platform and the second and backup prices from the filled ad
                // for later bid and purchase reports.
                MaxPriceBean maxPriceBean = AdsUtils.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);
            }
        }, 500);
    }

    /*
     * 根据实际填充的网络设置上报参数，
     * mVirIds 为空则为聚合
     * */
    private void setBidPlatformId(String networkName) {
        // networkName is never null here, because notifyAdLoad substitutes an empty string.
        switch (networkName) {
            case "AppLovin":
                canReportData = true;
                break;
            case "APPLOVIN_EXCHANGE":
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                canReportData = true;
                break;
            default:
                canReportData = false;
                // With no mapping the fill is treated as mediated: no bidding report and no
                // per-network parameters.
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
                //其他平台作为max出现，属性isSubPlat设置为3
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                break;
        }
    }

    private void log(String msg) {
    }

}
