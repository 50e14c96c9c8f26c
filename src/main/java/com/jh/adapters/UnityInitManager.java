/*
 * Initializes the Unity Ads SDK through a lazily created singleton and passes privacy settings to
 * it through MetaData. initPlatforSDK writes a GDPR consent flag for EEA users and then starts
 * initialization with FIRSTID. The result goes to OnInitSuccess or OnInitFaile, and on failure the
 * error and message are kept for getError and getMessage. updatePrivacyStates writes the
 * child-directed flag, based on the age-restriction check, using the application context.
 */
package com.jh.adapters;

import android.content.Context;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import app.core.helper.AppHelper;
import manager.AgeRestrictionUtils;
import manager.SdkConfig;

public class UnityInitManager extends AdSdkCallbacks {

    private static final String CHILD_DIRECTED_DATA_KEY = "user.nonbehavioral";
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static UnityInitManager instance = null;
    /**
     * Null until initialization fails; set only by the failure callback.
     */
    private UnityAds.UnityAdsInitializationError mError = null;
    private String mMessage ;

    private UnityInitManager() {
        TAG = "UnityInitManager ";
    }

    public static UnityInitManager getInstance() {
        if (null == instance) {
            synchronized (UnityInitManager.class) {
                if (null == instance) {
                    instance = new UnityInitManager();
                }
            }
        }
        return instance;
    }

    public UnityAds.UnityAdsInitializationError getError() {
        return mError;
    }
    public String getMessage() {
        return mMessage;
    }

    @Override
    public void initPlatforSDK(Context context) {

        /***   设置 GDPR    ***/
        boolean isLocationEea = SdkConfig.getInstance().isLocationEea(context);
        boolean isAllowPersonalAds = SdkConfig.getInstance().isAllowPersonalAds(context);
        // No consent flag is written outside the EEA; inside it, consent is true only when
        // personalized ads are allowed.
        if (isLocationEea) {
            MetaData gdprMetaData = new MetaData(context);
            if(isAllowPersonalAds){
                gdprMetaData.set("gdpr.consent",true);
            }else {
                gdprMetaData.set("gdpr.consent",false);
            }
            gdprMetaData.commit();
        }

        UnityAds.initialize(context, FIRSTID, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                OnInitSuccess("");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                initErrorMsg = message;
                mError = error;
                mMessage = message;
                OnInitFaile(message);
            }
        });
    }

    /**
     * 设置儿童导向
     *
     * @param enable {@code true} 开启， {@code false} 关闭
     */
    public void setChildDirected(boolean enable, Context context) {
        // A null context is ignored and no flag is written.
        if(null != context){
            MetaData gdprMetaData = new MetaData(context);
            gdprMetaData.set(CHILD_DIRECTED_DATA_KEY, enable);
            gdprMetaData.commit();
        }
    }

    @Override
    public void updatePrivacyStates() {
        boolean isAgeRestrictedUser = AgeRestrictionUtils.isAgeRestrictedUser();
        setChildDirected(isAgeRestrictedUser, AppHelper.getApplication());
    }

}
