/*
 * Callback for a consent update: onFailed with a message, or onUpdated with a flag.
 */
package consent;

public interface ConsentUpdateListener {
    void onFailed(String msg);

    void onUpdated(boolean needShow);
}
