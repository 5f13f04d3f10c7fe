/*
 * A horizontal progress bar fixed to 0..100 that also takes float progress.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Scan progress of the large-file page, 0 to 100.
 */
public class LargeFileScanView extends ProgressBar {

    public LargeFileScanView(Context context, AttributeSet attrs) {
        // Forces the horizontal style so the widget draws a bar rather than a spinner.
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
        setMax(100);
    }

    public void setProgress(float progress) {
        // Math.round sends 49.5 to 50, and ProgressBar caps values at the max of 100.
        setProgress(Math.round(progress));
    }
}
