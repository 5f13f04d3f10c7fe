/*
 * Default RecyclerView item animator with change animations turned off.
 */
package com.cylerix.android.browser.util;

import androidx.recyclerview.widget.DefaultItemAnimator;

public final class CommonAnimator extends DefaultItemAnimator {
    public CommonAnimator() {
        setSupportsChangeAnimations(false);
    }
}
