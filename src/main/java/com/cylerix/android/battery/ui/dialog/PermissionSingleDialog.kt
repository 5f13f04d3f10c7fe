/*
 * Builds a permission prompt from the textRes template with the permission name inserted, coloring
 * the name t3 when the template holds a plain %s. Go runs confirmClick and then dismisses the
 * dialog; tapping the whole layout dismisses it without a callback. Callers set textRes,
 * permission and confirmClick before the view is built.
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
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class PermissionSingleDialog : BaseDialog() {

    var textRes: Int = R.string.PhoneBoost_AccessibilityPermission_Dialoge1
    var permission = ""
    var confirmClick: () -> Unit = {}

    override fun initData() {
    }

    override fun initView(rootView: View?) {
        val source = getString(textRes)
        // The span uses this index in the raw template: for "Enable %s now" and "Accessibility",
        // start is 7 and the colored range runs from 7 to 20. Every %s is replaced, but only the
        // first one is colored.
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
            // Reached for templates without a plain %s, such as one using %1$s; the name is still
            // formatted in, but uncolored.
            view!!.findViewById<TextView>(R.id.tvDesc).text =
                getString(textRes, permission)
        }
    }

    override fun initListener() {
        view!!.findViewById<Button>(R.id.btnGo).setOnClickListener {
            onGoClick(it)
        }
        view!!.findViewById<RelativeLayout>(R.id.vgWhole).setOnClickListener {
            onWholeClick(it)
        }
    }

    override fun getLayoutId() = R.layout.dialog_permission_single

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    private fun onGoClick(it: View) {
        confirmClick.invoke()
        // Runs after the callback, and dismissAllowingStateLoss is allowed even after the host's
        // state has been saved.
        dismissAllowingStateLoss()
    }

    private fun onWholeClick(it: View) {
        dismissAllowingStateLoss()
    }

}
