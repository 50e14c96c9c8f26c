package analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the statistics service that receives the SDK's events, which is outside this
 * project: once started it keeps every event it is given, in order.
 */
public class AnalyticsCollector {
    public static final List<Event> events = new CopyOnWriteArrayList<>();
    public static volatile boolean started;

    public static void start(Context context) {
        started = true;
    }

    public static void collect(String name, Map<String, Object> params, int[] apis) {
        events.add(new Event(name, params == null ? new HashMap<String, Object>() : new HashMap<>(params), apis));
    }

    public static class Event {
        public final String name;
        public final Map<String, Object> params;
        public final int[] apis;

        Event(String name, Map<String, Object> params, int[] apis) {
            this.name = name;
            this.params = params;
            this.apis = apis;
        }
    }
}
