/*
 * Forwards events to EventReporter unchanged, with the caller's params and api value.
 */
package com.common.common.statistic;

import java.util.HashMap;

import app.stats.EventReporter;

public class StatisticHelper {
    public static void onEvent(String event, HashMap<String, Object> params, int api) {
        EventReporter.onEvent(event, params, api);
    }
}
