/*
 * Receives a result on success, or a code and message on failure.
 */
package network;

public interface PayCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String msg);
}
