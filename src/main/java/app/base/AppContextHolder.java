package app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import lib.base.core.app.ActivityStack;

/**
 * Holds the application for code that has no context of its own, and a handler on the main
 * thread.
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Set once any activity has been resumed.
     */
    public static boolean hasResumed = false;

    private Application application;

    private Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and tracks its activities in ActivityStack. Later calls change
     * nothing.
     */
    public synchronized void init(Application application) {
        if (this.application != null || application == null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The context set through setContext, else the application context; null before either.
     */
    public Context getContext() {
        if (context != null) {
            return context;
        }
        return application == null ? null : application.getApplicationContext();
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Takes the activity out of ActivityStack.
     */
    public void release(Activity activity) {
        ActivityStack.getInstance().remove(activity);
    }

    /**
     * The holder keeps no system services, so there is nothing to release.
     */
    public void release() {
    }

    public void finishAllActivities() {
        ActivityStack.getInstance().finishAll();
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void postToMainThread(Runnable runnable) {
        post(runnable);
    }
}
