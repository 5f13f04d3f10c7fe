package com.jalvator.ads.admanager.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into text for AdLog.
 */
public final class ThrowableLogHelper {

    private ThrowableLogHelper() {
    }

    /** The stack trace as text; "" for null. */
    public static String exception(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
