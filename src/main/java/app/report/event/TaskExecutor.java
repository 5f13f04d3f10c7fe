/*
 * Runs the SDK's background work on one shared ScheduledThreadPoolExecutor with 20 core threads;
 * execute only passes the task on, with no delay.
 */
package app.report.event;

import app.report.ReportLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {

    public static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(20);
    static {
        executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        // Tasks the pool refuses are dropped after a debug log instead of raising
        // RejectedExecutionException to the caller.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                ReportLog.logDebug("execute rejected");
            }
        });
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
