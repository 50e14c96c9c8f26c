package com.jh.yandex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "tic.tac.toe.two.player.board.games";
    public static final String BUILD_TYPE = "release";
}
