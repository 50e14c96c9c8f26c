/*
 * Holds one Exception for later reading; it stays null until setException runs.
 */
package error;

public class ExceptionHolder extends HolderBase {
    private Exception exception;
    
    public Exception getException() {
        return exception;
    }

    public void setException(Exception e) {
        this.exception = e;
    }
}
