/*
 * Measures named intervals in wall-clock milliseconds. startTimer or setTimestamp records a start
 * time under a name in a shared map. stopTimer computes the elapsed time, reports it as an event
 * carrying the name and the duration, then removes the entry. Obtain the tracker through
 * getInstance so that initTimestamps has run before any timer call.
 */
package app.channel;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import crypto.Decryptor;
import app.stats.EventReporter;

public class DurationTracker {

    private static DurationTracker instance = null;

    public ConcurrentHashMap<String, Long> timestamps;

    private DurationTracker() {
    }

    /**
     * Synchronized so two threads cannot create two instances. initTimestamps runs inside the
     * lock, so callers never see a null map.
     */
    public static synchronized DurationTracker getInstance() {
        if (instance == null) {
            instance = new DurationTracker();
            instance.initTimestamps();
        }
        return instance;
    }

    public void startTimer(String name) {
        if (!TextUtils.isEmpty(name)) {
            timestamps.put(name, System.currentTimeMillis());
        }
    }

    public void stopTimer(String name) {
        if (!TextUtils.isEmpty(name) && timestamps.containsKey(name)) {
            Long duration = getElapsed(name);
            // A zero or negative duration is not reported, for example when the clock moved
            // backwards. The entry is still removed below.
            if (duration != null && duration > 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", name);
                map.put("_duration_ms", duration);
                EventReporter.onEvent(Decryptor.decrypt(new byte[]{},
                        new byte[]{}), map, 1);
            }
            timestamps.remove(name);
        }
    }

    /**
     * Returns the absolute gap between two recorded times, or null if either name is missing. For
     * example, 1000 and 1250 give 250 in either order.
     */
    public Long getIntervalBetween(String name1, String name2) {
        if (timestamps.containsKey(name1) && timestamps.containsKey(name2)) {
            long t1 = timestamps.get(name1);
            long t2 = timestamps.get(name2);
            long elapsed = t2 - t1;
            if (elapsed <= 0) {
                elapsed = -elapsed;
            }
            return elapsed;
        }
        return null;
    }

    public void initTimestamps() {
        timestamps = new ConcurrentHashMap<>();
    }

    public void setTimestamp(String name, long time) {
        if (!TextUtils.isEmpty(name)) {
            timestamps.put(name, time);
        }
    }

    /**
     * Returns null, not zero, when the name is unknown or the elapsed time is not positive. That
     * is why stopTimer checks for null.
     */
    public Long getElapsed(String name) {
        if (timestamps.containsKey(name)) {
            long startTime = timestamps.get(name);
            long stopTime = System.currentTimeMillis();
            long elapsed = stopTime - startTime;
            if (elapsed > 0) {
                return elapsed;
            }
        }
        return null;
    }
}
