/*
 * Sends errors to the error log and to the statistics pipeline through one shared reporter.
 */
package app.channel;

import android.content.Context;

import java.util.HashMap;

import app.stats.EventReporter;

/**
 * Logs an error and reports it as the "app_error" event.
 */
public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void reportError(Context context, String message, boolean fatal) {
        // Written at error level whatever the SDK's debug switch says.
        LogUtil.logError("COM-ErrorReporter", message);
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", message);
        map.put("fatal", fatal);
        // Goes through EventReporter, so the event filters can still keep this event from the
        // statistics service.
        EventReporter.report("app_error", map);
    }
}
