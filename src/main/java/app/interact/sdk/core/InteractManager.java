package app.interact.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.interact.sdk.data.config.InteractConfig;
import app.interact.sdk.data.store.LocalStore;

import com.android.pelrivik.statistics.UpEventUtil;
import com.android.pelrivik.statistics.event.InteractLaunchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The interact SDK: notes when the app is opened through one of its notification screens (the
 * launch source), reports that as an interact launch, and reports an app run every interval while
 * the process lives.
 */
public class InteractManager {

    private static final String KEY_BOOTED = "first_interact_booted";
    private static final String KEY_LAUNCH_SOURCE = "interact_launch_source";

    private static final InteractManager instance = new InteractManager();
    private static boolean booted = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> notificationNames = new ArrayList<>();
    private boolean enabled = false;
    private boolean started = false;
    private long interval = 5 * 60 * 1000L;

    public static InteractManager getInstance() {
        return instance;
    }

    /**
     * True when the app was last opened from one of the notification screens.
     */
    public static boolean isInteractLaunch(Context context) {
        return !TextUtils.isEmpty(getLaunchSource(context));
    }

    public static String getLaunchSource(Context context) {
        return LocalStore.getString(context, KEY_LAUNCH_SOURCE, "");
    }

    public static boolean isBooted(Context context) {
        return booted || LocalStore.getBoolean(context, KEY_BOOTED, false);
    }

    public static void setBooted(boolean value) {
        booted = value;
    }

    public void setNotificationNames(List<String> names) {
        notificationNames.clear();
        if (names != null) {
            notificationNames.addAll(names);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInterval(long intervalMillis) {
        if (intervalMillis > 0) {
            interval = intervalMillis;
        }
    }

    /**
     * Starts watching for launches and the interval report. The addresses, language, channel and
     * app key name the SDK's own backend, which the events here do not go to: they go through
     * UpEventUtil to the app's statistics agent.
     */
    public void init(Application application, String apiUrl, String coreApiUrl, String language, String channel, String appKey) {
        if (!enabled || started) {
            return;
        }
        started = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String name = activity.getClass().getName();
                if (notificationNames.contains(name)) {
                    LocalStore.putString(activity, KEY_LAUNCH_SOURCE, name);
                    log("interact launch from " + name);
                    UpEventUtil.reportEvent(InteractLaunchEvent.create());
                }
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
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    UpEventUtil.reportAppRun();
                }
                handler.postDelayed(this, interval);
            }
        }, interval);
    }

    private static void log(String msg) {
        if (InteractConfig.logEnabled) {
            Log.d("InteractManager", msg);
        }
    }

    /** This install's id for the interact SDK: made once, then kept in LocalStore. */
    public static String getDeviceToken(Context context) {
        String token = LocalStore.getString(context, "interact_device_token", "");
        if (TextUtils.isEmpty(token)) {
            token = java.util.UUID.randomUUID().toString();
            LocalStore.putString(context, "interact_device_token", token);
        }
        return token;
    }
}
