/*
 * Loads and shows a TradPlus interstitial and turns its listener events into the base adapter's
 * notify calls. startRequestAd parses adIdVals, initialises the SDK and, in the init callback,
 * creates a TPInterstitial, attaches the listener and loads; the method returns true before that
 * load ends. onAdLoaded records the child placement id and decides from the ad source whether
 * request data is reported. startShowAd saves bidding prices under that id and shows on the UI
 * thread. On impression the ecpm is turned into revenue and passed to reportAdRevenue, which
 * reports it through different channels depending on the ad source.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import bidding.BiddingPriceManager;
import common.LogUtil;
import common.ReportManager;
import config.AdEventListener;
import config.AdzConfig;
import listener.AdPlatConfig;
import app.channel.AdUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

/**
 * 描述：TradPlus 插屏广告适配器
 * 广告加载 - startRequestAd
 * 广告加载成功回调 - onAdLoaded
 * 广告加载失败回调 - onAdFailed
 * <p>
 * 广告显示 - startShowAd
 * 广告显示成功回调 - onAdImpression
 * 广告显示失败回调 - onAdVideoError
 * <p>
 * 广告点击 - onAdClicked
 * <p>
 * 广告关闭 - onAdClosed
 * <p>
 * 平台广告判断缓存方法 - isLoaded
 * 在不需要使用此广告时 清理广告 - onFinishClearCache
 */


public class TradPlusInterstitialAdapter extends InterstitialAdapterBase {
    //ADPLAT_ID 为平台数字id
    public static final int ADPLAT_ID = 744;

    //log tag
    private static final String TAG = "------Tradplus Inter ";
    //广告id
    private String mPid;
    //缓存的 插屏对象
    private TPInterstitial tpInterstitial;
    //缓存的小id
    private String childPlacementId;

    /**
     * 插屏 adapter 的构造
     *
     * @param ctx            上下文  通常为 activity
     * @param adzConfig       当前配置  adz 和 聚合 1对多
     * @param adPlatConfig     子平台配置  具体平台 1对多
     * @param adListener 回调对象
     */
    public TradPlusInterstitialAdapter(Context ctx, AdzConfig adzConfig, AdEventListener adListener, AdPlatConfig adPlatConfig) {
        super(ctx, adzConfig, adListener, adPlatConfig);
    }


    /**
     * log 方法
     *
     * @param msg 要输出的内容
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * 根据广告源设置是否上报数据
     */
    private void setWFPlatformId(String adSourceName) {
        // Only the Adx and Advalue sources turn canReportData on, and for them the request is
        // reported at once; any other source, null included, turns reporting off.
        boolean isAdx = TextUtils.equals(adSourceName, "Adx");
        boolean isAdvalue = TextUtils.equals(adSourceName, "Advalue");

        if (isAdx || isAdvalue) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    /**
     * 广告是否返回成功
     *
     * @return true 为成功缓存 控制是否开启广告显示
     */
    @Override
    public boolean isLoaded() {
        //需 判断 广告对象是否已缓存成功
        if (tpInterstitial != null && tpInterstitial.isReady()) {
            // Readiness comes from the SDK's isReady, so an interstitial that exists but is not
            // ready reads as not loaded.
            return true;
        }
        return false;
    }

    /**
     * 子平台类型
     */
    @Override
    public int getMediationType() {
        return 6;
    }

    /**
     * 销毁 平台SDK广告对象 回收资源
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After onDestroy the field is set to null, so isLoaded and startShowAd see no ad until a
        // new request creates one.
        if (tpInterstitial != null) {

            //释放 广告对象 最后不用广告资源要销毁 回收内存
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    public void reportAdRevenue(TPAdInfo adInfo, double revenue) {
        // A null info, or revenue that is zero, negative or NaN, is skipped; !(revenue > 0) also
        // rejects NaN, which a plain revenue <= 0 check would let through.
        if (adInfo == null || !(revenue > 0)) {
            return;
        }

        String adSourceName = adInfo.adSourceName;

        ReportManager.PurchaseReport purchaseReport;
        // costPrice scales revenue by a million. For an ecpm of 2.5, revenue is 2.5 / 1000 =
        // 0.0025 and costPrice 0.0025 * 1E06 = 2500, which becomes priceStr below.
        double costPrice = revenue * 1E06;

        // The purchase report carries the raw revenue, the rotation ids and the base adapter's
        // second-price values; the last argument is 1 when isIntToVideo holds, else -1.
        purchaseReport = new ReportManager.PurchaseReport(revenue, adPlatConfig.platId, adzConfig.adzCode, adSourceName, isIntToVideo() ? 1 : -1);
        purchaseReport.setPrecisionTypeStr(adInfo.ecpmPrecision);
        purchaseReport.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        purchaseReport.setSecond_price_max(getMaxSecondPrice());
        purchaseReport.setSecond_price_backup(getMaxSecondPriceBackUp());
        ReportManager.getInstance().reportTradplusAppPurchase(purchaseReport);

        String priceStr = AdUtils.formatValue(costPrice);
        // Prices are routed by source: Adx and Advalue go to reportAdvPrice, Max skips the bidding
        // manager, and any other source goes to BiddingPriceManager under its TradPlus placement
        // id along with mPid.
        if (TextUtils.equals(adSourceName, "Adx") || TextUtils.equals(adSourceName, "Advalue")) {
            reportAdvPrice(priceStr, 1);
        } else  if (!TextUtils.equals(adSourceName,"Max")){
            String id = TradplusSdkManager.getInstance().getTpPlacementId(adInfo, adzConfig.adzType);
            BiddingPriceManager.getInstance().reportPrice(id, priceStr, mPid);
        }

        // The union price report runs for every source, after the branch above.
        reportUnionAdvPrice(priceStr);

    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // When the manager says TradPlus ads may not be requested, the request fails at once.
        if(!TradplusSdkManager.getInstance().canRequestTradPlusAds()){
            log(" Android 15 以上 不请求 tp 广告");
            return false;
        }

        //如果adIdVals是多个值，需要通过逗号进行分割后自行处理。
        String Strings[] = adPlatConfig.adIdVals.split(",");
        // adIdVals must hold at least the app id and the placement id, in that order; with fewer
        // than two parts the request fails.
        if (Strings.length < 2) {
            return false;
        }
        String appId = Strings[0];
        final String pid = Strings[1];

        log("appkey : " + appId);
        log("pid : " + pid);
        // mPid is stored before the empty checks, so it holds the last parsed placement id even
        // when the request is then refused.
        mPid = pid;

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            //应用号为空 返回结束

            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        //初始化 SDK 成功后开始请求广告
        TradplusSdkManager.getInstance().initSDK(ctx, appId, new AdSdkCallbacks.SdkInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Everything here runs only after SDK init succeeds, so a true result from
                // startRequestAd means only that the request was started.
                log("start load");
                //创建对象 调用请求 方法
                tpInterstitial = new TPInterstitial((Activity) ctx, pid);
                //设置监听（必须）
                tpInterstitial.setAdListener(new InterstitialAdListener() {


                    //广告关闭回调（必选）
                    @Override
                    public void onAdClosed(TPAdInfo tpAdInfo) {
                        log("onAdClosed");
                        //调用关闭回调
                        notifyCloseAd();
                    }

                    //广告点击回调
                    @Override
                    public void onAdClicked(TPAdInfo tpAdInfo) {
                        log("onAdClicked");
                        //调用点击回调
                        notifyClickAd();
                    }

                    @Override
                    public void onAdImpression(TPAdInfo tpAdInfo) {
                        log("onAdImpression");
                        //调用显示回调
                        notifyShowAd();

                        /**bidding 价格上报 ---- start*/
                        double revenue = AdUtils.toDoubleOrDefault(tpAdInfo.ecpm, 0.0) / 1000;
                        // The ecpm is parsed with a 0.0 default and divided by 1000. When that
                        // gives no positive value, for example for an unparsable ecpm, the base
                        // adapter's ad price is used instead.
                        if(!(revenue > 0)) {
                            revenue = getAdPrice().doubleValue();
                        }
                        //总的价格上报
                        reportAdRevenue(tpAdInfo, revenue);
                        /**bidding 价格上报 ---- end*/
                    }

