package com.jalvator.ads.optUtils;

import android.content.Context;

/**
 * Advertising id of the device for bid requests. Without an advertising id service the id stays
 * empty and ad tracking counts as not limited (lmt 0); init still reports its end.
 */
public class AdIdUtil {
    private static volatile String adId = "";
    private static volatile int lmt = 0;

    public interface InitListener {
        void onInitEnd();
    }

    public static void init(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInitEnd();
        }
    }

    public static String getAdId() {
        return adId;
    }

    public static int getLmt() {
        return lmt;
    }
}
