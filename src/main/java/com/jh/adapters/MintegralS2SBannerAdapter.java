/*
 * Serves a Mintegral banner whose ad comes from a server-side bid. preLoadBid reads the app id and
 * unit id from the comma-separated id string. It starts SDK init if needed; otherwise it builds a
 * BidRequest carrying the SDK's buyer uid as token. onBidResult stores the returned payload and
 * bid result and reports the price. startRequestAd creates an MBBannerView on the UI thread, maps
 * its listener events to the base adapter's notify methods, and loads it from the stored payload.
 * startShowAd then puts the view, centred, into rootView. receiveBidResult uses the stored bid
 * result for win and loss notices, so these steps depend on onBidResult having run first.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.UserApp;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import bid.BidRequest;
import bid.BidResult;
import config.AdapterCallback;
import app.core.helper.AppHelper;
import manager.LogUtil;
import model.AdEventListener;
import model.AdPlatConfig2;
import app.channel.AdIdProvider;
import app.channel.AdUtils;

import java.util.Map;

public class MintegralS2SBannerAdapter extends BaseBannerAdapter {

    /**
     * Created on the UI thread in startRequestAd. Pause, resume, cache clearing and show all skip
     * the view while it is still null.
     */
    private MBBannerView mMBBannerView;
    public static final int ADPLAT_S2S_ID = 789;
    private String mAppid;
    private String mUnitid;
    /**
     * Payload from the latest onBidResult; the banner is loaded only when this is non-empty.
     */
    private String mPayload;
    /**
     * Kept so receiveBidResult can send the bid's own nurl and lurl; null until a bid result
     * arrives.
     */
    private BidResult resultBidder;
    public MintegralS2SBannerAdapter(ViewGroup adViewContainer, Context context, AdPlatConfig2 adzConfig, AdEventListener bannerListener, AdapterCallback adapterCallback) {
        super(adViewContainer, context, adzConfig, bannerListener,adapterCallback);
    }
    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Banner " + msg);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMBBannerView != null) {
            mMBBannerView.release();
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals needs at least three comma-separated parts. For example, "a,b,c" gives app id
        // "a" and unit id "c"; the middle part is not read here.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];

        // ctx is cast to Activity, so these checks rely on the adapter being built with an
        // Activity context.
        if(TextUtils.isEmpty(mUnitid) || ctx == null ||((Activity)ctx).isFinishing()){
            return null;
        }

        // If the SDK is not initialised yet, init is started and this round makes no bid. A later
        // preLoadBid can bid once init has finished.
        boolean isInit = MintegralSdkManager.getInstance().isInit();
        if(!isInit){
            MintegralSdkManager.getInstance().initSDK(ctx , adPlatConfig.adIdVals , null);
            return null;
        }

        String buyerid = BidManager.getBuyerUid(ctx);

        log(" preLoadBid buyerid " + buyerid);

        BidRequest request = new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(AdUtils.toStr(15))
                .setAdzTag(AdUtils.toStr(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_16.5.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWinner, double outPrice, String lossNotificationUrl, Map<String, Object> ext) {
        // The base class handles the outcome first. Win and loss notices are skipped when no bid
        // result was ever stored.
        super.receiveBidResult(isWinner,outPrice,lossNotificationUrl,ext);
        if(resultBidder == null){
            return;
        }
        notifyDisplayWinner(isWinner,resultBidder.getNurl() , resultBidder.getLurl(),outPrice,lossNotificationUrl);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The id string is parsed again here rather than reusing preLoadBid's fields; the second
        // part is read into appkey but not used further.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return false;
        }
        String appid = ids[0];
        String appkey = ids[1];
        String unitid = ids[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid) || ctx == null ||((Activity)ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Orientation is judged by comparing the application's screen width and height.
                // Wider than tall uses a fixed 320x50 banner size; otherwise the banner is full
                // screen width and 56 dp tall.
                int screenWidth = AdIdProvider.getScreenWidth(AppHelper.getApplication());
                int screenHeight = AdIdProvider.getScreenHeight(AppHelper.getApplication());
                mMBBannerView = new MBBannerView(ctx);
                if (screenWidth > screenHeight) {//横屏
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", mUnitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, AdIdProvider.getScreenWidth(ctx), AdIdProvider.dpToPx(ctx, 56)), "", mUnitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                mMBBannerView.setBannerAdListener(new BannerAdListener() {

                    @Override
                    public void closeFullScreen(MBridgeIds ids) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onClick(MBridgeIds ids) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds ids) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds ids) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds ids, String error) {
                        log("onLoadFailed: " +  error);
                        // The SDK error text is only logged; the failure is reported with an empty
                        // message.
                        notifyRequestAdFail("");
                    }

                    @Override
                    public void onLoadSuccessed(MBridgeIds ids) {
                        log("onLoadSuccessed");
                        notifyRequestAdSuccess();
                    }

                    // The impression callback, not load success, is what reports the ad as shown.
                    @Override
                    public void onLogImpression(MBridgeIds ids) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void showFullScreen(MBridgeIds ids) {
                        log("banner showFullScreen");
                    }
                });
                // Without a stored payload the view is configured but never loaded, so no load
                // callback follows for this request.
                if(mMBBannerView != null && !TextUtils.isEmpty(mPayload)){
                    mMBBannerView.loadFromBid(mPayload);
                }
            }
        });
        // Returns true as soon as the UI task is posted; the real load result arrives later
        // through the listener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        // The same Activity cast as in request applies, so a null or finishing Activity skips
        // showing.
        if(ctx == null ||((Activity)ctx).isFinishing()){
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                if (rootView != null) {
                    // The container is cleared first so that only this banner is shown in it.
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams lp;
                    int screenWidth = AdIdProvider.getScreenWidth(AppHelper.getApplication());
                    int screenHeight = AdIdProvider.getScreenHeight(AppHelper.getApplication());
                    // The layout size matches the size chosen at init: 320x50 dp in landscape,
                    // otherwise full width by 56 dp.
                    if (screenWidth > screenHeight) {//横屏
                        lp = new RelativeLayout.LayoutParams(AdIdProvider.dpToPx(AppHelper.getApplication(), 320), AdIdProvider.dpToPx(AppHelper.getApplication(), 50));
                    } else {
                        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, AdIdProvider.dpToPx(UserApp.curApp(), 56));
                    }
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    if(mMBBannerView != null){
                        // The view's request id is recorded as the creative id before the view is
                        // attached.
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                        mMBBannerView.setLayoutParams(lp);
                        rootView.addView(mMBBannerView);
                    }
                }
            }
        });
    }
}
