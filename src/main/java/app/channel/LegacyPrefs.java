/*
 * Reads, but never writes, int and string values from the engine's own preference file under
 * private mode.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences that earlier versions of the game wrote (the engine's preference file).
 */
public class LegacyPrefs {
    private final SharedPreferences prefs;

    private LegacyPrefs(Context context) {
        // Each of or getInstance call builds a new wrapper, but Android hands back the same
        // SharedPreferences for the same file name within a process.
        prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static LegacyPrefs of(Context context) {
        return new LegacyPrefs(context);
    }

    public static LegacyPrefs getInstance(Context context) {
        return of(context);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        // Returns def only when the key is absent, so a null def can make this return null.
        return prefs.getString(key, def);
    }
}
