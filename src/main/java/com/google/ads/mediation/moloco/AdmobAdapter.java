/*
 * Bridges Google Mobile Ads mediation to the Moloco SDK for banner, interstitial and rewarded
 * formats. initialize succeeds at once if MolocoInitManager reports it is initialized; otherwise
 * it reads the first configuration's server parameters and calls initializeMolocoSdk.
 * initializeMolocoSdk takes the app key from the comma-separated "parameter" value and gives up
 * after three calls on one adapter instance. Each load method first checks initialization, then
 * requires an Activity, parses the ad unit id, creates the Moloco ad object, and hands it to a
 * newly built per-format adapter that reports back through the AdMob callback. The attempt counter
 * is the only mutable state shared across these calls.
 */
package com.google.ads.mediation.moloco;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.jh.adapters.MolocoInitCallbacks;
import com.jh.adapters.MolocoInitManager;
import com.moloco.sdk.publisher.AdFormatType;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.RewardedInterstitialAd;

import logging.AdLogger;

import java.util.List;

public class AdmobAdapter extends Adapter {
	public static final String TAG = "MolocoAdmobAdapter--";
	public static final String SDK_ERROR_DOMAIN = "com.moloco.sdk";
	/**
	 * initializeMolocoSdk compares against a literal 3 of the same value, so changing this
	 * constant alone does not change the retry limit.
	 */
	public static final int MAX_MOLOCO_SDK_INITIALIZE_ATTEMPTS = 3;
	/**
	 * Passed as the display manager name to every per-format adapter created by the load helpers.
	 */
	public static final String DISPLAY_MANAGER = "MOLOCO_SDK_ADMOB";
	@VisibleForTesting(otherwise = 2)
	public static String SDK_VERSION = MobileAds.getVersion().toString();
	@VisibleForTesting(otherwise = 2)
	public static String ADAPTER_VERSION = "2.1.1.0";
	/**
	 * All four errors share the com.moloco.sdk domain, and the load paths pass them to
	 * callback.onFailure unchanged.
	 */
	public static final AdError adErrorContextNotActivity =
			new AdError(105, "Moloco requires an Activity context to load ads.", SDK_ERROR_DOMAIN);
	public static final AdError adErrorSDKNotInitialized = new AdError(101, "Sdk was not initialized", SDK_ERROR_DOMAIN);
	public static final AdError adErrorInvalidServerParameters =
			new AdError(102, "Missing or invalid server parameters.", SDK_ERROR_DOMAIN);
	public static final AdError adErrorNoFill = new AdError(103, "No fill", SDK_ERROR_DOMAIN);

	/**
	 * Counts every initializeMolocoSdk call on this instance, including those triggered by failed
	 * load requests, and is never reset.
	 */
	private int molocoSdkInitializeAttempts = 0;

	private void initializeMolocoSdk(Context context, Bundle serverParameters, InitializationCompleteCallback initializationCompleteCallback) {
		// Incrementing before the check lets calls 1 to 3 proceed; from the fourth call on,
		// initialization fails at once without contacting the SDK.
		this.molocoSdkInitializeAttempts++;
		if (this.molocoSdkInitializeAttempts > 3) {
			this.log("Initialization failed. Max Moloco SDK initialization retries reached - 3");
			// The callback is null when a load method triggers initialization, so failures on that
			// path are only logged.
			if (initializationCompleteCallback != null) {
				initializationCompleteCallback.onInitializationFailed("Max Moloco SDK initialization retries reached - 3");
			}

		} else {
			// An empty key comes back whenever "parameter" is missing or has no comma, so a key
			// sent without a unit id fails here.
			String appKey = this.parseAppKey(serverParameters);
			if (TextUtils.isEmpty(appKey)) {
				this.log("Initialization failed. Initialization failed as there was no `appKey` sent in the `parameter`");
				if (initializationCompleteCallback != null) {
					initializationCompleteCallback.onInitializationFailed("Initialization failed as there was no `appKey` sent in the `parameter`");
				}

			} else {
				this.log("initializeMolocoSdk appKey: " + appKey);
				// The outcome arrives later through the listener; either result reaches AdMob only
				// when a completion callback was supplied.
				MolocoInitManager.getInstance().initSDK(context, appKey, new MolocoInitCallbacks.InitListener() {
					@Override
					public void onInitSucceed(Object o) {
						AdmobAdapter.this.log("Initialization success. ");
						if (initializationCompleteCallback != null) {
							initializationCompleteCallback.onInitializationSucceeded();
						}

					}

					@Override
					public void onInitFail(Object o) {
						AdmobAdapter.this.log("Initialization failed. ");
						if (initializationCompleteCallback != null) {
							initializationCompleteCallback.onInitializationFailed("init fail");
						}

					}
				});
			}
		}
	}

