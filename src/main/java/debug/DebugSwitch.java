package debug;

import app.core.helper.AppHelper;

public class DebugSwitch {
    /** Whether the app is a debug build. */
    public static boolean isEnabled() {
        return AppHelper.isDebugMode();
    }
}
