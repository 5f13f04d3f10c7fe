/*
 * Callback that reports a TickView's new checked state.
 */
package com.cylerix.android.keepsafe.lock.widget.tick;

public interface OnCheckedChangeListener {
   void onCheckedChanged(TickView tickView, boolean isChecked);
}
