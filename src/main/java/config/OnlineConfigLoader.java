/*
 * Each call to start runs one fetch. RemoteConfigStore reloads its cached values, a new relation
 * id is set, and the request body is built from the app and the last stored result hash. The reply
 * is parsed on a ThreadHelper executor by ConfigResponseParser, which shares this call's
 * ConfigSyncState and the static reporter. finish then reports success with the store's size or
 * failure, and notifies LOADED or LOAD_FAILED.
 */
package config;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.google.gson.Gson;

import java.util.UUID;

import network.JsonPostRequest;
import threads.ThreadHelper;

/**
 * The online config fetch at start: the cached params and OSS contents go into RemoteConfigStore,
 * then the request params are posted to the config URL (the meta-data setting ONLINE_CONFIG_URL)
 * and the reply is parsed and reported.
 */
public class OnlineConfigLoader {
    /**
     * The load states passed to reporter.notifyLoadState.
     */
    public static final int LOAD_FAILED = 0;
    public static final int LOADED = 1;

    private static final OnlineConfigReporter reporter = new OnlineConfigReporter();

    public static OnlineConfigReporter getReporter() {
        return reporter;
    }

    public static void start(final Application app) {
        final ConfigSyncState state = new ConfigSyncState();
        // With again set to true the cache is reloaded even if an earlier get() already loaded it.
        RemoteConfigStore.loadCache(app, true);
        // A new random id for each start call, set before the first report.
        reporter.setRelationId(UUID.randomUUID().toString());

        reporter.reportStart();
        // The body carries the hash that ConfigSyncState last stored through setResultHash.
        final String body = new Gson().toJson(new RequestParamsBuilder().buildParams(app, state.getResultHash()));
        JsonPostRequest request = new JsonPostRequest(configUrl(app), body, "", "", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The parser is given a ConfigStorage, whose fetchContent blocks on HTTP, so
                // parsing runs on the executor instead of the thread Volley delivers on.
                ThreadHelper.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ConfigResult result = new ConfigResponseParser(new ConfigStorage(), state, reporter).parseResponse(app, response);
                        finish(result.success);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug("online config request failed: " + error);
                // A network failure skips parsing and ends as LOAD_FAILED.
                finish(false);
            }
        });
        // The tag lets the queue cancel these requests with cancelAll.
        request.setTag("remotecfg");
        VolleySingleton.getInstance(app).getRequestQueue().add(request);
    }

    private static void finish(boolean success) {
        if (success) {
            // The count is the size of the whole store at this point, OSS contents and A/B values
            // included.
            reporter.reportSuccess(RemoteConfigStore.values.size());
        } else {
            reporter.reportFailure();
        }
        reporter.notifyLoadState(success ? LOADED : LOAD_FAILED);
    }

    /**
     * If the lookup throws, for example because meta is null when the app has no meta-data, the
     * result is null.
     */
    private static String configUrl(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta.getString("ONLINE_CONFIG_URL");
        } catch (Exception e) {
            return null;
        }
    }
}
