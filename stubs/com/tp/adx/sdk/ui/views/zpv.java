package com.tp.adx.sdk.ui.views;

/**
 * Stand-in for a view of the TradPlus ad SDK, which no registry serves: it holds its click handler.
 */
public class zpv {
    public bikyf_2 bikyf = new bikyf_2();
}
