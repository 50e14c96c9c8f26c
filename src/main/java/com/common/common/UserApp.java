package com.common.common;

import android.app.Application;

import app.core.helper.AppHelper;

/**
 * The Application named in the manifest: it starts the SDK.
 */
public class UserApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHelper.getInstance().init(this);
    }

    public static String getAppType() {
        return AppHelper.getAppTypeName();
    }
}
