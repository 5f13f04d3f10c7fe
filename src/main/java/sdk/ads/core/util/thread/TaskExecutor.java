package sdk.ads.core.util.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs ad SDK work and listener callbacks on the main thread.
 */
public final class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Always queued, even when called on the main thread.
     */
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Runs at once when already on the main thread, else queued there.
     */
    public void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