                    //广告加载成功回调（必须）
                    @Override
                    public void onAdLoaded(TPAdInfo tpAdInfo) {
                        // Late results after the timeout, or results for a finishing activity, are
                        // ignored without any notify call.
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        if (tpAdInfo == null) {
                            notifyRequestAdFail("");
                            return;
                        }
                        log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName
                                + " adSourceId " + tpAdInfo.adSourceId
                                + " ecpm " + tpAdInfo.ecpm
                                + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork
                                + " networkType " + tpAdInfo.networkType);

                        // childPlacementId must be set here, because startShowAd saves bidding
                        // prices under it.
                        childPlacementId = TradplusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                        //扩展 WF子平台报数据 TP 条件满足时需要指定
                        setWFPlatformId(tpAdInfo.adSourceName);
                        //调用加载成功回调
                        notifyRequestAdSuccess();
                    }

                    //广告加载失败回调（必须）
                    @Override
                    public void onAdFailed(TPAdError tpError) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String msg = " onAdLoadFailed 请求失败 code:" + tpError.getErrorCode() + " msg " + tpError.getErrorMsg();
                        log(msg);

                        // The request is reported before the failure notice, so a failed load
                        // counts as a request even though setWFPlatformId never ran.
                        reportRequestAd();
                        notifyRequestAdFail(msg);
                    }

                    //视频播放开始回调
                    @Override
                    public void onAdVideoStart(TPAdInfo tpAdInfo) {

                    }

                    //视频播放结束回调
                    @Override
                    public void onAdVideoEnd(TPAdInfo tpAdInfo) {

                    }

                    //视频播放错误回调
                    @Override
                    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                        log("onAdVideoError");
                        // Video errors are reported as show errors with the SDK's own code and
                        // message.
                        notifyShowAdError(tpAdError.getErrorCode(),tpAdError.getErrorMsg());
                    }
                });
                // The union request and the rotation request time are recorded just before loadAd,
                // once the listener is in place.
                reportUnionRequest();
                setRotaRequestTime();
                //加载代码（不同平台可能实现方式不同）
                tpInterstitial.loadAd();
            }

            @Override
            public void onInitFail(Object o) {

            }
        });

        //此方法为开始请求，返回true 标识可以缓存 返回false 失败
        return true;
    }

    /**
     * 开始展示 给子平台 调用平台 SDK展示 广告方法
     */
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Bidding prices are saved before showing, under the placement id from onAdLoaded; if no
        // ad has loaded yet, childPlacementId is still null.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用平台展示 广告
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    // Readiness is checked again inside the UI-thread task, which runs after
                    // startShowAd returns; an empty placement string is passed to showAd.
                    log(" showInterstitial ");
                    //显示加载好的广告
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }
}
