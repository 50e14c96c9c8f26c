package com.tp.adx.sdk.ui.views;

/**
 * Stand-in for a view handler of the TradPlus ad SDK, which no registry serves: it counts its
 * clicks so that a caller can see they arrived.
 */
public class bikyf_2 {
    public int clicks;

    public void bikyf() {
        clicks++;
    }
}
