/*
 * Keeps one shared RecentStatus in a volatile static field that any class in this package may
 * replace; getRecent returns it, or null until one is set.
 */
package com.android.volley;

/**
 * How the last request the queue ran ended.
 */
public class RequestStatusRecord {
    static volatile RecentStatus recent;

    public static class RecentStatus {
        private final boolean requestSuccess;

        RecentStatus(boolean requestSuccess) {
            this.requestSuccess = requestSuccess;
        }

        public boolean getRequestSuccess() {
            return requestSuccess;
        }
    }

    public static RecentStatus getRecent() {
        return recent;
    }
}
