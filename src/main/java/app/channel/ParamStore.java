/*
 * Holds a process-wide map of named parameters and the message carried by the latest app open.
 * parseIntent resets that message, then takes it from the "msg" query parameter of a "comopen" URI
 * or, for other intents, from the OpenAppInfo extra. savePreferences writes string-like and
 * numeric values to a private preferences file as strings. loadPreferences merges them back into
 * the map, so numbers return as strings.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.core.helper.AppHelper;

public class ParamStore {
    private Map<String, Object> params;
    private static ParamStore instance;
    private String openMessage;
    private static String prefsName = "GPARAM_DATA";

    private ParamStore() {
        this.params = new HashMap<String, Object>();
        this.openMessage = "";
    }

    public static ParamStore getInstance() {
        if (instance == null) {
            instance = new ParamStore();
        }
        return instance;
    }

    public void removeParam(String key) {
        this.params.remove(key);
    }

    public void parseIntent(Intent intent) {
        // Cleared first, so an intent that carries no message never leaves the previous message in
        // place.
        this.openMessage = "";
        if (intent == null)
            return;
        if ("comopen".equals(intent.getScheme())) {
            try {
                Map<String, Object> scheme = parseUrlParams(intent.getDataString());
                if (scheme.containsKey("msg")) {
                    this.setOpenMessage(AdUtils.toStringValue(scheme.get("msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (intent.hasExtra("OpenAppInfo")) {
            this.setOpenMessage(intent.getStringExtra("OpenAppInfo"));
        }
    }

    public Map<String, Object> parseUrlParams(String url) {
        String query = url.substring(url.indexOf("?") + 1, url.length());
        AppHelper.logInfo("scheme param:" + query);
        Map<String, Object> params = new HashMap<>();
        String[] values = query.split("&");
        for (int i = 0; i < values.length; i++) {
            String param = values[i];
            String[] kv = param.split("=", 2);
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }
        if (values.length == 0) {
            String[] kv = query.split("=", 2);
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }
        return params;
    }

    public void setOpenMessage(String message) {
        this.openMessage = message;
    }

    public void clearParams() {
        this.params.clear();
    }

    public void putParam(String key, Object value) {
        this.params.put(key, value);
    }

    public Object getParam(String key) {
        return this.params.get(key);
    }

    public void clearPreferences(Context context) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Every value is read with getString, and savePreferences writes only strings; a non-string
     * entry would make getString throw. Loaded entries overwrite in-memory params with the same
     * key, and other keys are kept.
     */
    public void loadPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Set<String> keys = sp.getAll().keySet();
        Map<String, String> maps = new HashMap<>();
        for (String key : keys) {
            String value = sp.getString(key, "");
            maps.put(key, value);
        }
        this.params.putAll(maps);
    }

    /**
     * Other value types, such as booleans or maps, are skipped. Nothing is cleared first, so keys
     * already in the file but missing from the map stay. apply writes asynchronously.
     */
    public void savePreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();

        Set<String> keys = this.params.keySet();
        for (String key : keys) {
            Object obj = this.params.get(key);
            if (obj instanceof String || obj instanceof Character || obj instanceof StringBuffer || obj instanceof Number) {
                String value = AdUtils.toStringValue(obj);
                if (value == null) {
                    value = "";
                }
                editor.putString(key, value);
            }
        }
        editor.apply();
    }

    public String getStringParam(String key) {
        return AdUtils.toStringValue(this.params.get(key));
    }

    public String getOpenMessage() {
        return this.openMessage;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }
}
