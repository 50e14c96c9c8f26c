/*
 * Four fixed channel constants; the private constructor means equal Channels are the same object.
 * equals also accepts a String, so GOOGLE.equals("google") is true while "google".equals(GOOGLE)
 * is false, and the match is case-sensitive.
 */
package com.common.common;

/**
 * The store channels. A constant also equals its own channel name.
 */
public class Channel {
    public static final Channel GOOGLE = new Channel("google");
    public static final Channel SAMSUNG = new Channel("samsung");
    public static final Channel AMAZON = new Channel("amazon");
    public static final Channel HUAWEI = new Channel("huawei");

    private final String channel;

    private Channel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || channel.equals(o);
    }

    @Override
    public int hashCode() {
        return channel.hashCode();
    }
}
