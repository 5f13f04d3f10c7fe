/*
 * Callback pair notified when a TickView's tick animation starts and ends.
 */
package com.cylerix.android.keepsafe.lock.widget.tick;

public interface TickAnimatorListener {
   void onTickStart(TickView tickView);

   void onTickEnd(TickView tickView);
}
