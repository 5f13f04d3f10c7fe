/*
 * Shows a two-row permission checklist dialog whose rows, step hint and status label are updated
 * from outside through resetPermissionRow, markPermissionRow, showStep and refreshStasText. Each
 * of these posts its work to vgPannel's message queue, so callers may invoke them before layout
 * finishes; the posted lambdas pass the dialog into companion helpers, which then touch the views.
 * A row is switched between an inactive style (t4, 14sp, normal) with its checkbox cleared and an
 * active style (t1, 16sp, bold) with its checkbox set. Tapping the panel or the continue button
 * runs the same continueClick callback, while the close icon dismisses the dialog.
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
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.GameUtil
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import kotlinx.android.synthetic.main.dialog_flow_permission_step.*

class FlowPermissionStepDialog : BaseDialog() {
    // Last step number passed to applyStep; it is only written here.
    private var step: Int = 0
    // Set by the host; defaults to a no-op so a click before it is assigned does nothing.
    var continueClick: () -> Unit = {}

    override fun bindClickListeners() {
        vgPannel?.setOnClickListener { onPanelClick(it) }
        ivClose?.setOnClickListener { onCloseClick(it) }
        btnContinue?.setOnClickListener { onContinueClick(it) }
    }

    private fun onContinueClick(view: View) {
        continueClick.invoke()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    fun resetPermissionRow(permissionKey: String) {
        // Inside the posted lambda, this is the dialog, which the companion helper needs as a
        // parameter.
        vgPannel.post { applyPermissionReset(permissionKey, this) }
    }

    fun markPermissionRow(permissionKey: String) {
        // When vgPannel is null, the grant is dropped rather than queued.
        vgPannel?.post { applyPermissionGrant(permissionKey, this) }
    }

    fun showStep(int: Int) {
        vgPannel?.post { applyStep(this, int) }
    }

    private fun styleActiveText(textView: TextView?) {
        context?.let { textView?.setTextColor(ContextCompat.getColor(it, R.color.t1)) }
        textView?.textSize = 16f
        textView?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }

    private fun styleInactiveText(textView: TextView?) {
        context?.let { textView?.setTextColor(ContextCompat.getColor(it, R.color.t4)) }
        textView?.textSize = 14f
        textView?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_flow_permission_step
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false leaves every key event, back included, to default dialog handling.
        return false
    }

    override fun onViewCreated(view: View) {
        // The dialog opens on step 2 unless showStep is called again later.
        showStep(2)
    }

    fun refreshStasText() {
        tvStas?.text = GameUtil.getStasText(context)
    }

    companion object {
        private fun applyStep(dialog: FlowPermissionStepDialog, int: Int) {
            dialog.step = int
            // Only steps 1 and 2 log an event; any other number still updates the hint text below.
            when (int) {
                1 -> dialog.onClickEvent("PhoneBoost_PermissionApplication3_1_Check_Show")
                2 -> {
                    dialog.onClickEvent("PhoneBoost_PermissionApplication3_2_Check_Show")
                }
            }
            run {
                val text = dialog.getString(R.string.DataMonitoring_flowmonitoringpermission2)
                // flag is the index of the placeholder in the raw string; after replacement the
                // step's first character sits at that same index.
                val flag = text.indexOf("%s")
                if (flag >= 0) {
                    // highlight the single character where the step number is placed
                    val value = text.replace("%s", int.toString())
                    val ss = SpannableString(value)
                    ss.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(dialog.context
                                ?: BaseApp.getInstance().context, R.color.t3)),
                        flag,
                        flag + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    ss.setSpan(
                        AbsoluteSizeSpan(dialog.context!!.resources.getDimensionPixelSize(R.dimen.sp16)),
                        flag,
                        flag + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    dialog.tvStepTip?.text = ss
                }
            }
        }

        private fun applyPermissionReset(permissionKey: String, dialog: FlowPermissionStepDialog) {
            // Keys other than these two are ignored.
            when (permissionKey) {
                "PERMISSION_STAS" -> {
                    dialog.styleInactiveText(dialog.tvStas)
                    dialog.cbService?.isChecked = false
                }
                "PERMISSION_PHONE_STATE" -> {
                    // tvPhotoState is the label that pairs with the phone-state checkbox.
                    dialog.styleInactiveText(dialog.tvPhotoState)
                    dialog.cbPhoneState?.isChecked = false
                }
            }
        }

        private fun applyPermissionGrant(permissionKey: String, dialog: FlowPermissionStepDialog) {
            // Mirror of applyPermissionReset: same keys and views, but with the active style and a
            // checked box.
            when (permissionKey) {
                "PERMISSION_STAS" -> {
                    dialog.styleActiveText(dialog.tvStas)
                    dialog.cbService?.isChecked = true
                }
                "PERMISSION_PHONE_STATE" -> {
                    dialog.styleActiveText(dialog.tvPhotoState)
                    dialog.cbPhoneState?.isChecked = true
                }
            }
        }
    }

    private fun onPanelClick(view: View) {
        continueClick.invoke()
    }
}
