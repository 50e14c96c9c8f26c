/*
 * Two-method callback interface for startup and shutdown notifications.
 */
package app.core.helper;

public interface AppLifecycleListener {
    void onStartup();

    void onShutdown();
}
