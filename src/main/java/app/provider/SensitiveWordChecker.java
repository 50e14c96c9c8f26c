/*
 * Sends text or image content to a remote sensitive-word service and hands the reply, as a string,
 * to a callback supplied by the caller. checkThirdSensitiveInfo checks user consent and the input,
 * builds the parameter map and picks a path by type. sendSensitiveRequest then posts that map
 * through the shared Volley queue: getParams encodes it, and onResponse decrypts the reply. Early
 * exits call the callback before returning, while network results arrive later through Volley's
 * listeners. The lexicon flag is cached in an instance field after the first call that reaches it.
 */
package app.provider;

import app.consent.ConsentChecker;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.route.sensitiveword.SensitiveWordProvider;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.channel.AdUtils;
import app.channel.AesDecryptor;
import app.channel.ChannelHelper;
import app.channel.LogUtil;
import app.channel.ResultCallback;

import app.core.helper.AppHelper;
import app.core.helper.PayConstantReader;

import crypto.Decryptor;

public class SensitiveWordChecker implements SensitiveWordProvider {
    /**
     * Holds "1" or "0" taken from the BANHAO_PROJECT constant. It stays null until the first check
     * that gets past the empty-input test, and every later call on this instance reuses it.
     */
    private String lexiconFlag;

    @Override
    public void init() {

    }

    /**
     * SDK builds read the id through the static lookup on the application, and every other app
     * type reads it through the ChannelHelper singleton. The result goes into the request
     * parameters.
     */
    private String getProductCode() {
        String appType = AppHelper.getAppTypeName();
        if (AppType.SDK.equals(appType)) {
            return ChannelHelper.getId(AppHelper.getApplication());
        } else {
            return ChannelHelper.getInstance().getId();
        }
    }

    @Override
    public void checkThirdSensitiveInfo(int type, String checkInfo, String scene, final ResultCallback<String> callback) {
        // Without consent no request is made, and the caller gets the fixed pass reply, so the
        // content counts as not flagged (levelFlag false).
        if (!ConsentChecker.getInstance().isAllowed(AppHelper.getApplication())) {
            callback.onResult(buildPassResponse());
            return;
        }
        logMessage("三方敏感词检测: type = " + type + " ,checkInfo = " + checkInfo + " ,scene = " + scene);
        // Empty or null input gets an empty JSON object instead of a request.
        if (TextUtils.isEmpty(checkInfo)) {
            logMessage("");
            callback.onResult("{}");
            return;
        }

        // The constant is read only once per instance: the default false gives "0" and true gives
        // "1".
        if (TextUtils.isEmpty(lexiconFlag)) {
            boolean b = PayConstantReader.getBooleanConstant("BANHAO_PROJECT", false);
            logMessage("" + b);
            lexiconFlag = b ? "1" : "0";
        }

        Map<String, String> params = new HashMap<>(5);
        params.put("", getProductCode());
        params.put("lexicon", lexiconFlag);

        // scene is optional and is left out of the map when it is null or empty, rather than sent
        // as a blank value.
        if (!TextUtils.isEmpty(scene)) {
            params.put("scene", scene);
        }

        // Type 1 sends checkInfo as "text" to the text path, and type 2 sends it as "img" to the
        // image path. Any other type, for example 3, gets "{}" without a request.
        if (type == 1) {
            //文本检测
            params.put("text", checkInfo);
            sendSensitiveRequest("/sensitive/v1/text/check", params, callback);
        } else if (type == 2) {
            //图片检测
            params.put("img", checkInfo);
            sendSensitiveRequest("/sensitive/v1/image/check", params, callback);
        } else {
            logMessage("");
            callback.onResult("{}");
        }
    }

    /**
     * Has the same shape as a service reply, with code 200 and levelFlag false, so callers can
     * parse a check skipped for lack of consent the same way as a real one.
     */
    private String buildPassResponse() {
        return "{\"code\":\"200\",\"msg\":\"success\",\"data\":{\"levelFlag\":false,\"requestId\":\"\"}}\n";
    }

    /**
     * Posts paramValues to the given path on the fixed host. The callback receives the decrypted
     * body, the raw body if decryption throws, or "{}" when Volley reports a non-null error.
     */
    private void sendSensitiveRequest(String url, final Map<String, String> paramValues, final ResultCallback<String> callback) {
        logMessage("getSensitiveWordByUrl：https://sensitive-words.example:8632" + url);
        RequestQueue requestQueue = VolleySingleton.getInstance(AppHelper.getApplication()).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "https://sensitive-words.example:8632" + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or null body skips decryption and is passed on as it is.
                if (!TextUtils.isEmpty(response)) {
                    // If decryption throws, response keeps the undecrypted text, and that text
                    // still reaches the callback.
                    try {
                        response = AesDecryptor.decrypt(response, Decryptor.decrypt(new byte[]{}, new byte[]{}), "0000000000000000");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                logMessage("" + response);
                callback.onResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                logMessage("" + e);
                if (null != e) {
                    e.printStackTrace();
                    callback.onResult("{}");
                }
            }
        }) {
            @Override
            public boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // The whole parameter map travels as one encoded field: Gson JSON is passed
                // through jniCall("3", ...) and then AdUtils.encodeData, and the result is stored
                // under ENCODE_DATA beside the "2.2" entry.
                String json = new Gson().toJson(paramValues);
                logMessage("" + json);
                Map<String, String> map = new HashMap<>();
                map.put("", "2.2");
                map.put("ENCODE_DATA", AdUtils.encodeData(UserAppEnv.getAppEnv().jniCall("3", json)));
                logMessage("" + AdUtils.encodeData(UserAppEnv.getAppEnv().jniCall("3", json)));
                return map;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // Decodes the body bytes as UTF-8 and attaches the cache headers; if the
                    // charset were rejected, the listener would receive null.
                    parsed = new String(response.data, CHARSET_UTF);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public boolean isUseApiSix() {
                return true;
            }

            @Override
            public String getBizName() {
                // The biz name comes from the sensitive-word entry of HostConstants.
                return HostConstants.SENSITIVEWORDSERV.getBizName();
            }
        };
        // The tag lets these requests be cancelled as a group through Volley's cancelAll.
        request.setTag("SensitiverWordThread");
        requestQueue.add(request);
    }

    /**
     * Every message from this class uses the Sensitive-online log tag.
     */
    private void logMessage(String message) {
        LogUtil.log("Sensitive-online", message);
    }

    private static final String CHARSET_UTF = "utf-8";

    public static final String serverHost = Decryptor.decrypt(new byte[]{}, new byte[]{});
}
