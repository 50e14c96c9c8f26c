/*
 * Lazily builds one shared instance that holds a RequestQueue; the static volatile intercepter and
 * encryptionData can be set without any instance.
 */
package com.android.volley;

import android.content.Context;

/**
 * The SDK's one request queue, its interceptor and the APISIX credentials sent with requests.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    static volatile RequestIntercepter intercepter;
    static volatile String[] encryptionData;

    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = new RequestQueue(context);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance; the first caller's
     * context builds the queue and later contexts are ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static void initEncryptionData(String appId, String apiKey, String publicKey) {
        // Each call replaces the whole array, always in the order appId, apiKey, publicKey.
        encryptionData = new String[]{appId, apiKey, publicKey};
    }
}
