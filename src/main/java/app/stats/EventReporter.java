package app.stats;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsCollector;

/**
 * The one event sender: each event goes through StatisticFilter's checks, then to the statistics
 * service. The api numbers name the platforms an event is meant for.
 */
public class EventReporter {

    public static void report(String event, HashMap<String, Object> params) {
        onEvent(event, params);
    }

    public static void report(String event, HashMap<String, Object> params, int api) {
        onEvent(event, params, api);
    }

    public static void onEvent(String event, Map<String, Object> params, int... api) {
        if (NdsEventFilter.getInstance().isFiltered(event)) return;
        HashMap<String, Object> eventParams = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        if (StatisticFilter.getInstance().trackEvent(event, eventParams, api)) {
            AnalyticsCollector.collect(event, eventParams, api);
        }
    }

    /** Switches the network-request monitor on or off. */
    public static void setEnabled(boolean enabled) {
        EventManager.getInstance().setEnabled(enabled);
    }

    public static boolean containsApi(int api, int[] apis) {
        if (apis == null) return false;
        for (int a : apis) {
            if (a == api) return true;
        }
        return false;
    }
}
