package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import app.ads.interstitial.getBackgroundPopPermissionName
import com.cylerix.android.keepsecure.R

/**
 * Shown over the app's settings page when the background pop-up permission is asked for; its
 * timed update (FloatWindow) shrinks it into the guide float.
 */
class PermissionViewBackPop(context: Context?, mode: Int) : PermissionViewBase(context, mode) {

    override fun getLayoutResourceId(): Int = R.layout.view_permission_guide

    override fun getLayoutHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun initView() {
        findViewById<TextView>(R.id.tvPermissionGuide)?.text =
            context.getString(R.string.PhoneBoost_AccessibilityPermission_Dialoge1, getBackgroundPopPermissionName(context))
    }

    fun updateView() {
        startDismissAnimation()
    }
}
