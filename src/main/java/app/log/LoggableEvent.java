/*
 * Declares no methods; LogEvent implements it only as a type tag.
 */
package app.log;

public interface LoggableEvent {
}
