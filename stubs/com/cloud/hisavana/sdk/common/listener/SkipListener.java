package com.cloud.hisavana.sdk.common.listener;

/** Stand-in for the HiSavana ad SDK's splash skip listener. */
public interface SkipListener {
    void onClick();
}
