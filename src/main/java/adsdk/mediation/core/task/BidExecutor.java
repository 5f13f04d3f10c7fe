package adsdk.mediation.core.task;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background executor of the ad SDK's load, bid and cache work; delayed tasks can be cancelled.
 */
public class BidExecutor {
    private static final ScheduledThreadPoolExecutor EXECUTOR = new ScheduledThreadPoolExecutor(4, r -> {
        Thread thread = new Thread(r, "ad-bid");
        thread.setDaemon(true);
        return thread;
    });

    static {
        EXECUTOR.setRemoveOnCancelPolicy(true);
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static RunnableScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return (RunnableScheduledFuture<?>) EXECUTOR.schedule(task, delay, unit);
    }

    /** Cancels a delayed task; null is ignored. */
    public static void cancel(RunnableScheduledFuture<?> task) {
        if (task != null) {
            task.cancel(false);
        }
    }
}
