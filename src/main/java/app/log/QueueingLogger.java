/*
 * Queues log calls instead of writing them. Each trace or warn call builds a LogEvent stamped with
 * the current time, the calling thread's name, the level and this logger's name, and adds it to
 * the queue passed to the constructor. This class never reads from that queue.
 */
package app.log;

import java.util.Queue;

import org.slf4j.Marker;
import org.slf4j.event.Level;

import logging.BaseLogger;

public class QueueingLogger implements BaseLogger {
    org.slf4j.helpers.SubstituteLogger logger;

    String name;
    Queue<LogEvent> queue;

    /**
     * Reads the name once, so a null logger throws here; the queue reference is stored as given
     * and shared with the caller.
     */
    public QueueingLogger(org.slf4j.helpers.SubstituteLogger logger, Queue<LogEvent> queue) {
        this.logger = logger;
        name = logger.getName();
        this.queue = queue;
    }

    private void enqueueEvent(Level level, Marker marker, String message, Object[] arguments, Throwable throwable) {
        LogEvent logEvent = new LogEvent();
        logEvent.setTimestamp(System.currentTimeMillis());
        logEvent.setLevel(level);
        logEvent.setLogger(logger);
        logEvent.setLoggerName(name);
        logEvent.setMarker(marker);
        logEvent.setMessage(message);
        logEvent.setThreadName(Thread.currentThread().getName());
        logEvent.setArguments(arguments);
        logEvent.setThrowable(throwable);
        // Queue.add throws when a capacity-bounded queue is full, so such a queue makes the
        // logging call itself fail.
        queue.add(logEvent);
    }

    private void enqueueThrowable(Level level, Marker marker, String message, Throwable throwable) {
        // Arguments are always null here, so these events carry no format parameters.
        enqueueEvent(level, marker, message, null, throwable);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void trace(String message) {
        // Marker and throwable are both null, so trace and warn differ only in level.
        enqueueThrowable(Level.TRACE, null, message, null);
    }

    @Override
    public void warn(String message) {
        enqueueThrowable(Level.WARN, null, message, null);
    }
}
