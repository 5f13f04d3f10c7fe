/*
 * Shows a dialog listing which of three access items (usage stats, accessibility, background
 * pop-up) are still missing, one row each. The caller must pass the missing list through
 * initPermissionData before the view is built. initView hides each row whose entry is absent, then
 * gives the icons of the rows left step icons in order. Tapping the row group or the confirm
 * button runs confirmClick if it was set, and the close icon dismisses.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.Manifest
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import app.ads.interstitial.getAccessibilityPermissionName
import com.cylerix.android.keepsecure.R

class AcceleratePermissionTipDialog : BaseDialog() {
    /**
     * Replaced by initPermissionData and read only in initView; if it is still empty then, every
     * row is hidden.
     */
    private var lackPermissionList = ArrayList<String>()
    /**
     * Icons of the shown rows in top-to-bottom order; each index is looked up in stepIcons, which
     * has three entries.
     */
    private var visibleViewList = ArrayList<ImageView?>()
    lateinit var confirmClick: () -> Unit

    override fun getLayoutId(): Int = R.layout.dialog_accelerate_permission_tip

    override fun initListener() {
        view!!.findViewById<LinearLayout>(R.id.vgAccelerate).setOnClickListener {
            // confirmClick is lateinit, so this check avoids an
            // UninitializedPropertyAccessException when the caller never set it.
            if (::confirmClick.isInitialized) {
                confirmClick.invoke()
            }
        }
        view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        view!!.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            if (::confirmClick.isInitialized) {
                confirmClick.invoke()
            }
        }
    }

    override fun initData() {
    }

    /**
     * Keeps the caller's list object and does not copy it.
     */
    fun initPermissionData(lackPermissionList: ArrayList<String>) {
        this.lackPermissionList = lackPermissionList
    }

    override fun initView(view: View) {
        if (!lackPermissionList.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
            this.view!!.findViewById<LinearLayout>(R.id.vgStatus).visibility = View.GONE
        } else {
            visibleViewList.add(this.view?.findViewById(R.id.ivUsage))
        }

        if (!lackPermissionList.contains(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
            this.view!!.findViewById<LinearLayout>(R.id.vgAccessibility).visibility = View.GONE
        } else {
            visibleViewList.add(this.view?.findViewById(R.id.ivAccessibility))
        }

        // This entry is a plain string key, not an Android permission constant, so the caller's
        // list must hold the same text.
        if (!lackPermissionList.contains("BACKGROUND_POP")) {
            this.view!!.findViewById<LinearLayout>(R.id.vgBackground).visibility = View.GONE
        } else {
            visibleViewList.add(this.view?.findViewById(R.id.ivBackground))
        }

        // Number the visible permission rows in display order
        val stepIcons = intArrayOf(R.drawable.ic_permission_step1, R.drawable.ic_permission_step2, R.drawable.ic_permission_step3)
        // Example: if only accessibility and background pop-up are missing, ivAccessibility gets
        // step1 and ivBackground gets step2.
        visibleViewList.forEachIndexed { index, imageView ->
            imageView!!.setImageResource(stepIcons[index])
        }

        this.view!!.findViewById<TextView>(R.id.tvAssist).text = getAccessibilityPermissionName(context!!)
    }

    /**
     * Returning false leaves every key event, back included, to default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
