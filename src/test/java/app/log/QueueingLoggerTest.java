/*
 * Checks that a QueueingLogger wrapped around a named SubstituteLogger adds one LogEvent per call
 * to the queue it is given, carrying the level, the logger name, the message and the calling
 * thread's name.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayDeque;
import java.util.Queue;

import org.junit.Test;
import org.slf4j.event.Level;
import org.slf4j.helpers.SubstituteLogger;

public class QueueingLoggerTest {
    @Test
    public void queuesEachTraceAndWarnWithLevelNameAndMessage() {
        Queue<LogEvent> queue = new ArrayDeque<>();
        QueueingLogger logger = new QueueingLogger(new SubstituteLogger("game", null, true), queue);
        logger.trace("first");
        logger.warn("second");

        // ArrayDeque polls in insertion order, so the trace event comes out before the warn event.
        LogEvent first = queue.poll();
        LogEvent second = queue.poll();
        assertEquals(Level.TRACE, first.level);
        assertEquals("game", first.loggerName);
        assertEquals("first", first.message);
        assertEquals(Level.WARN, second.level);
        assertEquals("second", second.message);
        assertEquals(Thread.currentThread().getName(), second.threadName);
    }
}
