// Stand-in for the InMobi ads SDK (outside ad service): fills at a fixed price on the main thread.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the InMobi ads SDK: every request is filled at this price, and callbacks run on
 * the main thread.
 */
final class StandInAds {
    static final double BID = 1.0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static void post(Runnable task) {
        MAIN.post(task);
    }
}
