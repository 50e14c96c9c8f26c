/*
 * Builds a JsonPostRequest whose body is the Gson-serialised params, and passes version and
 * versionHeader to the request unchanged. Both Volley listeners feed the same ResultCallback, and
 * with a null callback the reply is ignored. postSimple is post with empty version strings.
 */
package network;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Map;

import app.core.helper.AppHelper;

/**
 * Posts JSON to the pay server through the request queue. A reply whose code is "0" or "0000" is
 * parsed into the given type and handed to onSuccess; any other reply, or a failed request, goes
 * to onFailed with its code and message.
 */
public class HttpRequestSender {
    /**
     * Code passed to onFailed for transport errors and unparsable replies, kept apart from server
     * codes.
     */
    public static final String NET_ERROR = "-1";

    public static void post(Map<String, Object> params, String baseUrl, String path, final Type type,
                            String version, String versionHeader, final ResultCallback callback) {
        // The URL is plain concatenation, so no slash is added or removed between baseUrl and
        // path.
        JsonPostRequest request = new JsonPostRequest(baseUrl + path, new Gson().toJson(params), version, versionHeader,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String reply) {
                        if (callback == null) return;
                        JsonObject json;
                        try {
                            json = JsonParser.parseString(reply).getAsJsonObject();
                        } catch (Exception e) {
                            callback.onFailed(NET_ERROR, "bad reply: " + reply);
                            return;
                        }
                        // The code is read as a string, so a JSON number 0 also matches "0". A
                        // reply without a code gets "" and goes to onFailed.
                        String code = json.has("code") ? json.get("code").getAsString() : "";
                        if ("0".equals(code) || "0000".equals(code)) {
                            // The whole reply, code and msg included, is mapped onto the type, and
                            // Gson ignores fields the type lacks.
                            callback.onSuccess(new Gson().fromJson(json, type));
                        } else {
                            callback.onFailed(code, json.has("msg") ? json.get("msg").getAsString() : "");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // A VolleyError may carry a null or empty message, so a fixed text
                            // stands in.
                            callback.onFailed(NET_ERROR, TextUtils.isEmpty(error.getMessage()) ? "request failed" : error.getMessage());
                        }
                    }
                });
        // The tag lets the queue cancel pay requests with cancelAll.
        request.setTag("pay");
        VolleySingleton.getInstance(AppHelper.getApplication()).getRequestQueue().add(request);
    }

    public static void postSimple(Map<String, Object> params, String baseUrl, String path, Type type, ResultCallback callback) {
        post(params, baseUrl, path, type, "", "", callback);
    }
}
