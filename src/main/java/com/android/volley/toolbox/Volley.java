package com.android.volley.toolbox;

import com.android.volley.RequestStatusRecord;

public class Volley {
    /** How the last request ended, or null before any. */
    public static RequestStatusRecord.RecentStatus getRecentRequestInfo() {
        return RequestStatusRecord.getRecent();
    }
}
