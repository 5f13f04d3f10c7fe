// Stand-in for the Pangle ads SDK (outside ad service): init succeeds at once; no network.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

/**
 * Stand-in for the Pangle (PAG) ads SDK: init answers success at once; no network is called.
 */
public class PAGSdk {
    private static boolean initSuccess;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        initSuccess = true;
        if (callback != null) {
            callback.success();
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }
}
