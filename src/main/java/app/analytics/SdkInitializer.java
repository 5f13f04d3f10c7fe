package app.analytics;

import android.content.Context;
import android.util.Log;

import com.android.pelrivik.statistics.UpEventUtil;

import app.base.AppContextHolder;

/**
 * Start-up of the statistics SDK: init(Context) gives it the context early in a process, init()
 * starts the session once the main screen opens.
 */
public class SdkInitializer {

    /**
     * Keeps the application context in AppContextHolder unless it already has one.
     */
    public static void init(Context context) {
        if (context != null && AppContextHolder.getInstance().getContext() == null) {
            AppContextHolder.getInstance().setContext(context);
        }
    }

    public static void init() {
        UpEventUtil.markSessionStart();
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
