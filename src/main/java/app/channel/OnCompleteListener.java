/*
 * Callback invoked once an operation finishes, receiving an integer result type.
 */
package app.channel;

public interface OnCompleteListener {
    void onComplete(int type);
}
