package sdk;

import android.app.Application;

import analytics.AnalyticsCollector;
import app.channel.ActivityTracker;
import app.channel.LaunchDayTracker;

/**
 * Starts the SDK's parts at app start: the activity tracking, the statistics service and the
 * launch records.
 */
public class SdkInitializer {

    public static void start(Application application) {
        ActivityTracker.of(application);
        AnalyticsCollector.start(application);
        LaunchDayTracker.getInstance().onLaunch(application);
    }
}
