/*
 * Receives reports as key-value maps and log lines as tag and message.
 */
package monitor;

import java.util.HashMap;

public interface LogCallback {
    void onReport(HashMap<String, Object> map);

    void onLog(String tag, String msg);
}
