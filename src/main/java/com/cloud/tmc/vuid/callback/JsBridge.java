package com.cloud.tmc.vuid.callback;

/** JS bridge of the VUID task page: the calls every page may make besides its own. */
public interface JsBridge {
    String getSystemInfo();

    void goBack();
}