	private void log(String log) {
		// Every message carries the TAG prefix so this adapter's lines can be filtered in the
		// debug log.
		AdLogger.LogDByAdMobDebug(TAG + log);
	}

	// "parameter" holds "appKey,adUnitId"
	private String parseAdUnitId(Bundle serverParameters) {
		// Returns the second comma-separated field: "key1,unit1" gives "unit1", "key1" gives "",
		// and fields after the second are ignored.
		String parameter = serverParameters.getString("parameter");
		if (TextUtils.isEmpty(parameter)) {
			return "";
		} else {
			// String.split drops trailing empty strings, so "key1," yields one element and the
			// result is "".
			String[] list = parameter.split(",");
			return list.length > 1 ? list[1] : "";
		}
	}

	private String parseAppKey(Bundle serverParameters) {
		String parameter = serverParameters.getString("parameter");
		// The key is returned only when a second field exists, so "key1" alone yields "" even
		// though the key is present.
		if (!TextUtils.isEmpty(parameter)) {
			String[] list = parameter.split(",");
			if (list.length > 1) {
				return list[0];
			}
		}

		return "";
	}

	private VersionInfo toVersionInfo(String versionString) {
		// Drops any suffix after the first hyphen, for example "1.2.3-beta" becomes "1.2.3".
		if (versionString.indexOf("-") >= 0) {
			versionString = versionString.substring(0, versionString.indexOf("-"));
		}

		// Needs at least three dot-separated parts; a two-part string such as "22.1" makes the
		// index on the next lines throw ArrayIndexOutOfBoundsException.
		String[] versionInfoArray = versionString.split("\\.");
		int major = Integer.parseInt(versionInfoArray[0]);
		int minor = Integer.parseInt(versionInfoArray[1]);
		int micro = 0;
		if (versionInfoArray[2] != null) {
			// Non-digit characters are stripped from the third part, so "3a" parses as 3.
			micro = Integer.parseInt(versionInfoArray[2].replaceAll("[^0-9]", ""));
		}

		if (versionInfoArray.length > 3) {
			micro = micro * 100 + Integer.parseInt(versionInfoArray[3]);
		}

		return new VersionInfo(major, minor, micro);
	}

	@Override
	public VersionInfo getSDKVersionInfo() {
		return this.toVersionInfo(SDK_VERSION);
	}

	@Override
	public VersionInfo getVersionInfo() {
		return this.toVersionInfo(ADAPTER_VERSION);
	}

	@Override
	public void initialize(Context context, InitializationCompleteCallback completionHandler, List<MediationConfiguration> mediationConfigurations) {
		// When the SDK is already initialized, the configurations are not read and
		// completionHandler is called at once.
		if (MolocoInitManager.getInstance().isInit()) {
			completionHandler.onInitializationSucceeded();
		} else {
			// Only the first configuration's server parameters are used; any others in the list
			// are ignored.
			Bundle serverParameters = ((MediationConfiguration)mediationConfigurations.get(0)).getServerParameters();
			this.log("Initialization start, server params: " + serverParameters);
			this.initializeMolocoSdk(context, serverParameters, completionHandler);
		}
	}

	@Override
	public void loadBannerAd(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
		this.log("loadBannerAd ");
		AdFormatType adFormatType = AdFormatType.BANNER;
		Bundle serverParameters = mediationBannerAdConfiguration.getServerParameters();
		Context context = mediationBannerAdConfiguration.getContext();
		// When the SDK is not ready, this request starts initialization without a callback and
		// fails immediately rather than waiting, so only a later request can load once
		// initialization finishes.
		if (!MolocoInitManager.getInstance().isInit()) {
			this.initializeMolocoSdk(context, serverParameters, (InitializationCompleteCallback)null);
			callback.onFailure(adErrorSDKNotInitialized);
		} else if (context instanceof Activity) {
			Activity activity = (Activity)context;
			this.log("loadBannerAd Server params: " + serverParameters);
			String adUnitId = this.parseAdUnitId(serverParameters);
			if (TextUtils.isEmpty(adUnitId)) {
				this.log("Ad load failure. Reason: Ad Unit id is null");
				callback.onFailure(adErrorInvalidServerParameters);
			} else {
				this.log("loadBannerAd adUnitId: " + adUnitId);
				Banner adLoader = Moloco.createBanner(activity, adUnitId);
				// A null Banner is reported as invalid server parameters, the same as an empty ad
				// unit id.
				if (adLoader == null) {
					this.log("Cannot create Banner object");
					callback.onFailure(adErrorInvalidServerParameters);
				} else {
					// The extra string is always empty on this path.
					String extra = "";
					this.loadBannerAd(adLoader, adUnitId, activity, callback, extra);
				}
			}
		} else {
			callback.onFailure(adErrorContextNotActivity);
		}
	}

