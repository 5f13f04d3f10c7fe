package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import app.ads.interstitial.getAccessibilityPermissionName
import app.ads.interstitial.getAppUsePermissionName
import app.ads.interstitial.getBackgroundPopPermissionName
import app.ads.interstitial.getDeepAccelerateMissingPermissions
import com.cylerix.android.keepsecure.R

/**
 * Shown over the system settings page: how to turn on the first deep-boost permission still
 * missing. Its timed update (FloatWindow) shrinks it into the guide float.
 */
class PermissionView(context: Context?, mode: Int) : PermissionViewBase(context, mode) {

    override fun getLayoutResourceId(): Int = R.layout.view_permission_guide

    override fun getLayoutHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun initView() {
        val missing = getDeepAccelerateMissingPermissions(context)
        findViewById<TextView>(R.id.tvPermissionGuide)?.text = when {
            missing.contains("android.permission.PACKAGE_USAGE_STATS") -> getAppUsePermissionName(context)
            missing.contains("android.permission.BIND_ACCESSIBILITY_SERVICE") -> getAccessibilityPermissionName(context)
            else -> context.getString(R.string.PhoneBoost_AccessibilityPermission_Dialoge1, getBackgroundPopPermissionName(context))
        }
    }

    fun updateView() {
        startDismissAnimation()
    }
}
