package app.safe.core.main.notify.policy;

import android.content.Context;

import app.analytics.EventTracker;

/** Statistics of the install / uninstall notices. */
public class StatisticsHelper {

    public static void recordEvent(Context context, String event) {
        EventTracker.track(event);
    }
}
