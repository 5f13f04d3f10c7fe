package app.guide.core.support.log;

import android.util.Log;

import app.config.DebugConfig;

/** The guide's log; prints only in debug builds. */
public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String msg) {
        if (DebugConfig.isDebug()) {
            Log.d("NewbieGuide", msg);
        }
    }
}
