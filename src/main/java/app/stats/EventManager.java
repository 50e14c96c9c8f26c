package app.stats;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network-request monitor: while it is on, each request's start and end are reported as
 * "network_request" events, and requests whose tag is blocked are held back.
 */
public class EventManager {
    private static final EventManager instance = new EventManager();

    private volatile boolean enabled;
    private final List<String> blockedChannels = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return instance;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the monitor is on and the tag is not blocked. */
    public boolean isEnabled(String tag) {
        return enabled && !blockedChannels.contains(tag);
    }

    /** The tags whose requests are held back while the monitor is on. */
    public List<String> getBlockedChannels() {
        return blockedChannels;
    }

    public void onStart(String taskId, String tag, String url) {
        record(taskId, tag, "start", url, 0, "");
    }

    public void onSuccess(String taskId, String data, String tag, int code) {
        record(taskId, tag, "success", "", code, "");
    }

    public void onFail(String taskId, String errMsg, String tag, String url, int code) {
        record(taskId, tag, "fail", url, code, errMsg);
    }

    public void onTimeoutFail(String taskId, String errMsg, String tag, int timeoutMs) {
        record(taskId, tag, "timeout", "", timeoutMs, errMsg);
    }

    public void onCodeFail(String taskId, String errMsg, String tag, String url, String result, int code) {
        record(taskId, tag, "code_fail", url, code, errMsg);
    }

    private void record(String taskId, String tag, String status, String url, int code, String errMsg) {
        if (!enabled) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("uuid", taskId);
        map.put("bizid", tag);
        map.put("request_status", status);
        map.put("host", url);
        map.put("code", code);
        map.put("msg", errMsg);
        track(map);
    }

    public void track(HashMap<String, Object> params) {
        EventReporter.report("network_request", params);
    }
}
