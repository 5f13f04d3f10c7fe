/*
 * Shows the same highlighted permission prompt as PermissionSingleDialog, but nothing here
 * dismisses it. Go runs confirmClick and sets waitingForResume, so the next onResume logs
 * resumeTarget and runs businessClick, once per Go tap. Tapping the whole layout runs
 * businessClick immediately and logs businessTarget. The setters return the dialog, so both
 * targets can be chained after construction.
 */
package com.cylerix.android.battery.ui.dialog

import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.android.battery.R

import app.base.AppContextHolder
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class PermissionSingleDialog2 : BaseDialog() {

    /**
     * Logged on whole-layout taps; a null or empty name skips logging.
     */
    private var businessTarget: String? = null
    /**
     * Logged on the resume that follows Go; only null skips it, so an empty name is still passed
     * to EventTracker.
     */
    private var resumeTarget: String? = null
    var textRes: Int = R.string.PhoneBoost_AccessibilityPermission_Dialoge1
    var permission = ""
    var confirmClick: () -> Unit = {}
    var businessClick: () -> Unit = {}
    /**
     * Set only by Go and cleared by the next onResume, so ordinary resumes run nothing.
     */
    private var waitingForResume = false

    override fun initData() {
    }

    override fun initView(rootView: View?) {
        val source = getString(textRes)
        // Same template handling as PermissionSingleDialog: only the first plain %s is colored,
        // and other forms fall back to getString formatting.
        val start = source.indexOf("%s")
        if (start != -1) {
            val span = SpannableString(source.replace("%s", permission))
            span.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context ?: AppContextHolder.getInstance().getContext(),
                        R.color.t3
                    )
                ),
                start,
                start + permission.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view!!.findViewById<TextView>(R.id.tvDesc).text =
                span
        } else {
            view!!.findViewById<TextView>(R.id.tvDesc).text =
                getString(textRes, permission)
        }
    }

    override fun initListener() {
        view!!.findViewById<Button>(R.id.btnGo).setOnClickListener {
            onGoClick(it)
        }
        view!!.findViewById<RelativeLayout>(R.id.vgWhole).setOnClickListener {
            // Unlike PermissionSingleDialog, this tap runs businessClick instead of dismissing the
            // dialog.
            onBusinessClick(it)
        }
    }

    override fun getLayoutId() = R.layout.dialog_permission_single2

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        if (waitingForResume) {
            waitingForResume = false
            resumeTarget?.let { EventTracker.onEvent(it) }
            businessClick()
        }
    }

    private fun onGoClick(it: View) {
        confirmClick.invoke()
        waitingForResume = true
    }

    private fun onBusinessClick(it: View) {
        businessClick.invoke()
        if (!businessTarget.isNullOrEmpty()) {
            businessTarget?.let { EventTracker.onEvent(it) }
        }
    }

    /**
     * Returns this for chaining, as in setBusinessTarget(a).setResumeTarget(b).
     */
    fun setBusinessTarget(businessTarget: String?) = this.apply {
        this.businessTarget = businessTarget
    }

    fun setResumeTarget(resumeTarget: String?) = this.apply {
        this.resumeTarget = resumeTarget
    }

}
