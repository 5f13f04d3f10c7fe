/*
 * Drives the system app-details page during a boost. While either flag is set, each new window is
 * searched for the force-stop button, and otherwise for the dialog's positive button. setCleaning
 * and setDeepCleaning arm it, and reset disarms both. The flags are volatile because the app's
 * screens write them while the service reads them on its own event thread.
 */
package com.cylerix.android.keepsafe.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Accessibility service for deep boost: while a boost screen has opened an app's settings page
 * (setCleaning / setDeepCleaning), it presses that page's force-stop button, confirms, and goes back.
 */
class AccelerationService : AccessibilityService() {

    companion object {
        @Volatile
        private var cleaning = false
        @Volatile
        private var deepCleaning = false

        @JvmStatic
        fun setCleaning(value: Boolean) {
            cleaning = value
        }

        @JvmStatic
        fun setDeepCleaning(value: Boolean) {
            deepCleaning = value
        }

        @JvmStatic
        fun isCleaning(): Boolean = cleaning || deepCleaning

        fun reset() {
            cleaning = false
            deepCleaning = false
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Only window changes count, so a click inside the same window does nothing until the next
        // page or dialog opens.
        if (!isCleaning() || event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return
        }
        val root = rootInActiveWindow ?: return
        val stop = root.findAccessibilityNodeInfosByViewId("com.android.settings:id/force_stop_button").firstOrNull()
        if (stop != null) {
            if (stop.isEnabled) {
                stop.performAction(AccessibilityNodeInfo.ACTION_CLICK)
            } else {
                performGlobalAction(GLOBAL_ACTION_BACK)
            }
            return
        }
        // This is reached on the confirm dialog that the force-stop click opens. Going back only
        // after a successful click leaves the settings page.
        val confirm = root.findAccessibilityNodeInfosByViewId("android:id/button1").firstOrNull()
        if (confirm != null && confirm.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            performGlobalAction(GLOBAL_ACTION_BACK)
        }
    }

    override fun onInterrupt() {
    }
}
