/*
 * Passes the horizontal style attribute to the super constructor, so both constructors draw a bar
 * rather than a spinner, and fixes the maximum at 100.
 */
package com.cylerix.android.keepsafe.notification.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The charging popup's horizontal progress bar (0..100).
 */
public class MyProgressBar extends ProgressBar {
    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
