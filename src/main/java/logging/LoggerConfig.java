/*
 * Supplies a logger's debug flag, a tagged log sink and a Context.
 */
package logging;

import android.content.Context;

public interface LoggerConfig {
    boolean isDebug();

    void log(String tag, String message);

    Context getContext();
}
