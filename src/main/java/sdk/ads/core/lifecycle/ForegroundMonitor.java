/*
 * Counts started activities to decide whether the app is in the foreground. The start that takes
 * the count from zero fires onBecameForeground and onStateChanged(true) on each callback; the stop
 * that brings it back to zero fires onBecameBackground and onStateChanged(false). Each resume
 * stores that activity weakly as the current one and fires onActivityChanged, and destroying it
 * clears it. The shared instance hears events only after get(Application) has registered it.
 */
package sdk.ads.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app has a started activity, and which activity was resumed last. Activities
 * in the excluded list (for example notification pop-ups) do not count.
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onBecameForeground(Activity activity);

        void onBecameBackground(Activity activity);

        void onStateChanged(boolean foreground);

        void onActivityChanged(Activity activity);
    }

    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();

    /**
     * Copy-on-write lets callbacks be added while a dispatch loop is iterating.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Matched against the activity's fully qualified class name, so entries must use that form.
     */
    private final List<String> excludedActivities = new ArrayList<>();
    /**
     * Held weakly, so the monitor does not keep a finished activity in memory.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Starts minus stops of activities that are not excluded.
     */
    private int startedCount;
    private boolean registered;

    public static ForegroundMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Registers with the application once and returns the shared monitor.
     */
    public static synchronized ForegroundMonitor get(Application application) {
        // The flag keeps a second call from registering twice. A null application leaves the
        // instance unregistered, so it receives no events.
        if (!INSTANCE.registered && application != null) {
            application.registerActivityLifecycleCallbacks(INSTANCE);
            INSTANCE.registered = true;
        }
        return INSTANCE;
    }

    public void setExcludedActivities(List<String> names) {
        excludedActivities.clear();
        if (names != null) {
            excludedActivities.addAll(names);
        }
    }

    public void addCallback(Callback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public boolean isAppForeground() {
        return isForeground();
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    private boolean isExcluded(Activity activity) {
        return excludedActivities.contains(activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isExcluded(activity)) {
            return;
        }
        startedCount++;
        // Only the step from 0 to 1 notifies. With A started and B starting over it, the count
        // goes from 1 to 2 and nothing fires.
        if (startedCount == 1) {
            for (Callback callback : callbacks) {
                callback.onBecameForeground(activity);
                callback.onStateChanged(true);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The zero check stops the count going negative when a stop arrives whose start happened
        // before registration.
        if (isExcluded(activity) || startedCount == 0) {
            return;
        }
        startedCount--;
        // Switching from A to B starts B (count 2) before A stops (count 1), so the count never
        // reaches zero and no background event fires.
        if (startedCount == 0) {
            for (Callback callback : callbacks) {
                callback.onBecameBackground(activity);
                callback.onStateChanged(false);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isExcluded(activity)) {
            return;
        }
        // Only a resume replaces this; a pause leaves the last resumed activity as current.
        currentActivity = new WeakReference<>(activity);
        for (Callback callback : callbacks) {
            callback.onActivityChanged(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only if the destroyed activity is still the current one; destroying an older
        // activity leaves it unchanged.
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
    }
}
