// Stand-in for the VUID SDK (outside service): its logger writes to logcat.
package vuid.core.sdk.api.common.log;

import android.util.Log;

/** Stand-in for the VUID SDK's logger (an outside service): writes to logcat. */
public class VuidLog {
    private static final String TAG = "VuidLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
