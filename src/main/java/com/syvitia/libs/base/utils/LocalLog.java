package com.syvitia.libs.base.utils;

import com.pelrivik.android.base.utils.L;

/**
 * Log of the statistics requests of the launch and install events.
 */
public class LocalLog {

    public static void write(String text) {
        L.log(text);
    }
}
