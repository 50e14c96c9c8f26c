package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

public class HttpHeaderParser {
    /** The reply's headers, kept with a parsed reply. */
    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers == null ? new HashMap<String, String>() : response.headers;
    }
}
