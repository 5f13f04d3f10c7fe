// Stand-in for the TradPlus ads SDK (outside ad service): init succeeds at once; no network.
package com.tradplus.ads.open;

import android.content.Context;

/**
 * Stand-in for the TradPlus ads SDK: initSdk succeeds at once and tells the listener; no network
 * is called.
 */
public class TradPlusSdk {
    private static boolean isInit;
    private static TradPlusInitListener initListener;

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    public static boolean getIsInit() {
        return isInit;
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    public static void initSdk(Context context, String appId) {
        isInit = true;
        if (initListener != null) {
            initListener.onInitSuccess();
        }
    }
}
