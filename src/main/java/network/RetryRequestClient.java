/*
 * Wraps HttpRequestSender.post so that a failure starts a fresh post of the same request, with one
 * retry fewer each time, while a success goes straight to the caller. The shared instance holds no
 * state; the remaining count travels as a parameter.
 */
package network;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Posts like HttpRequestSender, and sends a failed request again, up to the given number of
 * retries, before it reports the last failure.
 */
public class RetryRequestClient {
    private static final RetryRequestClient instance = new RetryRequestClient();

    public static RetryRequestClient getInstance() {
        return instance;
    }

    public void postWithRetry(final Map<String, Object> params, final String baseUrl, final String path, final Type type,
                              final String version, final String versionHeader, final int retries, final ResultCallback callback) {
        HttpRequestSender.post(params, baseUrl, path, type, version, versionHeader, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onFailed(String code, String msg) {
                // With retries 2 there are up to three posts, and only the last failure reaches
                // callback. A null callback still retries but reports nothing, and a zero or
                // negative count never retries.
                if (retries > 0) {
                    postWithRetry(params, baseUrl, path, type, version, versionHeader, retries - 1, callback);
                } else if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    public void postPayResult(Map<String, Object> params, String baseUrl, String path, Type type,
                              String version, String versionHeader, int retries, ResultCallback callback) {
        postWithRetry(params, baseUrl, path, type, version, versionHeader, retries, callback);
    }
}
