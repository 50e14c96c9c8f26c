/*
 * Generic no-argument supplier that returns a value of type T.
 */
package app.ui.callback;

public interface ResultSupplier<T> {
    T get();
}
