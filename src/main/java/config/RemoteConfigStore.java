package config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The online config in memory: the params and OSS file contents by key, and the server's clock.
 */
public class RemoteConfigStore {
    static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
    private static volatile long serverTimeMillis;
    private static volatile long receivedAtMillis;

    /** The value under the key, or "" when there is none. */
    public static String get(String key) {
        String value = key == null ? null : values.get(key);
        return value == null ? "" : value;
    }

    public static String getString(String key) {
        return get(key);
    }

    static void putAll(Map<String, String> map) {
        values.putAll(map);
    }

    static void setServerTime(long millis) {
        serverTimeMillis = millis;
        receivedAtMillis = System.currentTimeMillis();
    }

    /** The server's time now, from the last time it told; 0 before it has. */
    public static long getServerTimeMillis() {
        if (serverTimeMillis == 0) return 0;
        return serverTimeMillis + (System.currentTimeMillis() - receivedAtMillis);
    }
}
