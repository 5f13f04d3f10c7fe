/*
 * Converts dip to whole pixels by screen density, rounding half up; a null context assumes density
 * 1.5.
 */
package com.cylerix.android.keepsafe.lock.widget.tick;

import android.content.Context;

class DisplayUtil {
  static int dipToPx(Context context, float v) {
    float density = context == null ? 1.5f : context.getResources().getDisplayMetrics().density;
    return (int) (v * density + 0.5f);
  }
}
