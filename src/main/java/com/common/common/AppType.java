package com.common.common;

/**
 * The kind of app the SDK runs in. A constant also equals its own name, so that
 * {@code AppType.SDK.equals(AppHelper.getAppTypeName())} compares the type.
 */
public class AppType {
    public static final AppType C_GAME_APP = new AppType("C_GAME_APP");
    public static final AppType SDK = new AppType("SDK");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || name.equals(o);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
