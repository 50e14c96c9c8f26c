/*
 * One lazily built instance, created under double-checked locking on a volatile field, serves
 * every call; reads go through read and writes through apply on a new editor. A null context
 * stands for AppHelper's application, so the context-free and tag methods depend on AppHelper
 * holding it.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.channel.AdUtils;
import app.core.helper.AppHelper;

/**
 * Reads and writes the SDK's preferences: the calls with a context or none use the SDK's own
 * file, the *WithTag calls the file the tag names. A value stored as another type reads as the
 * default, except that a number stored as text reads as that number.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "COM_SDK_PREFS";
    private static volatile SharedPreferencesUtil instance;

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (instance == null) {
                    instance = new SharedPreferencesUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs(Context context, String name) {
        // The null context is replaced here, so every public method accepts null.
        Context ctx = context != null ? context : AppHelper.getApplication();
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs(Context context) {
        return prefs(context, PREFS_NAME);
    }

    private static <T> T read(SharedPreferences prefs, String key, T def, Class<T> type) {
        // Loads the file's whole map and looks up the key; a missing key gives null, which fails
        // isInstance and returns def.
        Object value = prefs.getAll().get(key);
        if (type == Integer.class && value instanceof String) {
            // The text path exists only for Integer, and def is passed as AdUtils' fallback; a
            // String read through getLong or getBoolean still returns def.
            return type.cast(AdUtils.toIntOrDefault((String) value, (Integer) def));
        }
        // Types must match exactly: an int stored with putInt and read through getLong is an
        // Integer, not a Long, so def comes back.
        return type.isInstance(value) ? type.cast(value) : def;
    }

    public int getInt(Context context, String key, int def) {
        return read(prefs(context), key, def, Integer.class);
    }

    public void setInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background,
        // without reporting failure.
        prefs(context).edit().putInt(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return read(prefs(context), key, def, String.class);
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return read(prefs(context), key, def, Boolean.class);
    }

    public void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        // The context-free forms pass null, so they use the SDK file through the application
        // context.
        return getInt(null, key, def);
    }

    public void setInt(String key, int value) {
        setInt(null, key, value);
    }

    public long getLong(String key, long def) {
        return read(prefs(null), key, def, Long.class);
    }

    public void setLong(String key, long value) {
        prefs(null).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return getBoolean(null, key, def);
    }

    public void setBoolean(String key, boolean value) {
        setBoolean(null, key, value);
    }

    public boolean getBooleanWithTag(String tag, String key, boolean def) {
        // The tag is itself the preferences file name, so each tag is a separate file.
        return read(prefs(null, tag), key, def, Boolean.class);
    }

    public void setBooleanWithTag(String tag, String key, boolean value) {
        prefs(null, tag).edit().putBoolean(key, value).apply();
    }

    public long getLongWithTag(String tag, String key, long def) {
        return read(prefs(null, tag), key, def, Long.class);
    }

    public void setLongWithTag(String tag, String key, long value) {
        prefs(null, tag).edit().putLong(key, value).apply();
    }

    public int getIntWithTag(String tag, String key, int def) {
        return read(prefs(null, tag), key, def, Integer.class);
    }

    public void setIntWithTag(String tag, String key, int value) {
        prefs(null, tag).edit().putInt(key, value).apply();
    }

    public String getStringWithTag(String tag, String key, String def) {
        return read(prefs(null, tag), key, def, String.class);
    }

    public void remove(Context context, String key) {
        // Removes the key from the SDK file only; there is no remove here for tag files.
        prefs(context).edit().remove(key).apply();
    }
}
