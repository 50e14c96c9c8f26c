/*
 * Registers the device with a test-device endpoint once, and only when logging is on.
 * reportTestDevice gathers the app id, device id, signature, package name and OAID. postReport
 * sends them as a form POST whose ENCODE_DATA field is produced by a native call over the joined
 * key=value string. The response is AES-decrypted and parsed with Gson, and success stores a
 * preference flag that stops later reports. The base URL comes from decodeString and the path from
 * Decryptor.
 */
package app.channel;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.UserAppEnv;
import com.common.common.net.NetCallback;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.core.helper.AppHelper;
import crypto.Decryptor;
import app.net.BaseResponse;
import app.stats.AppsFlyerHelper;

public class TestDeviceReporter {

    /**
     * Computed once, when the class loads.
     */
    private final static String reportPath = Decryptor.decrypt(new byte[]{},
            new byte[]{});

    private final static String reportKey = Decryptor.decrypt(new byte[]{},
            new byte[]{});

    private static <T extends BaseResponse> void postReport(final Map<String, Object> map,
                                                            final String path, final int requestMethod, final Type responseType, final NetCallback callBack) {

        LogUtil.debug("TestDevice", "" + path + "" + map);

        // Queued on the application-wide Volley queue, so the request runs asynchronously. Volley
        // delivers the listeners' callbacks on the main thread by default.
        VolleySingleton.getInstance(AppHelper.getApplication()).getRequestQueue()
                .add(new StringRequest(Request.Method.POST, getTestBaseUrl() + reportPath,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                LogUtil.info(" 出参response:" + response);
                                if (!TextUtils.isEmpty(response)) {
                                    try {
                                        // The body is decrypted by AesDecryptor with a key from
                                        // Decryptor before the JSON is parsed.
                                        final String strJson = AesDecryptor.decrypt(response, Decryptor.decrypt(new byte[]{},
                                                new byte[]{}), "0000000000000000");
                                        LogUtil.info("" + strJson);
                                        T result = new Gson().fromJson(strJson, responseType);
                                        // Only a code of "0" or "0000" counts as success. Any
                                        // other code goes to onFailed with the server's message,
                                        // and a null parse gives "-100". An exception while
                                        // decrypting or parsing is printed, and no callback runs.
                                        if (result != null
                                                && (TextUtils.equals("0", result.getCode()) || TextUtils.equals("0000", result.getCode()))) {
                                            callBack.onSuccess(result);
                                        } else if (result != null) {
                                            callBack.onFailed(result.getCode(), result.getMessage());
                                        } else {
                                            callBack.onFailed("-100", "request net fail!");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only logged. The callback is not told, so the done
                        // flag stays unset and the next call retries.
                        LogUtil.info("request fail...>" + error.getMessage());
                    }
                }) {

                    @Override
                    public String getBizName() {
                        return "";
                    }

                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Joins the parameters as key=value pairs and sends them encoded by the native layer
                        StringBuilder value = new StringBuilder();
                        // For example, {pkg=a, oaid=b} becomes "pkg=a&oaid=b", in HashMap
                        // iteration order. The trailing "&" is trimmed before the native call, and
                        // values are not URL-encoded.
                        for (Object key : map.keySet()) {
                            value.append(key).append("=").append(map.get(key)).append("&");
                        }
                        String query = value.toString();
                        if (query.endsWith("&")) {
                            query = query.substring(0, query.length() - 1);
                        }
                        query = AdUtils.toStringValue(UserAppEnv.getAppEnv().jniCall("3", query));
                        params.put("pver", "2.1");
                        params.put("ENCODE_DATA", query);
                        return params;
                    }
                });
    }

    /**
     * Base64-decodes the input, AES-decrypts it and reads the bytes as UTF-8. Returns null on any
     * failure.
     */
    private static String decodeString(String str) {
        String s = null;
        try {
            s = new String(AesDecryptor.decryptBytes(AdIdProvider.base64Decode(str)), "UTF-8");
        } catch (Exception e) {
            LogUtil.error("TestDevice", "Base64 decode failed", e);
        }
        return s;
    }

    public static void reportTestDevice() {
        // Devices on API 21 and 22 are excluded, as are runs with logging off.
        boolean errorDevice = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        boolean check = LogUtil.isShowLog() && !errorDevice;
        LogUtil.debug("TestDevice", "COMLogger.isShowLog():" + LogUtil.isShowLog() + ",errorDevice:" + errorDevice + ",check:" + check);
        if (!check) return;
        LogUtil.debug("TestDevice", "test device");
        // The flag is set only in onSuccess, so a failed or errored report is tried again on the
        // next call.
        if (SharedPreferencesUtil.getInstance().getBoolean(Decryptor.decrypt(new byte[]{},
                new byte[]{}), false)) {
            LogUtil.debug("TestDevice", "test device already report");
            return;
        }
        Map<String, Object> args = new HashMap<>();
        // SDK-type apps send the id from getSdkAppId, and other app types send the app id, both
        // under the same decrypted key.
        if (AppType.SDK.equals(AppHelper.getAppTypeName())) {
            args.put(Decryptor.decrypt(new byte[]{},
                    new byte[]{}), AppsFlyerHelper.getSdkAppId(AppHelper.getApplication()));
        } else {
            args.put(Decryptor.decrypt(new byte[]{},
                    new byte[]{}), AppHelper.getAppId());
        }
        args.put("deviceId", AppHelper.getNetworkInfo(false));
        args.put("",
                AppHelper.getAppSignature(AppHelper.getApplication()));
        args.put("pkg", AppHelper.getApplication().getPackageName());
        args.put("oaid", DevicesUtils.getOaid());
        postReport(args, getTestBaseUrl()
                        + reportPath,
                Request.Method.POST, new TypeToken<BaseResponse>() {
                }.getType(), new NetCallback<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse result) {
                        LogUtil.debug("TestDevice", "onSuccess");
                        SharedPreferencesUtil.getInstance().setBoolean(Decryptor.decrypt(new byte[]{},
                                new byte[]{}), true);
                    }

                    @Override
                    public void onFailed(String errCode, String msg) {
                        LogUtil.debug("TestDevice", "onFailed");
                    }
                }
        );
    }

    /**
     * Decodes on every call, so each report derives the base URL afresh.
     */
    private static String getTestBaseUrl() {
        String testUrl = decodeString("");
        LogUtil.debug("TestDevice", "COMPayUtil---getTestBaseUrl:" + testUrl);
        return testUrl;
    }
}
