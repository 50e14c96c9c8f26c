/*
 * Sets and removes boolean flags in the SDK preferences through one shared instance.
 */
package app.channel;

import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * Flags kept in the SDK's preferences.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    /** Marks the key as set. */
    public void put(Context context, String key) {
        // Stores true, so a later putBoolean with false clears the mark.
        putBoolean(context, key, true);
    }

    public void putBoolean(Context context, String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(context, key, value);
    }

    public void delete(Context context, String key) {
        // Removes the key itself, so later reads get the caller's default.
        SharedPreferencesUtil.getInstance().remove(context, key);
    }

    public void removeKey(String key) {
        delete(null, key);
    }
}
