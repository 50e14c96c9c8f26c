package com.common.common;

/**
 * The SDK's services, by the business name sent with their requests.
 */
public enum HostConstants {
    SENSITIVEWORDSERV("sensitiveword");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
