/*
 * Loads a Yandex native ad and shows it as a full-screen interstitial overlay that is built in
 * code. startRequestAd checks the comma-separated IDs and starts SDK init through
 * YandexInitManager with an InitCallback. When init succeeds, that callback runs load on the UI
 * thread, and load keeps the returned NativeAd and reports success unless the request has already
 * timed out. startShowAd builds the overlay with renderNativeInter, binds the ad's assets to it,
 * adds it over the activity's content and drives a countdown badge through the shared main-thread
 * handler. The close button removes the overlay and drops the ad, so isLoaded stays false until
 * the next request.
 */
package com.jh.adapters;

import a2.AyP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import e2.cX;

import x1.QAK;
import x1.bikyf;

@Keep
public class YandexCustomIntersAdapter extends cD {

    // 渠道ID
    public final static int ADPLAT_ID = 232;
    private static final String TAG = "------Yandex Native Inters ";

    /**
     * Full-screen overlay, rebuilt by renderNativeInter on each show and removed from its parent
     * by closeAd.
     */
    private FrameLayout intersRootView;
    private TextView countdownView;  // 倒计时显示
    /**
     * Seconds shown on the badge; startShowAd resets it to 5, and the countdown runnable lowers it
     * by one after each repost.
     */
    private int countdown = 5;       // 初始倒计时时间
    /**
     * Bound to the main looper, so the countdown runnable always updates views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ad from the last successful load; a non-null value means loaded, and onFinishClearCache
     * clears it.
     */
    private NativeAd nativeAd;

    /**
     * Init result handler that keeps the placement ID so the load can start once the SDK is ready.
     */
    class InitCallback implements YeOvC.bikyf {
        String pid;

        public InitCallback(String pid) {
            this.pid = pid;
        }

        @Override
        public void onInitSucceed(Object o) {
            // ctx is cast to Activity, so it must be one; if the activity is finishing, the load
            // is skipped and nothing is reported.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            ((Activity) ctx).runOnUiThread(new LoadRunnable());
        }

        @Override
        public void onInitFail(Object o) {
            // An init failure is only logged; no request failure is reported from here.
            log("init fail");
        }

        class LoadRunnable implements Runnable {
            @Override
            public void run() {
                load(pid);
            }
        }
    }
    /**
     * 构造方法
     */
    public YandexCustomIntersAdapter(Context context, QAK cfg, bikyf ad, AyP adPlat) {
        super(context, cfg, ad, adPlat);
    }

    @Override
    public boolean isLoaded() {
        return nativeAd != null;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The event listener is detached before the reference is dropped, so a late click or
        // impression from this ad no longer reaches the notify methods.
        if (nativeAd != null) {
            nativeAd.setNativeAdEventListener(null);
            nativeAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        // Only logged; late load results are dropped instead by the isTimeOut checks in load.
        log("requestTimeOut");
    }

    // 第1步：请求广告
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // adIdVals is read as "appId,pid", so "123,R-M-4" gives appId "123" and pid "R-M-4", and
        // any extra entries are ignored; "123" alone, or "123," (split drops trailing empty
        // strings), gives one entry and returns false.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        String pid = ids[1];

        log("appId: " + appId);
        log("pid: " + pid);

        // appId is only checked and logged, not passed on; only pid reaches InitCallback for the
        // load.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }

        // Returning true only means init was started; the result arrives later as
        // notifyRequestAdSuccess or notifyRequestAdFail from load.
        YandexInitManager.getInstance().initSDK(ctx, "", new InitCallback(pid));

        return true;
    }

