package com.common.common.store;

import android.content.Context;

import logging.LoggerConfig;

/**
 * Holds the logger configuration the store works with.
 */
public class CMStore {
    private static LoggerConfig loggerConfig;

    public static void init(Context context, LoggerConfig config) {
        CMStore.loggerConfig = config;
        config.log("COM-CMStore", "store initialised, debug:" + config.isDebug());
    }
}
