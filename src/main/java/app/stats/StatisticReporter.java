/*
 * Reports whether the statistics collector has started, and passes single events to
 * OnlineConfigHelper directly, not through EventReporter's filters.
 */
package app.stats;

import com.common.common.OnlineConfigHelper;

import analytics.AnalyticsCollector;

public class StatisticReporter {

    /** Whether the statistics service has started. */
    public static boolean isInitialized() {
        return AnalyticsCollector.started;
    }

    public static void reportEvent(String eventId, String value) {
        OnlineConfigHelper.onEvent(eventId, value);
    }
}
