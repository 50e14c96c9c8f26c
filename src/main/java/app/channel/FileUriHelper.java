package app.channel;

import android.content.Context;
import android.net.Uri;

import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.UUID;

public class FileUriHelper {

    /** A random id made on the first call and kept in the preferences. */
    public static String getUuid(Context context) {
        String uuid = SharedPreferencesUtil.getInstance().getString(context, "COM_UUID", "");
        // An empty stored value counts as missing, so the first call stores a new id and later
        // calls return that same id.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.getInstance().setString(context, "COM_UUID", uuid);
        }
        return uuid;
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
