package com.android.volley;

/**
 * Called around each request the queue runs; a request it intercepts is not sent.
 */
public interface RequestIntercepter {
    void networkOnStart(String taskId, String url, String tag);

    boolean isNetworkReachable();

    void networkOnSuccess(String taskId, String tag, int code, String data);

    void networkOnFail(String taskId, String tag, String url, int code, String errMsg);

    void networkOnTimeoutFail(String taskId, String url, String tag, int timeoutMs, String errMsg);

    void networkOnCodeFail(String taskId, String tag, String url, String result, int code, String errMsg);

    boolean isRequestOnIntercept(String url, String tag);
}
