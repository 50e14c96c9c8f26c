package app.consent;

import android.content.Context;

import com.common.route.privacy.GDPRProvider;

import app.service.ServiceContainer;

/**
 * Whether the user's stored GDPR consent allows data collection; without a GDPR module it does.
 */
public class ConsentChecker {
    private static final ConsentChecker instance = new ConsentChecker();

    public static ConsentChecker getInstance() {
        return instance;
    }

    public boolean isAllowed(Context context) {
        GDPRProvider provider = ServiceContainer.getInstance().getService(GDPRProvider.class);
        return provider == null || provider.canCollectDataInEEA(context);
    }
}
