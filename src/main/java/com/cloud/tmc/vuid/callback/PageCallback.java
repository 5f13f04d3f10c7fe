package com.cloud.tmc.vuid.callback;

/** Result of a VUID page call: the value and whether the token was refreshed. */
public interface PageCallback {
    void onError(int code, String msg);

    void onResult(String value, boolean isRefresh);
}
