package config;

import app.core.helper.PayConstantReader;
import app.stats.EventManager;
import app.stats.EventReporter;
import listener.ConfigLoadListener;
import com.common.route.UserGameHelperRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import crypto.Decryptor;

/**
 * Reports online config events to the analytics system.
 * Also manages config load state callbacks.
 */
public class OnlineConfigReporter {
    private boolean loaded = false;
    private int pendingCode = -1;
    private List<ConfigLoadListener> configListeners;
    private String relationId = "";

    /**
     * Checks if config reporting is enabled.
     */
    public boolean shouldReport() {
        return PayConstantReader.getBooleanConstant(
                Decryptor.decrypt(
                        new byte[]{}, new byte[]{}),
                false
        );
    }

    /**
     * Reports config fetch start event.
     */
    public void reportStart() {
        if (!shouldReport()) {
            return;
        }
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("name", "start");
        EventReporter.report(Decryptor.decrypt(
                new byte[]{}, new byte[]{}),
                eventParams,
                1
        );
    }

    /**
     * Reports config fetch success event.
     */
    public void reportSuccess(int count) {
        if (!shouldReport()) {
            return;
        }
        LogUtils.logInfo("在线参数拉取成功，上报打点OnlineConfig2");
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("result", "success");
        eventParams.put("count", count);
        EventReporter.report(Decryptor.decrypt(
                new byte[]{}, new byte[]{}),
                eventParams,
                1
        );
    }

    /**
     * Reports config fetch failure event.
     */
    public void reportFailure() {
        if (!shouldReport()) {
            return;
        }
        LogUtils.logInfo("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("result", "failed");
        EventReporter.report(Decryptor.decrypt(
                new byte[]{}, new byte[]{}),
                eventParams,
                1
        );
    }

    /**
     * Sets the relation ID for events.
     */
    public void setRelationId(String id) {
        this.relationId = id;
    }

    /**
     * Reports OSS download event.
     * @param success Whether the download was successful
     * @param url The requested URL, reported as host
     * @param uuid Request UUID
     * @param retryCount Attempt number
     * @param durationMs Duration in milliseconds
     */
    public void reportOssEvent(boolean success, String url, String uuid, int retryCount, int durationMs) {
        boolean enabled = EventManager.getInstance().isEnabled("remotecfg");
        if (!enabled) {
            LogUtils.logDebug("OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("host", url);
        eventParams.put("bizid", "remotecfg_oss");
        eventParams.put("uuid", uuid);
        eventParams.put("count", retryCount);
        eventParams.put("relation_id", this.relationId);
        eventParams.put("request_status", success ? "success" : "fail");
        eventParams.put("_duration_ms", durationMs);
        EventManager.getInstance().track(eventParams);
    }

    /**
     * Adds a config load listener.
     */
    public synchronized void addConfigSuccessListener(ConfigLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (this.configListeners == null) {
            this.configListeners = new ArrayList<>(2);
        }
        this.configListeners.add(listener);
    }

    /**
     * Removes a config load listener.
     */
    public synchronized void removeConfigSuccessListener(ConfigLoadListener listener) {
        if (listener == null || this.configListeners == null) {
            return;
        }
        this.configListeners.remove(listener);
    }

    /**
     * Reports the load state, or keeps it until the game is initialized.
     * @param code The load state code
     */
    public void notifyLoadState(int code) {
        if (loaded) {
            LogUtils.logInfo("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            LogUtils.logInfo("游戏还未初始化，添加事件，code = " + code);
            pendingCode = code;
        }

        if (configListeners != null && !configListeners.isEmpty() && code != 0) {
            List<ConfigLoadListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(configListeners);
            }
            for (ConfigLoadListener listener : copy) {
                listener.onConfigLoaded();
            }
        }
    }

    /**
     * Marks the game as loaded and reports the pending state.
     */
    public void markLoaded() {
        loaded = true;
        if (pendingCode != -1) {
            LogUtils.logInfo(pendingCode + "");
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(pendingCode);
        }
    }
}
