package com.google.ads.consent;

import android.content.Context;

import consent.GdprStateManager;

/**
 * The legacy consent checks over the stored consent and the consent service's location.
 */
public class GDPRHelper {
    private static final String PREFS = "COM_GDPR_STATE";
    private static final GDPRHelper instance = new GDPRHelper();

    public static GDPRHelper getInstance() {
        return instance;
    }

    /** Records that the launcher's consent flow has been completed. */
    public void saveLauncherActShowFlag(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("launcher_act_shown", true).apply();
    }

    /** Whether the consent is still to be asked: the user has not answered. */
    public boolean needRequestGDPRInfo(Context context) {
        return GdprStateManager.getInstance().isNewGdprAvailable(context);
    }

    /** Whether the SDKs that use personal data may start: personalized ads are allowed. */
    public boolean needInitSDK(Context context) {
        int state = GdprStateManager.getInstance().getStateCode(context);
        return state == 12 || state == 2;
    }

    public boolean isAllowShowPersonalAds(Context context) {
        return !isRequestLocationInEeaOrUnknown(context) || needInitSDK(context);
    }

    public boolean isRequestLocationInEeaOrUnknown(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }
}
