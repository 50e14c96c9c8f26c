/*
 * Writes string values into the SDK preferences through one shared writer.
 */
package app.channel;

import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;

public class PreferenceWriter {
    private static final PreferenceWriter instance = new PreferenceWriter();

    public static PreferenceWriter getInstance() {
        return instance;
    }

    public void put(Context context, String key, String value) {
        // Stores the value under the key, so a later write to the same key replaces it.
        SharedPreferencesUtil.getInstance().setString(context, key, value);
    }
}
