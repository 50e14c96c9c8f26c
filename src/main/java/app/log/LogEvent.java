/*
 * Holds the data of one log call (level, marker, message, arguments, throwable, source logger,
 * thread name and timestamp) in a mutable object filled through setters. Only the logger has a
 * getter, so the other fields can be read only from inside this package.
 */
package app.log;

import org.slf4j.Marker;
import org.slf4j.event.Level;

public class LogEvent implements LoggableEvent {
    String threadName;
    Level level;
    /**
     * Stored next to loggerName so that a queued event can still reach the logger it came from
     * through getLogger.
     */
    org.slf4j.helpers.SubstituteLogger logger;
    Throwable throwable;
    String message;
    Marker marker;
    String loggerName;
    /**
     * Null for events that QueueingLogger enqueues through enqueueThrowable.
     */
    Object[] arguments;
    /**
     * Milliseconds since the epoch, set from System.currentTimeMillis.
     */
    long timestamp;

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public org.slf4j.helpers.SubstituteLogger getLogger() {
        return logger;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLogger(org.slf4j.helpers.SubstituteLogger logger) {
        this.logger = logger;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }
}
