/*
 * Receives a typed result through onSuccess, or a string error code and a message through
 * onFailed.
 */
package com.common.common.net;

public interface NetCallback<T> {
    void onSuccess(T result);

    void onFailed(String errCode, String msg);
}