	@Override
	public void loadInterstitialAd(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
		this.log("loadInterstitialAd ");
		AdFormatType adFormatType = AdFormatType.INTERSTITIAL;
		Bundle serverParameters = mediationInterstitialAdConfiguration.getServerParameters();
		Context context = mediationInterstitialAdConfiguration.getContext();
		// Uses the same not-initialized handling as banners: initialization starts with no
		// callback and this request fails.
		if (!MolocoInitManager.getInstance().isInit()) {
			this.initializeMolocoSdk(context, serverParameters, (InitializationCompleteCallback)null);
			callback.onFailure(adErrorSDKNotInitialized);
		} else {
			Activity activity = null;
			if (context instanceof Activity) {
				activity = (Activity)context;
			}

			// Non-Activity contexts leave activity null and fail here, before the server
			// parameters are parsed.
			if (activity == null) {
				callback.onFailure(adErrorContextNotActivity);
			} else {
				this.log("loadInterstitialAd Server params: " + serverParameters);
				String adUnitId = this.parseAdUnitId(serverParameters);
				if (TextUtils.isEmpty(adUnitId)) {
					this.log("Ad load failure. Reason: Ad Unit id is null");
					callback.onFailure(adErrorInvalidServerParameters);
				} else {
					this.log("loadInterstitialAd adUnitId: " + adUnitId);
					InterstitialAd ad = Moloco.createInterstitial(activity, adUnitId);
					if (ad == null) {
						this.log("Cannot create Interstitial object");
						callback.onFailure(adErrorInvalidServerParameters);
					} else {
						String extra = "";
						this.loadInterstitialAd(ad, adUnitId, activity, callback, extra);
					}
				}
			}
		}
	}

	@Override
	public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
		this.log("loadRewardedAd ");
		AdFormatType adFormatType = AdFormatType.REWARDED;
		Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
		Context context = mediationRewardedAdConfiguration.getContext();
		// Uses the same not-initialized handling as the other formats; this request fails even if
		// initialization later succeeds.
		if (!MolocoInitManager.getInstance().isInit()) {
			this.initializeMolocoSdk(context, serverParameters, (InitializationCompleteCallback)null);
			callback.onFailure(adErrorSDKNotInitialized);
		} else {
			Activity activity = null;
			if (context instanceof Activity) {
				activity = (Activity)context;
			}

			if (activity == null) {
				callback.onFailure(adErrorContextNotActivity);
			} else {
				this.log("loadRewardedAd Server params: " + serverParameters);
				String adUnitId = this.parseAdUnitId(serverParameters);
				if (TextUtils.isEmpty(adUnitId)) {
					this.log("Ad load failure. Reason: ad unit id is null");
					callback.onFailure(adErrorInvalidServerParameters);
				} else {
					this.log("loadRewardedAd adUnitId: " + adUnitId);
					// Rewarded requests are served by a Moloco rewarded interstitial object.
					RewardedInterstitialAd ad = Moloco.createRewardedInterstitial(activity, adUnitId);
					if (ad == null) {
						this.log("Cannot create Rewarded object");
						callback.onFailure(adErrorInvalidServerParameters);
					} else {
						String extra = "";
						this.loadRewardedAd(ad, adUnitId, activity, callback, extra);
					}
				}
			}
		}
	}

	/**
	 * Each load builds a new AdmobInterstitialAdAdapter with an empty user id, so no adapter state
	 * carries over between requests.
	 */
	@VisibleForTesting(otherwise = 2)
	public void loadInterstitialAd(InterstitialAd adLoader, String interId, Activity activity, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback, String extra) {
		(new AdmobInterstitialAdAdapter("", DISPLAY_MANAGER, SDK_VERSION)).loadInterAd(adLoader, interId, activity, callback, extra);
	}

	/**
	 * Passes the rewarded object to loadVideo on a newly built AdmobRewardedAdAdapter, with the
	 * same empty user id and display manager values as the other formats.
	 */
	@VisibleForTesting(otherwise = 2)
	public void loadRewardedAd(RewardedInterstitialAd adLoader, String interId, Activity activity, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback, String extra) {
		(new AdmobRewardedAdAdapter("", DISPLAY_MANAGER, SDK_VERSION)).loadVideo(adLoader, interId, activity, callback, extra);
	}

	/**
	 * Passes the banner to loadAndShow on a newly built AdmobBannerAdAdapter.
	 */
	@VisibleForTesting(otherwise = 2)
	public void loadBannerAd(Banner adLoader, String interId, Activity activity, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback, String extra) {
		(new AdmobBannerAdAdapter("", DISPLAY_MANAGER, SDK_VERSION)).loadAndShow(adLoader, interId, activity, callback, extra);
	}

	public AdmobAdapter() {
	}
}
