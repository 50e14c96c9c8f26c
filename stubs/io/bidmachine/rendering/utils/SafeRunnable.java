package io.bidmachine.rendering.utils;

/**
 * Stand-in for the BidMachine ad SDK's safe task type, which no registry serves: a task whose
 * throw is handed to onThrows.
 */
public interface SafeRunnable {
    void onRun() throws Throwable;

    void onThrows(Throwable throwable);
}
