package consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's GDPR consent, kept in the preferences. Its state code: 12 both data collection and
 * personalized ads allowed, 13 data only, 2 ads only, 3 neither, 0 not answered yet.
 */
public class GdprStateManager {
    private static final String PREFS = "COM_GDPR_STATE";
    private static final String COLLECT_DATA = "allow_collect_data";
    private static final String PERSONALIZED_ADS = "allow_personalized_ads";
    private static final GdprStateManager instance = new GdprStateManager();

    public static GdprStateManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setAllowCollectData(Context context, boolean allow) {
        prefs(context).edit().putBoolean(COLLECT_DATA, allow).apply();
    }

    public void setAllowPersonalizedAds(Context context, boolean allow) {
        prefs(context).edit().putBoolean(PERSONALIZED_ADS, allow).apply();
    }

    public int getStateCode(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(COLLECT_DATA) || !prefs.contains(PERSONALIZED_ADS)) return 0;
        boolean data = prefs.getBoolean(COLLECT_DATA, false);
        boolean ads = prefs.getBoolean(PERSONALIZED_ADS, false);
        if (data) return ads ? 12 : 13;
        return ads ? 2 : 3;
    }

    /** Whether the user has not answered yet, so the new consent dialog may show. */
    public boolean isNewGdprAvailable(Context context) {
        return getStateCode(context) == 0;
    }
}
