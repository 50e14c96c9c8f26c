/*
 * Wraps a Moloco InterstitialAd as an AdMob MediationInterstitialAd. loadInterAd checks its
 * inputs, records the id, reports the request and starts the load through
 * MolocoAdUtils.loadInterFullscreenAd. On success it stores the ad and keeps the callback that
 * AdMob returns from onSuccess. showAd later builds a show listener around that callback, which
 * forwards impressions, failures, clicks and closes to AdMob and ReportManager.
 */
package com.google.ads.mediation.moloco;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.InterstitialAdShowListener;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;

public class AdmobInterstitialAdAdapter implements MediationInterstitialAd {
	@Nullable
	private InterstitialAd ad;
	private AdFormatType adFormatType;
	/**
	 * Set from callback.onSuccess when a load succeeds; showAd passes it to each new show
	 * listener.
	 */
	private MediationInterstitialAdCallback showCallback;
	private String interId;
	private String userId;
	private String displayManagerName;
	private String displayManagerVersion;

	public AdmobInterstitialAdAdapter(String userId, String adTag, String sdkVersion) {
		this.adFormatType = AdFormatType.INTERSTITIAL;
		this.userId = userId;
		this.displayManagerName = adTag;
		this.displayManagerVersion = sdkVersion;
	}

	private InterstitialAdShowListener createAdShowListener(final AdFormatType adFormatType, final MediationInterstitialAdCallback listener) {
		return new InterstitialAdShowListener() {
			@Override
			public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
				listener.reportAdImpression();
				listener.onAdOpened();
				ReportManager.getInstance().reportShowAd(AdmobInterstitialAdAdapter.this.interId, "");
			}

			@Override
			public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
				// Show failures use code 106 with a message that starts with the format's
				// title-case name.
				AdError showError = new AdError(106, adFormatType.toTitlecase() + " Ad failed to be shown", "com.moloco.sdk");
				listener.onAdFailedToShow(showError);
			}

			@Override
			public void onAdClicked(@NonNull MolocoAd molocoAd) {
				listener.reportAdClicked();
				ReportManager.getInstance().reportClickAd(AdmobInterstitialAdAdapter.this.interId, "");
			}

			@Override
			public void onAdHidden(@NonNull MolocoAd molocoAd) {
				// Closing reports onAdClosed to AdMob and a close event under the stored id.
				listener.onAdClosed();
				ReportManager.getInstance().reportCloseAd(AdmobInterstitialAdAdapter.this.interId);
			}
		};
	}

	public void destroy() {
		if (this.ad != null) {
			this.ad.destroy();
		}

		this.ad = null;
	}

	public void loadInterAd(@NonNull final InterstitialAd ad, @NonNull final String interId, @NonNull final Activity activity, @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback, @Nullable String extra) {
		AdLoad.Listener listener = new AdLoad.Listener() {
			@Override
			public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
				// The ad is stored only on success, so showAd does nothing for an ad that failed
				// or never finished loading.
				AdmobInterstitialAdAdapter.this.ad = ad;
				AdmobInterstitialAdAdapter.this.showCallback = (MediationInterstitialAdCallback)callback.onSuccess(AdmobInterstitialAdAdapter.this);
				ReportManager.getInstance().reportRequestAdScucess(AdmobInterstitialAdAdapter.this.interId);
			}

			@Override
			public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
				// Load failures reach AdMob with code 0 and the Moloco description, and are also
				// reported to ReportManager.
				callback.onFailure(new AdError(0, molocoAdError.getDescription(), ""));
				ReportManager.getInstance().reportRequestAdError(AdmobInterstitialAdAdapter.this.interId, 0, "");
			}
		};
		// Invalid input fails with code 0 and an empty message, and no request is reported.
		if (ad != null && !TextUtils.isEmpty(interId) && activity != null) {
			this.interId = interId;
			ReportManager.getInstance().reportRequestAd(this.interId);
			MolocoAdUtils.loadInterFullscreenAd(ad, interId, this.userId, this.displayManagerName, this.displayManagerVersion, this.adFormatType, activity, listener, extra);
		} else {
			callback.onFailure(new AdError(0, "", ""));
		}
	}

	@Override
	public void showAd(Context context) {
		// When no ad is loaded, or after destroy, this returns without telling AdMob that the show
		// did not happen.
		if (this.ad != null) {
			ReportManager.getInstance().postShowTimeOut(this.interId);
			// A new show listener is built on every call, using the callback kept at load time.
			this.ad.show(this.createAdShowListener(this.adFormatType, this.showCallback));
		}
	}
}
