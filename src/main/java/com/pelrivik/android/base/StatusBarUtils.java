package com.pelrivik.android.base;

import android.content.Context;

/**
 * Status bar measurements.
 */
public final class StatusBarUtils
{
    private StatusBarUtils()
    {
    }

    /** Height of the status bar in pixels, or 0 without a context or when the system gives none. */
    public static int getStatusBarHeight(Context context)
    {
        if (context == null)
        {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
