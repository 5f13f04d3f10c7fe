/*
 * Counts per-key actions per calendar day in SharedPreferences and runs registered tasks once
 * their interval has passed. runPendingTasks walks the tasks list on a background thread, and each
 * ready Task schedules a runnable on the main looper or a new thread, optionally after a random
 * delay. The runnable passes the key's daily count from getRemainingCount to the subclass's
 * isAllowed. When that returns true, markRun stores the run time and increments the daily count
 * through recordShow.
 */
package app.ads.limit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.config.AppContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class ShowLimiter extends PrefsStore {
    /**
     * This list is iterated under the singleton's lock in runPendingTasks, so changes made without
     * that lock can race with the iteration.
     */
    public List<Task> tasks = new ArrayList<>();
    public static volatile ShowLimiter instance;

    /**
     * Double-checked locking; volatile on instance makes the fully built object visible to other
     * threads.
     */
    public static ShowLimiter getInstance() {
        if (instance == null) {
            synchronized (ShowLimiter.class) {
                if (instance == null) {
                    instance = new ShowLimiter();
                }
            }
        }
        return instance;
    }

    /**
     * key为空返回-2；从未记录过返回-1；记录日期早于今天返回0；否则返回当日已处理次数
     *
     * @param context context
     * @param key     处理项key
     * @return int
     */
    public int getRemainingCount(Context context, String key) {
        if (TextUtils.isEmpty(key)) return -2;
        int lastDay = getInt(context, key + "_day", 0);
        if (lastDay == 0) return -1;
        // Day values come from getToday and are ordered integers, so a larger value means a later
        // day.
        if (getToday() > lastDay) return 0;
        return getInt(context, key + "_count", -1);
    }

    /**
     * 记录一次处理：跨日时更新日期并重新计数，当日次数加一
     *
     * @param context context
     * @param key     处理项key
     */
    public void recordShow(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            int mLastDay = getInt(context, key + "_day", 0);
            int newDay = getToday();
            int existCount = 0;
            // On a new day the date is stored and existCount stays 0, so the count restarts at 1;
            // on the same day the stored count is incremented.
            if (newDay > mLastDay) {
                putInt(context, key + "_day", newDay);
            } else {
                existCount = getInt(context, key + "_count", 0);
            }
            putInt(context, key + "_count", ++existCount);
        }
    }

    /**
     * Calendar.MONTH is zero-based, so the fifth of March yields year×10000 + 205; month×100 + day
     * stays below 10000, which keeps the values ordered by date.
     */
    public int getToday() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Subclasses decide in isAllowed whether the action runs, given the key's daily count.
     */
    public static abstract class Task {
        public static final Handler mainHandler = new Handler(Looper.getMainLooper());
        public String key;          // sharedPreferences存储的key
        public long intervalMillis;         // 检查控制时间间隔
        public long lastRunTime;    // 上次运行时间
        public boolean done;            // 为true时不再执行
        public boolean onMainThread;    // 是否在主线程执行
        public boolean randomDelay;     // call执行是否随机延迟

        public final String getKey() {
            return key;
        }

        /**
         * Ready when not done and either the interval is one minute or less, or more than the
         * interval minus 20 s has passed since lastRunTime. For example, a 300000 ms interval
         * becomes ready after 280000 ms.
         */
        public boolean isReady() {
            if (done) return false;
            long curLast = lastRunTime;
            long now = System.currentTimeMillis();
            return intervalMillis <= 1000 * 60 ||
                    now - curLast > intervalMillis - 1000 * 20;
        }


        public final void schedule() {
            boolean onMainThread = this.onMainThread;
            boolean randomDelay = this.randomDelay;
            long delay = 0;
            if (randomDelay) {
                // The random delay is a whole number of seconds, at most 39 s.
                delay = 1000L * (Math.abs(new Random(System.nanoTime()).nextInt()) % 40);
            }
            final long finalDelay = delay;
            final Runnable runnable = () -> {
                Context context = AppContext.getInstance().getContext();
                // The value passed on follows getRemainingCount's codes: -2, -1, 0, or today's
                // count.
                int remainingCount = ShowLimiter.getInstance().getRemainingCount(context, getKey());
                boolean allowed = isAllowed(context, remainingCount);
                if (allowed) {
                    markRun();
                }
            };
            if (onMainThread) {
                if (randomDelay) {
                    mainHandler.postDelayed(runnable, finalDelay);
                } else {
                    mainHandler.post(runnable);
                }
            } else {
                if (randomDelay) {
                    new Thread(() -> {
                        try {
                            Thread.sleep(finalDelay);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (runnable != null) {
                            runnable.run();
                        }
                    }).start();
                } else {
                    new Thread(runnable).start();
                }
            }
        }

        public abstract boolean isAllowed(Context context, int remainingCount);

        /**
         * Stores lastRunTime under the bare key and the daily count under key_day and key_count,
         * all three entries in the same prefs file.
         */
        public final void markRun() {
            lastRunTime = System.currentTimeMillis();
            Context context = AppContext.getInstance().getContext();
            ShowLimiter.getInstance().putLong(context, getKey(), lastRunTime);
            ShowLimiter.getInstance().recordShow(context, getKey());
        }
    }

    /**
     * The loop runs off the calling thread, and schedule only posts or starts work, so the lock is
     * held briefly. An OutOfMemoryError raised when starting the thread is caught and printed.
     */
    public void runPendingTasks() {
        try {
            new Thread(() -> {
                synchronized (ShowLimiter.this) {
                    for (Task task : tasks) {
                        if (task != null && task.isReady()) {
                            task.schedule();
                        }
                    }
                }
            }).start();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }
}
