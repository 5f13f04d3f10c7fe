/*
 * Checklist dialog for the deep boost permissions. The caller wires the check action, then updates
 * rows and the tip as it learns each permission's state. Every update looks its view up afresh and
 * quietly does nothing while the view is absent, so updates made before the view exists are lost.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R

/**
 * Deep boost permission steps: one row each for usage access, accessibility and background pop
 * (keys "android.permission.PACKAGE_USAGE_STATS", "android.permission.BIND_ACCESSIBILITY_SERVICE",
 * "BACKGROUND_POP"); the tip shows how many steps are still missing. Continue runs the check action.
 */
class AcceleratePermissionStepDialog : BaseDialog() {

    /**
     * Starts as a no-op, so continue does nothing until setOnCheckClickListener is called.
     */
    private var onCheck: () -> Unit = {}

    override fun getLayoutId() = R.layout.dialog_accelerate_permission_step

    /**
     * The close icon uses dismissAllowingStateLoss, so it also closes after the host's state was
     * saved. Both the continue button and the panel run the same check action.
     */
    override fun bindListeners() {
        view?.findViewById<View>(R.id.ivClose)?.setOnClickListener { dismissAllowingStateLoss() }
        view?.findViewById<View>(R.id.btnContinue)?.setOnClickListener { onCheck() }
        view?.findViewById<View>(R.id.vgPannel)?.setOnClickListener { onCheck() }
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    fun setOnCheckClickListener(action: () -> Unit) {
        onCheck = action
    }

    /** The step tip shows the number of permissions still missing, highlighted. */
    fun setMissingCount(count: Int) {
        // Returns silently when there is no view yet or no tip view, so this must be called after
        // the dialog is shown.
        val tip = view?.findViewById<TextView>(R.id.tvStepTip) ?: return
        val content = getString(R.string.PhoneBoost_PermissionApplicationStepContent)
        // getString without arguments returns the raw resource text, so the literal "%s" is still
        // there to find. Without it the tip is left as it was.
        val start = content.indexOf("%s")
        if (start < 0) return
        // Every "%s" is replaced, but only the first is coloured. Its start does not move, because
        // nothing before it changes. For example, "Still %s steps" with count 2 becomes "Still 2
        // steps" and is coloured from 6 to 7.
        val span = SpannableString(content.replace("%s", count.toString()))
        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(tip.context, R.color.t3)),
            start, start + count.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tip.text = span
    }

    fun setPermissionGranted(permission: String) = markRow(permission, true)

    fun setPermissionMissing(permission: String) = markRow(permission, false)

    private fun markRow(permission: String, granted: Boolean) {
        // Any key other than the three listed returns before touching a view.
        val (textId, boxId) = when (permission) {
            "android.permission.PACKAGE_USAGE_STATS" -> R.id.tvUsage to R.id.cbUsage
            "android.permission.BIND_ACCESSIBILITY_SERVICE" -> R.id.tvAccessibility to R.id.cbAccessibility
            "BACKGROUND_POP" -> R.id.tvBackgroundPop to R.id.cbBackgroundPop
            else -> return
        }
        // Granted means a checked box and bold t1 text. Missing means an unchecked box and normal
        // t4 text, so a row can be switched back and forth.
        view?.findViewById<CheckBox>(boxId)?.isChecked = granted
        view?.findViewById<TextView>(textId)?.let { tv ->
            tv.setTextColor(ContextCompat.getColor(tv.context, if (granted) R.color.t1 else R.color.t4))
            tv.typeface = Typeface.defaultFromStyle(if (granted) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
