package app.callback;

/**
 * The callback bridge of a C_GAME_APP: it delivers like the general one.
 */
public class LogUtils extends GeneralCallbackBridge {
}
