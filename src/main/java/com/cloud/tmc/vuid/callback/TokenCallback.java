package com.cloud.tmc.vuid.callback;

/** Result of getting the VUID sign-in token for the task page. */
public interface TokenCallback {
    void onSuccess();

    void onError(int code, String msg);
}
