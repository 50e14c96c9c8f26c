package com.google.ads.consent;

import android.content.Context;

import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

/**
 * Stand-in for Google's UMP consent service, which is outside this project: it shows no form,
 * places the user by the device's country, holds no consent, and answers the launcher flow with
 * status 1 (nothing to show) and the message "UMP".
 */
public class UmpHelper {
    private static final UmpHelper instance = new UmpHelper();

    public UmpResultListener resultListener;
    public int privacyFormsShown;

    public static UmpHelper getInstance() {
        return instance;
    }

    public boolean getUserConsent(Context context) {
        return false;
    }

    public boolean isLocationInEur(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void setUmpResultListener(UmpResultListener listener) {
        resultListener = listener;
    }

    public void showPrivacyOptionsForm(Context context) {
        privacyFormsShown++;
    }

    public void showGDPRInLauncher(Context context, NewGDPRDelegate delegate) {
        if (delegate != null) delegate.onComplete(0, 1, "UMP");
    }
}
