package com.common.route;

import app.callback.GameCallbackBridge;

/**
 * The route from the SDK's parts to the game's callbacks.
 */
public class UserGameHelperRoute {
    private static final UserGameHelperRoute instance = new UserGameHelperRoute();

    public static UserGameHelperRoute getInstance() {
        return instance;
    }

    public void onlineParamLoadStateCallBack(int code) {
        GameCallbackBridge.getInstance().onOnlineParamLoadState(code);
    }
}
