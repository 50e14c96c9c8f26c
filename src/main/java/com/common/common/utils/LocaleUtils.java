/*
 * One eagerly built shared instance reads country and language from the first locale of the
 * context's current configuration on each call; getLocales needs API level 24 or higher.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {
    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    private Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public String getCountry(Context context) {
        return locale(context).getCountry();
    }

    public String getLanguage(Context context) {
        return locale(context).getLanguage();
    }
}