    final void load(String pid) {
        // A new loader is made per request; its listener writes back into this adapter's nativeAd
        // field.
        NativeAdLoader mNativeAdLoader = new NativeAdLoader(ctx);
        mNativeAdLoader.setNativeAdLoadListener(new NativeAdLoadListener() {
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                // isTimeOut is the inherited timeout flag; any result that arrives after it is set
                // is logged and dropped without a notify call.
                if(isTimeOut) {
                    log("onAdFailedToLoad: timeout");
                    return;
                }
                // Code and description are joined, so code 3 with description "X" becomes "3, X".
                String error = adRequestError.getCode() + ", " + adRequestError.getDescription();
                log("onAdFailedToLoad: " + error);
                notifyRequestAdFail(error);
            }

            @Override
            public void onAdLoaded(@NonNull NativeAd nativeAd) {
                if(isTimeOut) {
                    log("onAdLoaded: request timeout");
                    return;
                }
                log("onAdLoaded");
                YandexCustomIntersAdapter.this.nativeAd = nativeAd;
                // The listener is attached at load time so that impressions and clicks in the
                // shown overlay become notifyShowAd and notifyClickAd.
                YandexCustomIntersAdapter.this.nativeAd.setNativeAdEventListener(new NativeEventListener());
                notifyRequestAdSuccess();
            }
        });
        // Images load together with the ad, so the media and icon views have them when the ad is
        // bound.
        final NativeAdRequestConfiguration adRequestConfiguration =
                new NativeAdRequestConfiguration.Builder(pid)
                        .setShouldLoadImagesAutomatically(true)
                        .build();
        mNativeAdLoader.loadAd(adRequestConfiguration);
    }

    // 第2步：展示广告
    @Override
    public void startShowAd() {

        // A missing or finishing activity and an unloaded ad all report the same error, code 0
        // with "ctx is null".
        if (ctx == null || ((Activity) ctx).isFinishing() || !isLoaded()) {
            notifyShowAdError(0, "ctx is null");
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the ad can be cleared between posting
                // this runnable and running it.
                if (nativeAd == null) {
                    return;
                }

                renderNativeInter();

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // The view is detached first because addContentView throws if the view already has
                // a parent.
                ViewGroup parent = (ViewGroup) intersRootView.getParent();
                if (parent != null) {
                    parent.removeView(intersRootView);
                }

                ((Activity) ctx).addContentView(intersRootView, layoutParams);

                // 启动倒计时
                countdown = 5;  // 设置倒计时时间为5秒
                // Starting from 5, it shows 5, 4, 3, 2, 1 and 0 one second apart and hides the
                // badge at 0; it then runs once more a second later with countdown at -1 and stops
                // reposting.
                final Runnable countdownRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateCountdown();
                        if (countdown >= 0) {
                            handler.postDelayed(this, 1000); // 每秒更新一次
                            countdown--;
                        }
                    }
                };

                // A zero delay makes the first number appear right after the overlay is added.
                handler.postDelayed(countdownRunnable, 0);
            }
        });
    }

    final void log(String s) {
        cX.LogDByDebug(adPlatConfig.platId + TAG + s);
    }

    /**
     * 事件监听
     */
    private class NativeEventListener implements NativeAdEventListener {

        public NativeEventListener() {
        }

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onLeftApplication() {
            log("onLeftApplication");
        }

        @Override
        public void onReturnedToApplication() {
            log("onReturnedToApplication");
        }

        @Override
        public void onImpression(@Nullable ImpressionData impressionData) {
            // The show is reported on the SDK impression, not when the overlay is added to the
            // screen.
            log("onImpression");
            notifyShowAd();
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    private void renderNativeInter() {
        // A new overlay is made for each show; alpha 180 of 255 dims the activity behind the ad
        // card.
        intersRootView = new FrameLayout(ctx);
        intersRootView.setBackgroundColor(Color.argb(180, 30, 30, 30));

        // Returning true consumes every touch that reaches the overlay, so taps outside the card
        // never reach the activity below.
        intersRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        NativeAdView nativeInterView = new NativeAdView(ctx);

        // 创建一个 LinearLayout 来包裹广告内容
        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        // 内边距
        int pa = r.cX.FxYiN(ctx, 16);
        container.setPadding(pa, pa, pa, pa);

        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        ImageView mFeedbackView = new ImageView(ctx);
        // The fixed ID 1000 lets the countdown badge be placed END_OF this view.
        mFeedbackView.setId(1000);
        RelativeLayout.LayoutParams mFeedbackViewLayoutParams = new RelativeLayout.LayoutParams(
                r.cX.FxYiN(ctx, 20), r.cX.FxYiN(ctx, 20));
        relativeLayout.addView(mFeedbackView, mFeedbackViewLayoutParams);

        // 添加倒计时显示
        countdownView = new TextView(ctx);
        countdownView.setVisibility(View.VISIBLE);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.GRAY);

        RelativeLayout.LayoutParams cdLayoutParams = new RelativeLayout.LayoutParams(
                r.cX.FxYiN(ctx, 20), r.cX.FxYiN(ctx, 20));
        cdLayoutParams.setMargins(r.cX.FxYiN(ctx, 8), 0, 0, 0);
        // The header row reads feedback view, then countdown badge after it, with the close button
        // pinned to the parent's end below.
        cdLayoutParams.addRule(RelativeLayout.END_OF, 1000);

        countdownView.setBackground(background);
        countdownView.setLayoutParams(cdLayoutParams); // 确保在右边显示
        relativeLayout.addView(countdownView);

        // 谷歌广告的关闭按钮
        ImageView googleBt = e2.bikyf.getInstance().getGoogleBt(ctx, true);

        // The close button is the only caller of closeAd in this class.
        googleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        RelativeLayout.LayoutParams googleBtLayoutParams = new RelativeLayout.LayoutParams(
                r.cX.FxYiN(ctx, 20), r.cX.FxYiN(ctx, 20));
        googleBtLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        relativeLayout.addView(googleBt, googleBtLayoutParams);

        container.addView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams mainMediaViewLayoutParams;

        // 顶部
        LinearLayout topLayout = new LinearLayout(ctx);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        mainMediaViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ((LinearLayout.LayoutParams) mainMediaViewLayoutParams).setMargins(0, r.cX.FxYiN(ctx, 16), 0, 0);
        container.addView(topLayout);

        // 创建域名显示 TextView
        TextView titleView = new TextView(ctx);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(14);
        titleView.setPadding(0, r.cX.FxYiN(ctx, 12), 0, 0);
        topLayout.addView(titleView);

        // 广告显示
        TextView ageView = new TextView(ctx);
        ageView.setTextSize(12);
        ageView.setPadding(0, 0, 0, r.cX.FxYiN(ctx, 6));
        topLayout.addView(ageView);

        // 广告媒体
        MediaView mainMediaView = new MediaView(ctx);
        topLayout.addView(mainMediaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, r.cX.FxYiN(ctx, 200)));

        // 创建图标和价格显示 TextView
        ImageView appIcon = new ImageView(ctx);
        TextView priceView = new TextView(ctx);

        LinearLayout bar = new LinearLayout(ctx);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.addView(appIcon, new LinearLayout.LayoutParams(r.cX.FxYiN(ctx, 32), r.cX.FxYiN(ctx, 32)));

        priceView.setPadding(r.cX.FxYiN(ctx, 12), 0, 0, 0);
        bar.addView(priceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 标题
        TextView mTitleView = new TextView(ctx);
        mTitleView.setTextSize(22);
        mTitleView.setPadding(0, 12, 0, 12);
        topLayout.addView(mTitleView);

        // 按钮
        TextView mCallToActionButtonView = new TextView(ctx);
        mCallToActionButtonView.setTextColor(Color.WHITE);
        mCallToActionButtonView.setGravity(Gravity.CENTER);
        // 设置背景和圆角
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setCornerRadius(16f);
        buttonBackground.setColor(Color.BLACK);
        mCallToActionButtonView.setBackground(buttonBackground);

        LinearLayout.LayoutParams buttonViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, r.cX.FxYiN(ctx, 42)
        );
        buttonViewLayoutParams.setMargins(0, r.cX.FxYiN(ctx, 8), 0, r.cX.FxYiN(ctx, 8));
        topLayout.addView(mCallToActionButtonView, buttonViewLayoutParams);

        // 添加广告标记布局
        TextView warning = new TextView(ctx);
        warning.setTextSize(12);
        topLayout.addView(warning, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 将容器添加到 NativeAdView，并使其在中间位置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        nativeInterView.removeAllViews();
        nativeInterView.addView(container, params);

        // Each view is handed to the SDK by role, for example titleView as the domain view and
        // ageView as the sponsored view, and binding fills them from the ad.
        NativeAdViewBinder viewBinder = new NativeAdViewBinder.Builder(nativeInterView)
                .setTitleView(mTitleView)
                .setDomainView(titleView)
                .setWarningView(warning)
                .setSponsoredView(ageView)
                .setFeedbackView(mFeedbackView)
                .setCallToActionView(mCallToActionButtonView)
                .setMediaView(mainMediaView)
                .setIconView(appIcon)
                .setPriceView(priceView)
                .build();

        // Binding happens before startShowAd adds the overlay to the activity.
        bindNativeView(viewBinder);

        intersRootView.removeAllViews();
        // The NativeAdView fills the overlay, and its container is centred by the CENTER_VERTICAL
        // gravity set above.
        intersRootView.addView(nativeInterView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        log("render success");
    }


    private void bindNativeView(NativeAdViewBinder binder) {
        try {
            // A binding exception is reported as a show error with code 0 and the message, instead
            // of escaping from the UI-thread runnable.
            nativeAd.bindNativeAd(binder);
        } catch (Exception e) {
            log("render fail: " + e.getLocalizedMessage());
            notifyShowAdError(0, "render fail: " + e.getLocalizedMessage());
        }
    }
    private void closeAd() {
        if(intersRootView != null) {
            ((ViewGroup)(intersRootView.getParent())).removeView(intersRootView);
        }
        // Clearing after removal leaves isLoaded false, so this ad cannot be shown again without a
        // new request.
        onFinishClearCache();
        notifyCloseAd();
    }

    private void updateCountdown() {
        if (countdownView != null) {
            // Shows the current value and hides the badge at 0 or below; the caller stops
            // reposting once countdown falls below 0.
            countdownView.setText(String.valueOf(countdown));
            if(countdown <= 0) {
                countdownView.setVisibility(View.GONE);
            }
        }
    }

}
