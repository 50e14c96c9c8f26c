/*
 * Generic no-argument getter that returns a value of type T.
 */
package app.util.supplier;

public interface ValueGetter<T> {
    T get();
}
