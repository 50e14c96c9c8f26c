/*
 * Singleton that starts the Moloco SDK once per call to initPlatforSDK, using FIRSTID from the
 * base class and any MediationInfo supplied earlier. It turns the SDK's status callback into the
 * base class's OnInitSuccess or OnInitFaile.
 */
package com.jh.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import com.moloco.sdk.publisher.Initialization;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.MolocoInitializationListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;

public class MolocoInitManager extends AdSdkCallbacks {
    /**
     * Created lazily in getInstance under a class lock, with a second null check.
     */
    private static MolocoInitManager instance;
    private MediationInfo mediationInfo;

    private MolocoInitManager(){
        TAG = "MolocoInitManager ";
    }

    public static MolocoInitManager getInstance(){
        if(instance == null){
            synchronized (MolocoInitManager.class){
                if(instance == null){
                    instance = new MolocoInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes effect only if called before initPlatforSDK; afterwards the default set there is
     * already in use.
     */
    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }

    /**
     * 初始化sdk
     */
    @Override
    public void initPlatforSDK(Context context) {
        // Without a supplied value, a MediationInfo with an empty name is created and kept for
        // later calls.
        if(mediationInfo == null){
            mediationInfo = new MediationInfo("");
        }
        Moloco.initialize(
                new MolocoInitParams(
                        context,
                        FIRSTID,
                        mediationInfo
                ),
                new MolocoInitializationListener() {
                    @Override
                    public void onMolocoInitializationStatus(@NonNull MolocoInitStatus status) {
                        // Any status other than SUCCESS counts as failure and passes the SDK's
                        // description on.
                        if (status.getInitialization() == Initialization.SUCCESS) {
                            OnInitSuccess(status);
                        } else {
                            OnInitFaile(status.getDescription());
                        }
                    }
                }
        );
    }
}
