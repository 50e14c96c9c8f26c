/*
 * Starts the Maticoo ad SDK once per app through a lazily created singleton. The init
 * configuration uses the inherited first id as app key, with logging off, and adds any extras
 * stored by setLocalParam. An Activity is chosen to initialise with, and a GDPR consent flag is
 * set for EEA users. The outcome is passed to the inherited OnInitSuccess and OnInitFaile
 * callbacks. setLocalParam must run before initPlatforSDK for its map to be included.
 * getElementList separately supplies a fixed set of native ad elements.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.maticoo.sdk.InitConfiguration;
import com.maticoo.sdk.ad.nativead.NativeAdOptions;
import com.maticoo.sdk.core.InitCallback;
import com.maticoo.sdk.core.MaticooAds;
import com.maticoo.sdk.utils.error.InternalError;

import app.core.helper.AppHelper;
import manager.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaticooInitManager extends AdSdkCallbacks {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile MaticooInitManager instance = null;
    private Map<String, Object> localParams;

    private MaticooInitManager() {
        TAG = "ZMaticooInitManager ";
    }

    /**
     * The first null check avoids locking once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static MaticooInitManager getInstance() {
        if (instance == null) {
            synchronized (MaticooInitManager.class) {
                if (instance == null) {
                    instance = new MaticooInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new list on each call, so a caller can change its copy without affecting later
     * callers.
     */
    public List<NativeAdOptions.AdElement> getElementList() {
        List<NativeAdOptions.AdElement> elementList = new ArrayList<>();
        elementList.add(NativeAdOptions.AdElement.TITLE);
        elementList.add(NativeAdOptions.AdElement.CALL_TO_ACTION);
        elementList.add(NativeAdOptions.AdElement.DESCRIBE);
        return elementList;
    }

    @Override
    public void initPlatforSDK(Context ctx) {
        InitConfiguration.Builder builder = new InitConfiguration.Builder()
                .appKey(FIRSTID)
                .logEnable(false);
        // Extras are attached only when setLocalParam has stored a non-null map.
        if (localParams != null) {
            builder.localExtra(localParams);
        }
        InitConfiguration configuration = builder.build();
        Activity activity;
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        } else {
            // When ctx is not an Activity, the helper's context is used instead, and the cast
            // requires that context to be an Activity or null.
            activity = (Activity) AppHelper.getInstance().getContext();
        }
        // With no usable Activity, failure is reported with an empty message and the SDK is not
        // initialised.
        if (activity == null || activity.isFinishing()) {
            OnInitFaile("");
            return;
        }
        
        boolean isEea = SdkConfig.getInstance().isLocationEea(ctx);
        boolean allowPersonalAds = SdkConfig.getInstance().isAllowPersonalAds(ctx);
        // Consent is set only for users located in the EEA, where the flag follows whether
        // personalised ads are allowed. Elsewhere the SDK's consent state is not touched.
        if (isEea) {
            if (allowPersonalAds) {
                MaticooAds.setGDPRConsent(true);
            } else {
                MaticooAds.setGDPRConsent(false);
            }
        }
        
        // The callbacks forward the SDK error object itself on failure, and an empty message on
        // success.
        MaticooAds.init(activity, configuration, new InitCallback() {

            @Override
            public void onError(InternalError internalError) {
                OnInitFaile(internalError);
            }

            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }
        });
    }

    public void setLocalParam(Map<String, Object> param) {
        localParams = param;
    }
}
