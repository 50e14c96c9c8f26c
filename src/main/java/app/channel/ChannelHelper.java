package app.channel;

import android.content.Context;

import app.core.helper.AppHelper;

/**
 * The product's id in the SDK's services: its package name.
 */
public class ChannelHelper {
    private static final ChannelHelper instance = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return instance;
    }

    public static String getId(Context context) {
        return context.getPackageName();
    }

    public String getId() {
        return getId(AppHelper.getApplication());
    }
}
