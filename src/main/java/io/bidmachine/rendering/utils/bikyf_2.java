/*
 * Runs a SafeRunnable so that no throwable escapes. A failure in onRun goes to onThrows, and any
 * error from onThrows is dropped.
 */
package io.bidmachine.rendering.utils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

public final class bikyf_2 {

    @CallSuper
    public static void zpv(SafeRunnable runnable) {
        try {
            runnable.onRun();
        } catch (Throwable e) {
            try {
                runnable.onThrows(e);
            } catch (Throwable ex) {
                // errors thrown by the error handler itself are ignored
            }
        }
    }

    /**
     * The body is empty, so the runnable and the error are ignored.
     */
    public static void bikyf(SafeRunnable runnable, @NonNull Throwable e) {
    }

}
