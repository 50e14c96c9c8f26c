/*
 * Posts params through HttpRequestSender with baseUrl, path and the fixed arguments "3.0" and "",
 * asking for a PayVerifyOrderNoResponse, and relays either outcome unchanged to the caller's
 * PayCallback.
 */
package com.common.pay;

import java.util.Map;

import network.HttpRequestSender;
import network.PayCallback;
import network.ResultCallback;

/**
 * Posts an order verification to the pay server and answers with its reply.
 */
public class PayHttpClient {

    public void postRequest(String baseUrl, String path, Map<String, Object> params, final PayCallback<PayVerifyOrderNoResponse> callback) {
        HttpRequestSender.post(params, baseUrl, path, PayVerifyOrderNoResponse.class, "3.0", "", new ResultCallback<PayVerifyOrderNoResponse>() {
            @Override
            public void onSuccess(PayVerifyOrderNoResponse result) {
                // callback is not checked, so a null one fails only when the reply arrives.
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(String code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }
}
