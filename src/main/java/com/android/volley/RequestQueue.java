/*
 * A request passes through add, then dispatch on the main looper, then perform on a pool thread.
 * Dispatch rewrites the URL's origin and asks the intercepter whether to drop the request. Perform
 * reports the start, sends the request, checks the status, parses the reply and posts the result.
 * Every failure path goes through fail, which posts deliverError. RequestStatusRecord.recent is
 * overwritten by each outcome. VolleySingleton's intercepter and APISIX data are read at send
 * time, so later changes to them affect only later requests.
 */
package com.android.volley;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes each request on from the main looper and runs it on a worker thread over HttpURLConnection and delivers the reply on the main
 * looper. The registered RequestIntercepter is told of each request's start and end, and a
 * request it intercepts is dropped. The meta-data setting VOLLEY_ORIGIN_MAP
 * ("https://origin=http://replacement", comma separated) sends an origin to another server.
 */
public class RequestQueue {
    /**
     * Used for both the connect and the read timeout, so one request can wait up to about 20
     * seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Context context;
    /**
     * At most four requests are on the network at once; the rest wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(Context context) {
        // Keeps only the application context, so the queue does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /** Takes the request on from the main looper, so that one added during init meets the intercepter that init registers. */
    public <T> Request<T> add(final Request<T> request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(request);
            }
        });
        return request;
    }

    private <T> void dispatch(final Request<T> request) {
        // The origin is rewritten before the intercept check, so the intercepter sees the
        // rewritten URL.
        final String url = mapOrigin(request.getUrl());
        // A missing tag becomes "", so the intercepter never gets a null tag.
        final String tag = request.getTag() == null ? "" : String.valueOf(request.getTag());
        // Read once and passed along, so one request reports to the same intercepter from start to
        // end.
        final RequestIntercepter intercepter = VolleySingleton.intercepter;
        if (intercepter != null && intercepter.isRequestOnIntercept(url, tag)) {
            // An intercepted request gets neither a response nor an error callback.
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, url, tag, intercepter);
            }
        });
    }

    private <T> void perform(final Request<T> request, String url, String tag, RequestIntercepter intercepter) {
        // A fresh id that ties this request's start report to its end report.
        String taskId = UUID.randomUUID().toString();
        if (intercepter != null) {
            intercepter.networkOnStart(taskId, url, tag);
            if (!intercepter.isNetworkReachable()) {
                // Only the start is reported to the intercepter here; no fail report follows.
                fail(request, new VolleyError("network unreachable"));
                return;
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any method other than POST is sent as GET.
            conn.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            for (Map.Entry<String, String> header : headers(request).entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // getBody builds the form from getParams and may throw AuthFailureError, which the
            // general catch below passes on unchanged.
            byte[] body = request.getBody();
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream on a 4xx or 5xx code, so the error
            // stream is read instead; it may be null, which readAll turns into an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = readAll(in);
            Map<String, String> replyHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                // The null key holds the status line and is skipped; only the first value of each
                // header is kept.
                if (h.getKey() != null && !h.getValue().isEmpty()) replyHeaders.put(h.getKey(), h.getValue().get(0));
            }
            NetworkResponse networkResponse = new NetworkResponse(code, data, replyHeaders);
            String text = new String(data, StandardCharsets.UTF_8);
            // Any code outside 200 to 299, such as 304 or 404, fails with the full reply attached,
            // and parsing is skipped.
            if (code < 200 || code > 299) {
                if (intercepter != null) intercepter.networkOnCodeFail(taskId, tag, url, text, code, "HTTP " + code);
                fail(request, new VolleyError(networkResponse));
                return;
            }
            // Parsing runs on the pool thread; only delivery moves to the main looper.
            final Response<T> response = request.parseNetworkResponse(networkResponse);
            if (!response.isSuccess()) {
                if (intercepter != null) intercepter.networkOnFail(taskId, tag, url, code, response.error.getMessage());
                fail(request, response.error);
                return;
            }
            if (intercepter != null) intercepter.networkOnSuccess(taskId, tag, code, text);
            // Success is recorded only after both the status check and the parse pass.
            RequestStatusRecord.recent = new RequestStatusRecord.RecentStatus(true);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.deliverResponse(response.result);
                }
            });
        } catch (SocketTimeoutException e) {
            // The configured limit is reported, not the time that actually elapsed.
            if (intercepter != null) intercepter.networkOnTimeoutFail(taskId, url, tag, TIMEOUT_MS, String.valueOf(e.getMessage()));
            fail(request, new VolleyError(e));
        } catch (Exception e) {
            // -1 marks that no HTTP status was received.
            if (intercepter != null) intercepter.networkOnFail(taskId, tag, url, -1, String.valueOf(e.getMessage()));
            // An exception that is already a VolleyError, such as AuthFailureError, is passed
            // through unwrapped.
            fail(request, e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
        }
    }

    private Map<String, String> headers(Request<?> request) throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        String[] apisix = VolleySingleton.encryptionData;
        // The APISIX headers go only on requests that opt in, and only after the credentials have
        // been set; they overwrite same-named headers from getHeaders.
        if (request.isUseApiSix() && apisix != null) {
            headers.put("X-APISIX-APPID", apisix[0]);
            headers.put("X-APISIX-KEY", apisix[1]);
            headers.put("X-APISIX-PUBLIC-KEY", apisix[2]);
            headers.put("X-BIZ-NAME", request.getBizName());
        }
        return headers;
    }

    private void fail(final Request<?> request, final VolleyError error) {
        // Set on the pool thread before the error callback is posted.
        RequestStatusRecord.recent = new RequestStatusRecord.RecentStatus(false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }

    private String mapOrigin(String url) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The meta-data is read again for every request.
            String map = meta == null ? null : meta.getString("VOLLEY_ORIGIN_MAP");
            if (!TextUtils.isEmpty(map)) {
                for (String pair : map.split(",")) {
                    // Splitting at the first "=" lets the replacement contain "=".
                    String[] kv = pair.trim().split("=", 2);
                    // The first pair whose origin starts the URL wins: with the pair "P=Q", the
                    // URL "P/path" becomes "Q/path".
                    if (kv.length == 2 && url.startsWith(kv[0])) return kv[1] + url.substring(kv[0].length());
                }
            }
        } catch (Exception e) {
            // Any failure here sends the URL unchanged.
            e.printStackTrace();
        }
        return url;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A missing stream gives an empty body, not an error.
        if (in == null) return out.toByteArray();
        try (InputStream input = in) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
