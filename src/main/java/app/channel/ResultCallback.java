/*
 * Generic callback that receives one result value of type T.
 */
package app.channel;

public interface ResultCallback<T> {
    void onResult(T result);
}
