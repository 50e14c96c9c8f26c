/*
 * Wraps an AppLovin MAX rewarded ad as a video ad source. startRequestAd checks the first
 * configured unit id and the host Activity, then initialises the SDK and calls loadAd once
 * initialisation succeeds. loadAd reuses or creates the MaxRewardedAd, attaches creative-id,
 * lifecycle and revenue listeners, and starts the load. After a load, and a 200 ms delay, it works
 * out which child network filled, records eCPM and bid-price data and reports success; paid
 * revenue is reported at once and again as a purchase record 2 s later. ecpm, adNetWorkName and
 * extraReportParameter are reset on each request, while childPlacementId is set on load and read
 * by startShowAd.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import bidding.BidPriceManager;

import app.channel.AdUtils;

import config.AdEventListener;
import config.AdPlatConfig;
import config.VirIdConfig;

import listener.AdListener;

import utils.AdsUtils;
import utils.MaxBiddingManager;
import utils.ReportManager;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.jh.bean.MaxPriceBean;

import java.util.HashMap;

public class MaxRewardVideoAdapter extends AdPlatVideoBase {
    private MaxRewardedAd rewardedAd = null;
    private String mPid;
    private VirIdConfig mVirIds = null;
    private double ecpm = 0;
    /**
     * Extra report values returned by getExtraReportParameter; cleared at the start of each
     * request and filled only when the filling network is the exchange case in setWFPlatformId.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    public static final int ADPLAT_ID = 760;//平台id 这里写死
    /**
     * Name of the filling network returned by getAdNetworkName; reset to empty per request and set
     * on load only when the floor-price or zero-eCPM branch is taken.
     */
    private String adNetWorkName = "";
    private String childPlacementId;

    public MaxRewardVideoAdapter(Context context, AdPlatConfig adPlatConfig, AdEventListener adListener, AdListener adPlatListener) {
        super(context, adPlatConfig, adListener, adPlatListener);

    }


    @Override
    public String getAdNetworkName() {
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
        // Ready only while a MAX instance exists and holds a loaded ad; after onFinishClearCache
        // this is false.
        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isLoad true : ");
            return true;
        }

        return false;

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the reference is dropped, so later callbacks on that
        // instance no longer reach this adapter.
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        setNeedOnHiddenReLoad(true);
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // 此处获取广告位id
        String adIds[] = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1) return false;

        String pid = adIds[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx is cast to Activity here and in every later check, so the adapter relies on an
        // Activity context; a finishing Activity aborts the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        setCreativeId("");
        adNetWorkName = "";

        if (!AppLovinInitManager.getInstance().InitAtRequest()) {
            return false;
        }

        AppLovinInitManager.getInstance().initSDK(ctx, "", new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Initialisation completes asynchronously, so the Activity is checked again before
                // loading.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object o) {
            }
        });
        // True only means the request was started; the load result arrives through the listener
        // callbacks.
        return true;

    }

    private void loadAd(String pid) {
        // A new MAX instance is fetched only when none exists or the unit id changed; otherwise
        // the existing one is reloaded with its listeners replaced below.
        if (rewardedAd == null || !pid.equals(mPid)) {
            rewardedAd = MaxRewardedAd.getInstance(pid, (Activity) ctx);
            AmazonBannerManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        }

        mPid = pid;
        // Resetting ecpm makes getSDKPrice return 0 until a new load succeeds.
        ecpm = 0;
        isTimeOutSuccess = false;

        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
        });
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // Rewarded ad displayed, grant a reward.
                log(" onUserRewarded");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }

            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                log(" onAdLoaded");
                // Load handling runs 200 ms later on the main thread; if isTimeOut has been set by
                // then, the fill is ignored.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTimeOut) {
                            if (ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }
                            String name = "";
                            if (maxAd.getNetworkName() != null) {
                                name = maxAd.getNetworkName();
                            }
                            log(" Video Loaded name : " + name + " pid " + maxAd.getNetworkPlacement());
                            // childPlacementId names the child placement that filled; startShowAd
                            // later saves bidding prices under it.
                            childPlacementId = MaxBiddingManager.getInstance().getMaxBiddingReportPid(name, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                            mVirIds = MaxBiddingManager.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                            log(" Video Loaded name : " + name + " pid " + maxAd.getNetworkPlacement() + " mVirIds " + mVirIds);
                            ecpm = maxAd.getRevenue();
                            // isErrorMetaPrice runs first and may raise ecpm to the configured
                            // price; if it returns true, or revenue is zero or negative (e.g.
                            // revenue 0), a filled-value event is reported with the raw revenue
                            // and the network name is exposed.
                            if (isErrorMetaPrice(name) || ecpm <= 0) {
                                reportFilledValueEvent(name, childPlacementId, maxAd.getRevenue());
                                adNetWorkName = name;
                            }
                            // Sets canReportData, and for the exchange case the extra parameters,
                            // for this fill before success is notified.
                            setWFPlatformId(name);

                            notifyWFRequestAdSuccessWithTimeOut();

                            //初始化biddingPrice 和 bidingplat
                            MaxPriceBean maxPriceBean = AdsUtils.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                            setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                            setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                            reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
                        }
                    }
                }, 200);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {

                log("onAdLoadFailed: " + error.getMessage());
                // Failures that arrive after a timeout or while the Activity is finishing are
                // ignored.
                if (!isTimeOut) {
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    reportRequestAd();
                    notifyRequestAdFail(error.getMessage());
                }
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

        });

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                log("onAdRevenuePaid ad " + maxAd);
                if (maxAd != null) {
                    double singleShowPrice = maxAd.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
                    // Only non-bidding requests save the shown price for user value grouping.
                    if (!isBidding()) {
                        saveUserValueGroupPrice(singleShowPrice);
                    }

                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());
                    String adPlatform = maxAd.getNetworkName();
                    // Revenue from the two AppLovin demand names counts as the primary advertiser
                    // price; any other network reports through BidPriceManager under reportPid.
                    boolean isPrimaryAdvPrice = TextUtils.equals(adPlatform, "AppLovin") || TextUtils.equals(adPlatform, "APPLOVIN_EXCHANGE");
                    boolean canReportPurchase = AdsUtils.canReportPurchase(maxAd.getRevenue(), AdsUtils.getAdzPlatByName(adPlatform), adzConfig.priceFilterMap);
                    String reportPid = ReportUtils.getReportPid(maxAd, adzConfig, isBidding());
                    if (canReportPurchase) {
                        if (maxAd.getRevenue() > 0) {
                            // MAX revenue is per impression; it is scaled by 1,000,000 before
                            // formatting, e.g. 0.0025 becomes 2500. Zero revenue skips these price
                            // reports, but the purchase record below is still sent.
                            String realPriceStr = AdUtils.formatValue(maxAd.getRevenue() * 1000000);
                            if (isPrimaryAdvPrice) {
                                reportAdvPrice(realPriceStr, 1);
                            } else {
                                BidPriceManager.getInstance().reportPrice(reportPid, realPriceStr, mPid);
                            }
                            reportUnionAdvPrice(realPriceStr);
                        }
                    }
                    // The purchase record is built even when canReportPurchase is false; that flag
                    // is passed along to reportMaxAppPurchase.
                    ReportManager.PurchaseReport adsRevenueBean = new ReportManager.PurchaseReport(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, adPlatform, 0);
                    adsRevenueBean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                    reportMaxValue(adsRevenueBean, isPrimaryAdvPrice, reportPid, canReportPurchase);

                }
            }
        });
        // Auto-retry is configured before loadAd starts the request, and the request time is
        // recorded after it.
        setAutoRetry();
        rewardedAd.loadAd();
        setRotaRequestTime();
        reportUnionRequest();

    }

    @Override
    public double getSDKPrice() {
        // Last loaded revenue, possibly raised by isErrorMetaPrice; 0 before a load completes.
        return ecpm;
    }

    /**
     * 延时上报展示收益
     */
    private void reportMaxValue(ReportManager.PurchaseReport adsRevenueBean, boolean isPrimaryAdvPrice, String reportPid, boolean canReportPurchase) {

        // creativeId and the second-price values are read when this task runs, 2 s after payment,
        // not when it is scheduled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {


                adsRevenueBean.setCreativeIdPrimary(creativeId);
                adsRevenueBean.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                adsRevenueBean.setSecond_price_max(getMaxSecondPrice());
                adsRevenueBean.setSecond_price_backup(getMaxSecondPriceBackUp());
                // Primary demand uses this adapter's creative id; other networks use the creative
                // id BidPriceManager holds for reportPid.
                if (isPrimaryAdvPrice) {
                    adsRevenueBean.setCreativeId(creativeId);

                } else {
                    String candidateCreativeId = BidPriceManager.getInstance().getCreativeId(reportPid);
                    adsRevenueBean.setCreativeId(candidateCreativeId);

                }
                adsRevenueBean.setShowType(AdShowHelper.getShowType(adzConfig.reqOpzRule, reLoadTime, isTimeOutSuccess));

                ReportManager.getInstance().reportMaxAppPurchase(adsRevenueBean, canReportPurchase);
            }
        }, 2000);

    }

    /**
     * Returns true only when ecpm is below the configured price and the network matches the one
     * name checked below; it then replaces ecpm with that price, e.g. ecpm 0.5 and price 1.2 leave
     * ecpm at 1.2.
     */
    private boolean isErrorMetaPrice(String adPlatform) {
        if (ecpm < adPlatConfig.price) {
            if ("Facebook".equalsIgnoreCase(adPlatform)) {
                ecpm = adPlatConfig.price;
                return true;
            }
        }
        return false;
    }

    private void setAutoRetry() {
        if (rewardedAd != null) {
            AdShowHelper.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, rewardedAd, adPlatConfig, adzConfig.adzCode);
        }

    }

    /**
     * 设置是否上报聚合
     */
    private void setWFPlatformId(String name) {
        // Only the two AppLovin demand names enable canReportData and report the request, and the
        // exchange case also adds platform parameters; any other name disables it. onAdLoaded
        // passes an empty string rather than null.
        switch (name) {
            case "AppLovin":
                canReportData = true;
                reportRequestAd();
                break;
            case "APPLOVIN_EXCHANGE":
                canReportData = true;
                extraReportParameter.put("platformId", getMaxExchangePlatId());
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
                reportRequestAd();
                break;
            default:
                canReportData = false;
                break;
        }
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 805;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Bidding prices are saved under the child placement before showing; childPlacementId
        // stays null if no load has completed.
        BidPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, so a cleared or not-ready ad is
                // simply not shown.
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.showAd((Activity) ctx);
                }
            }
        });
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {

        return extraReportParameter;
    }

    @Override
    public int getMediationType() {
        return 3;
    }

    private void log(String msg) {
    }

}
