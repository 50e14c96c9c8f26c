package config;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.helper.AppHelper;

/**
 * The online config in memory: the params and OSS file contents by key, and the server's clock.
 */
public class RemoteConfigStore {
    static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
    private static volatile long serverTimeMillis;
    private static volatile long receivedAtMillis;
    private static volatile boolean cacheLoaded;

    /** The value under the key, or "" when there is none. */
    public static String get(String key) {
        if (!cacheLoaded) loadCache(AppHelper.getApplication(), false);
        String value = key == null ? null : values.get(key);
        return value == null ? "" : value;
    }

    public static String getString(String key) {
        return get(key);
    }

    /** Puts the params and OSS contents kept by the last fetch into the store: at the first read, and at each start. */
    static synchronized void loadCache(Context context, boolean again) {
        if (context == null || (cacheLoaded && !again)) return;
        cacheLoaded = true;
        new ConfigSyncState().loadCache(context);
        OssConfigLoader.loadCachedMapping(values);
    }

    /** Replaces the values with the map's. */
    static void replaceAll(Map<String, String> map) {
        values.keySet().retainAll(map.keySet());
        values.putAll(map);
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
