package app.channel;

import android.content.Context;

/**
 * Stand-in for the AppLovin ad SDK's init manager, which no registry serves: it records that
 * the SDK was released.
 */
public class AppLovinInitManager {
    public static boolean released;

    public static void release(Context context) {
        released = true;
    }
}
