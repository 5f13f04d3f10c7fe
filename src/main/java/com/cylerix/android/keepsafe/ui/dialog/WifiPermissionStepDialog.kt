/*
 * Guides the user through a permission step: a tip text shows the step number, and a service row
 * and a location row show their grant state through text style and a check box. showStep,
 * markPermissionGranted and markPermissionRevoked post their work onto the panel view, so the
 * updates run on the UI thread once the view exists. The matching apply methods return early if
 * the activity is gone or finishing. Step 2 is shown as soon as the content view is created.
 * Tapping the panel or the continue button runs continueClick, which does nothing until assigned,
 * and the close icon only dismisses.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.R as KeepsafeR

class WifiPermissionStepDialog : BaseDialog() {
    // Step number currently shown in the tip text
    var step = 0

    override fun getLayoutId() = R.layout.dialog_wifi_permission_step

    override fun initData() {
    }

    override fun onContentViewCreated(view: View) {
        showStep(2)
    }

    override fun bindListeners() {
        view?.findViewById<LinearLayout>(KeepsafeR.id.vgPannel)?.setOnClickListener { handlePannelClick(it) }
        view?.findViewById<ImageView>(KeepsafeR.id.ivClose)?.setOnClickListener { handleCloseClick(it) }
        view?.findViewById<Button>(KeepsafeR.id.btnContinue)?.setOnClickListener { handleContinueClick(it) }
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * If the panel view is not found because the view is not yet created, the call is dropped and
     * not retried.
     */
    fun markPermissionGranted(permission: String) {
        view?.findViewById<LinearLayout>(KeepsafeR.id.vgPannel)?.post {
            applyPermissionGranted(permission)
        }
    }

    fun applyPermissionGranted(permission: String) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // Only the two companion constants are recognised; any other string changes nothing.
        if (permission == PERMISSION_SERVICE) {
            styleActiveText(view?.findViewById(KeepsafeR.id.tvService))
            view?.findViewById<CheckBox>(KeepsafeR.id.cbService)?.isChecked = true
        } else if (permission == PERMISSION_LOCATION) {
            styleActiveText(view?.findViewById(KeepsafeR.id.tvLocation))
            view?.findViewById<CheckBox>(KeepsafeR.id.cbLocation)?.isChecked = true
        }
    }

    fun markPermissionRevoked(permission: String) {
        view?.findViewById<LinearLayout>(KeepsafeR.id.vgPannel)?.post {
            applyPermissionRevoked(permission)
        }
    }

    fun applyPermissionRevoked(permission: String) {
        if (activity == null || activity!!.isFinishing)
            return

        if (permission == PERMISSION_SERVICE) {
            styleInactiveText(view?.findViewById(KeepsafeR.id.tvService))
            view?.findViewById<CheckBox>(KeepsafeR.id.cbService)?.isChecked = false
        } else if (permission == PERMISSION_LOCATION) {
            styleInactiveText(view?.findViewById(KeepsafeR.id.tvLocation))
            view?.findViewById<CheckBox>(KeepsafeR.id.cbLocation)?.isChecked = false
        }
    }

    fun showStep(step: Int) {
        view?.findViewById<LinearLayout>(KeepsafeR.id.vgPannel)?.post {
            applyStep(step)
        }
    }

    /**
     * Stores the step and reports a show event for steps 2 and 1 only. Other values update the
     * text without reporting anything.
     */
    fun applyStep(step: Int) {
        if (activity == null || activity!!.isFinishing)
            return

        this.step = step
        if (step == 2) {
            onClickEvent("PhoneBoost_PermissionApplication3_2_Check_Show")
        } else if (step == 1) {
            onClickEvent("PhoneBoost_PermissionApplication3_1_Check_Show")
        }

        val stepFormat =
                "%s"
        val stepContent = getString(R.string.PhoneBoost_PermissionApplicationStepContent)
        // Finds the placeholder's index in the unformatted text. After the replacement the step
        // number starts at this same index, because the text before it is unchanged.
        val startIndex = stepContent.indexOf(stepFormat)
        // If the string resource has no placeholder, the tip text is left as it was.
        if (startIndex >= 0) {
            // Highlight the inserted step number
            val content = stepContent.replace(stepFormat, step.toString(), false)
            val span = SpannableString(content)
            // Both spans cover one character from startIndex. For example, with the placeholder at
            // index 5 and step 2, only the "2" at index 5 gets the t3 color and the sp16 size, so
            // a single-digit step is styled whole.
            span.setSpan(
                    ForegroundColorSpan(context!!.resources.getColor(R.color.t3)),
                    startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                    AbsoluteSizeSpan(
                            context!!.resources.getDimensionPixelSize(R.dimen.sp16)
                    ), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<TextView>(KeepsafeR.id.tvStepTip)?.text = span
        }
    }

    fun handlePannelClick(view: View) {
        continueClick()
    }

    fun handleCloseClick(view: View) {
        dismiss()
    }

    fun handleContinueClick(view: View) {
        continueClick()
    }

    /**
     * Granted rows use color t1 at 16sp bold; styleInactiveText uses t4 at 14sp normal. If the
     * context is null the color is skipped, but size and typeface still apply.
     */
    fun styleActiveText(tv: TextView?) {
        context?.let { tv?.setTextColor(ContextCompat.getColor(it, R.color.t1)) }
        tv?.textSize = 16f
        tv?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    fun styleInactiveText(tv: TextView?) {
        context?.let { tv?.setTextColor(ContextCompat.getColor(it, R.color.t4)) }
        tv?.textSize = 14f
        tv?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    /**
     * Run by both the panel tap and the continue button; neither path dismisses the dialog.
     */
    var continueClick: () -> Unit = {}

    companion object {
        const val PERMISSION_SERVICE = "PERMISSION_SERVICE"
        const val PERMISSION_LOCATION = "PERMISSION_LOCATION"
    }
}
