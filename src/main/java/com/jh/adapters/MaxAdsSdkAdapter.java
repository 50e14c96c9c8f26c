/*
 * Registers platform id 283 and starts SDK setup by passing the application and app id, with no
 * callback, to the MolocoInitManager singleton.
 */
package com.jh.adapters;

import android.app.Application;

public class MaxAdsSdkAdapter extends BaseSdkAdapter {

    public static final int[] PLAT_IDS = {
            283
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appId) {
        MolocoInitManager.getInstance().initSDK(application,appId,null);
    }
}
