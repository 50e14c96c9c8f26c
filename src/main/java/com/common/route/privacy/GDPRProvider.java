/*
 * Declares the GDPR consent operations an implementation supplies: context-based checks, a state
 * code and init, context-free state flags, a setter for the UMP result listener, and two show
 * calls that answer through a NewGDPRDelegate.
 */
package com.common.route.privacy;

import android.content.Context;

/**
 * The GDPR consent route.
 */
public interface GDPRProvider {
    boolean canCollectDataInEEA(Context context);

    boolean canUsePrivacyDataInEEA(Context context);

    int getGDPRStateCode(Context context);

    void init(Context context);

    boolean isAllowShowPersonalAds(Context context);

    boolean isAlreadyAgreedGDPR();

    boolean isSatisfiedGDPREngagement();

    boolean isShowingGDPRDialog();

    boolean isUseUmp();

    boolean locationInEeaOrUnknown();

    void setUmpResultListener(UmpResultListener listener);

    void showGDPRInApp(Context context, int code, String appName, NewGDPRDelegate delegate);

    void showGDPRInLauncher(Context context, NewGDPRDelegate delegate);
}
