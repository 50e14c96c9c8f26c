package sdk;

import android.app.Application;

import analytics.AnalyticsCollector;
import app.channel.ActivityTracker;
import app.channel.LaunchDayTracker;
import config.OnlineConfigLoader;

/**
 * Starts the SDK's parts at app start: the activity tracking, the statistics service and the
 * launch records, and the online config fetch.
 */
public class SdkInitializer {

    public static void start(Application application) {
        ActivityTracker.of(application);
        AnalyticsCollector.start(application);
        LaunchDayTracker.getInstance().onLaunch(application);
        OnlineConfigLoader.start(application);
    }
}
