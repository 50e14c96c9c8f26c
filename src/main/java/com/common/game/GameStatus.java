package com.common.game;

/**
 * What the SDK knows of the player's situation.
 */
public class GameStatus {
    private static volatile boolean inEea;

    public static void setInEea(boolean inEea) {
        GameStatus.inEea = inEea;
    }
}
