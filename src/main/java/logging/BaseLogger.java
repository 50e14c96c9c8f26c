/*
 * Declares a named logger with trace and warn calls taking plain messages.
 */
package logging;

public interface BaseLogger {
    String getName();

    void trace(String message);

    void warn(String message);
}
