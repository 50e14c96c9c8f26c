package threads;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import monitor.LogCallback;

/**
 * The SDK's shared worker pool, and the thread sampling that reports how many threads run.
 */
public class ThreadHelper {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Reports the thread count once, for the share of starts the sampling rate (a percentage)
     * gives; always in debug mode. A missing or bad rate samples nothing.
     */
    public static void startSampling(boolean debug, String rate, final LogCallback callback) {
        double percent;
        try {
            percent = Double.parseDouble(rate);
        } catch (Exception e) {
            percent = 0;
        }
        if (!debug && new Random().nextDouble() * 100 >= percent) {
            callback.onLog("COM-ThreadHelper", "thread sampling off, rate:" + rate);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("thread_count", Thread.activeCount());
                callback.onReport(map);
            }
        });
    }
}
