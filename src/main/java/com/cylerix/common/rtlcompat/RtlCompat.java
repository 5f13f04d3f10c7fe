package com.cylerix.common.rtlcompat;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Right-to-left checks for the common views.
 */
public class RtlCompat {

    /** True when the current default locale is written right to left. */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
