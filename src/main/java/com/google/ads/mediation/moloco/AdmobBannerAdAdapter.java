/*
 * Wraps a Moloco Banner as an AdMob MediationBannerAd. loadAndShow checks its inputs, records the
 * banner id, reports the request and starts the load through MolocoAdUtils.loadBannerAd. On
 * success it stores the banner, passes itself to AdMob through callback.onSuccess, and attaches a
 * show listener that forwards impressions, opens and clicks to the callback AdMob returned and to
 * ReportManager. getView wraps the stored banner in a fixed-size frame, and destroy releases the
 * banner.
 */
package com.google.ads.mediation.moloco;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.DipUtils;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;

public class AdmobBannerAdAdapter implements MediationBannerAd {
	private Banner bannerAd;
	private AdFormatType adFormatType;
	private String bannerId;
	private String userId;
	private String displayManagerName;
	private String displayManagerVersion;

	public AdmobBannerAdAdapter(String userId, String adTag, String sdkVersion) {
		this.adFormatType = AdFormatType.BANNER;
		this.userId = userId;
		this.displayManagerName = adTag;
		this.displayManagerVersion = sdkVersion;
	}

	/**
	 * Hidden and show-failed events are received but ignored, so neither reaches AdMob or
	 * ReportManager.
	 */
	private BannerAdShowListener createAdViewAdShowListener(AdFormatType adFormatType, final MediationBannerAdCallback callback) {
		return new BannerAdShowListener() {
			@Override
			public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
				// Each successful show reports an impression, then an open, then the show event to
				// ReportManager under the stored banner id.
				callback.reportAdImpression();
				callback.onAdOpened();
				ReportManager.getInstance().reportShowAd(AdmobBannerAdAdapter.this.bannerId, "");
			}

			@Override
			public void onAdClicked(@NonNull MolocoAd molocoAd) {
				callback.reportAdClicked();
				ReportManager.getInstance().reportClickAd(AdmobBannerAdAdapter.this.bannerId, "");
			}

			@Override
			public void onAdHidden(@NonNull MolocoAd molocoAd) {
			}

			@Override
			public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
			}
		};
	}

	/**
	 * Clearing the field afterwards means a later getView call dereferences null, so getView must
	 * not run after destroy.
	 */
	public void destroy() {
		if (this.bannerAd != null) {
			this.bannerAd.destroy();
		}

		this.bannerAd = null;
	}

	@Override
	@NonNull
	public View getView() {
		// bannerAd is set only in onAdLoadSuccess, so this view is valid only after a successful
		// load and before destroy.
		Banner adViewAd = this.bannerAd;
		FrameLayout frameLayout = new FrameLayout(adViewAd.getContext());
		// fixed 320x50 dp banner container
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(DipUtils.dip2px(adViewAd.getContext(), 320.0F), DipUtils.dip2px(adViewAd.getContext(), 50.0F)));
		frameLayout.addView(adViewAd);
		return frameLayout;
	}

	public void loadAndShow(@NonNull final Banner adLoader, @NonNull final String bannerId, @NonNull final Activity activity, @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback, String extra) {
		AdLoad.Listener listener = new AdLoad.Listener() {
			@Override
			public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
				// The banner is stored before onSuccess so that getView, which reads this field,
				// already has it.
				AdmobBannerAdAdapter.this.bannerAd = adLoader;
				MediationBannerAdCallback adViewAdCallback = (MediationBannerAdCallback)callback.onSuccess(AdmobBannerAdAdapter.this);
				ReportManager.getInstance().reportRequestAdScucess(AdmobBannerAdAdapter.this.bannerId);
				// The show listener is attached only after a successful load and uses the callback
				// that onSuccess returned.
				BannerAdShowListener bannerAdShowListener = AdmobBannerAdAdapter.this.createAdViewAdShowListener(AdmobBannerAdAdapter.this.adFormatType, adViewAdCallback);
				adLoader.setAdShowListener(bannerAdShowListener);
			}

			@Override
			public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
				// Load failures reach AdMob with code 0 and the Moloco error description.
				callback.onFailure(new AdError(0, molocoAdError.getDescription(), ""));
				ReportManager.getInstance().reportRequestAdError(AdmobBannerAdAdapter.this.bannerId, 0, "");
			}
		};
		// Invalid input fails with code 0 and an empty message, and no request is reported to
		// ReportManager.
		if (adLoader != null && !TextUtils.isEmpty(bannerId) && activity != null) {
			// The id is stored before loading so that the listener's report calls use it.
			this.bannerId = bannerId;
			ReportManager.getInstance().reportRequestAd(this.bannerId);
			MolocoAdUtils.loadBannerAd(adLoader, bannerId, this.userId, this.displayManagerName, this.displayManagerVersion, this.adFormatType, activity, listener, extra);
		} else {
			callback.onFailure(new AdError(0, "", ""));
		}
	}
}
