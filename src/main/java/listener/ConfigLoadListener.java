/*
 * Declares one callback, onConfigLoaded, which takes no arguments.
 */
package listener;

public interface ConfigLoadListener {
    void onConfigLoaded();
}
