/*
 * Returns the Application that AppHelper holds, without caching it.
 */
package com.common.common;

import android.app.Application;

import app.core.helper.AppHelper;

public class AppHolder {
    public static Application getApp() {
        return AppHelper.getApplication();
    }
}
