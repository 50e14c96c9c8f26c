/*
 * Carries either a parsed value with its headers or a VolleyError, and is built only through the
 * two factories; each listener interface receives one of the two sides.
 */
package com.android.volley;

import java.util.Map;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final Map<String, String> headers;
    public final VolleyError error;

    private Response(T result, Map<String, String> headers, VolleyError error) {
        this.result = result;
        this.headers = headers;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Map<String, String> headers) {
        return new Response<>(result, headers, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, null, error);
    }

    /**
     * Only the error field decides, so a success built with a null result still reports true.
     */
    public boolean isSuccess() {
        return error == null;
    }
}
