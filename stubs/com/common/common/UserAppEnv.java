package com.common.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SDK's native library, which is not in this project: its encoding call
 * Base64-encodes the text, and the stand-in servers read it back the same way.
 */
public class UserAppEnv {
    private static final UserAppEnv instance = new UserAppEnv();

    public static UserAppEnv getAppEnv() {
        return instance;
    }

    public String jniCall(String op, String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
