/*
 * A VolleyError that RequestQueue delivers unchanged when header or body building throws it.
 */
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
