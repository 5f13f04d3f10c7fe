package com.cylerix.android.keepsafe.auth;

import com.pelrivik.android.base.utils.L;

/**
 * Log lines of the account sync keep-alive, tagged by caller.
 */
public class AccountLogger {
    public static void log(String tag, String msg) {
        L.log(tag + " " + msg);
    }
}
