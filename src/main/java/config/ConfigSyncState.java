package config;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.stats.NdsEventFilter;

/**
 * Stores what a config reply brings into RemoteConfigStore: the params (kept in a private file
 * for the next start), the A/B values, the result hash and the server time.
 */
public class ConfigSyncState {
    private static final String PARAMS_FILE = "RCFParams";
    private static final String HASH_KEY = "RCF_RESULT_HASH";

    /** Puts the params kept by the last successful fetch into the store. */
    public void loadCache(Context context) {
        if (!LogUtils.fileExists(context, PARAMS_FILE)) return;
        try {
            JsonObject params = JsonParser.parseString(LogUtils.decodeContent(LogUtils.readFileContent(context, PARAMS_FILE))).getAsJsonObject();
            RemoteConfigStore.putAll(toMap(params));
        } catch (Exception e) {
            LogUtils.logDebug("cached params unreadable: " + e);
        }
    }

    public String getResultHash() {
        return SharedPreferencesUtil.getInstance().getString(null, HASH_KEY, null);
    }

    public void setResultHash(String hash) {
        SharedPreferencesUtil.getInstance().setString(null, HASH_KEY, hash);
    }

    /** The server's time, in seconds or milliseconds since the epoch. */
    public void setUnixTimeStamp(JsonElement time) {
        if (time == null || !time.isJsonPrimitive()) return;
        long value = time.getAsLong();
        RemoteConfigStore.setServerTime(value < 100000000000L ? value * 1000L : value);
    }

    public void setZoneTime(JsonElement zone) {
        LogUtils.logDebug("server zone time:" + (zone == null || zone.isJsonNull() ? null : zone.getAsString()));
    }

    /** The params did not change: the cached ones stay, the A/B values are applied. */
    public void applyCached(Context context, JsonObject abValues) {
        RemoteConfigStore.putAll(toMap(abValues));
    }

    /** New params: they replace the old, with the OSS files' contents that the reply brought and the A/B values. */
    public void applyParams(Context context, JsonObject params, JsonObject abValues) {
        if (params == null) return;
        ConcurrentHashMap<String, String> fresh = new ConcurrentHashMap<>(toMap(params));
        NdsEventFilter.getInstance().apply(null);
        OssConfigLoader.loadCachedMapping(fresh);
        fresh.putAll(toMap(abValues));
        RemoteConfigStore.replaceAll(fresh);
        LogUtils.writeFile(context, PARAMS_FILE, LogUtils.encodeContent(params.toString()));
    }

    private static Map<String, String> toMap(JsonObject object) {
        Map<String, String> map = new HashMap<>();
        if (object == null) return map;
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) continue;
            String value = v.isJsonPrimitive() ? v.getAsString() : v.toString();
            if (!TextUtils.isEmpty(e.getKey())) map.put(e.getKey(), value);
        }
        return map;
    }
}
