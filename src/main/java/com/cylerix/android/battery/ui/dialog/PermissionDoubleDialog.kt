/*
 * Shows a two-button dialog whose content and labels come from fields the caller sets: initView
 * fills them, and initListener wires both buttons and the outer wrapper, whose tap dismisses the
 * dialog. Title, description and content text can also be set through setters. Each setter stores
 * its value and calls updateTexts, which does nothing until the view exists, so onStart calls it
 * again to apply stored values once the dialog is shown.
 */
package com.cylerix.android.battery.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.battery.R

import com.cylerix.android.keepsafe.ui.base.BaseDialog

class PermissionDoubleDialog : BaseDialog() {

    var contentTextRes: Int = R.string.safety_txt_authorityenabletips
    var confirmClick: () -> Unit = {}
    var cancelClick: () -> Unit = {}
    /**
     * Button labels are read only in initView, so they must be assigned before the view is built;
     * if left empty, the buttons show no text.
     */
    var notSureText = ""
    var confirmText = ""

    override fun initData() {
    }

    override fun initView(rootView: View?) {
        view!!.findViewById<TextView>(R.id.tv_content).text =
            getString(contentTextRes)
        view!!.findViewById<TextView>(R.id.btnNotSure).text = notSureText
        view!!.findViewById<TextView>(R.id.btnConfirm).text = confirmText
    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.btnNotSure).setOnClickListener {
            onNotSureClick(it)
        }
        view!!.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            onConfirmClick(it)
        }
        view!!.findViewById<RelativeLayout>(R.id.vgWrapper).setOnClickListener {
            onWrapperClick(it)
        }
    }

    override fun getLayoutId() = R.layout.dialog_accelerate_double

    /**
     * Returning false leaves every key, including Back, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    // The permission name is not used by this dialog.
    fun setPermission(permission: String) {
    }

    private fun onNotSureClick(it: View) {
        confirmClick.invoke()
    }

    private fun onConfirmClick(it: View) {
        cancelClick.invoke()
    }

    private fun onWrapperClick(it: View) {
        dismiss()
    }

    fun interface ResultCallback {
        fun onResult(value: Boolean)
    }

    companion object


    // Shopping booster: title, description and content as text, and the two callbacks.
    private var titleRes = 0
    /**
     * Null leaves in place whatever text the layout or initView already set.
     */
    private var descriptionText: String? = null
    private var contentText: String? = null

    /**
     * Zero means no title was given, and updateTexts skips it.
     */
    fun setTitle(resId: Int) { titleRes = resId; updateTexts() }

    fun setDescription(text: String) { descriptionText = text; updateTexts() }

    fun setContent(text: String) { contentText = text; updateTexts() }

    fun setOnCancelClick(action: () -> Unit) { cancelClick = action }

    fun setOnConfirmClick(action: () -> Unit) { confirmClick = action }

    override fun onStart() {
        super.onStart()
        updateTexts()
    }

    /**
     * Before the view exists, the setters only store values; here the non-null ones are applied,
     * and the safe-call findViewById lookups tolerate a layout without those views.
     */
    private fun updateTexts() {
        val root = view ?: return
        if (titleRes != 0) root.findViewById<TextView>(R.id.tv_title)?.setText(titleRes)
        descriptionText?.let { root.findViewById<TextView>(R.id.tv_description)?.text = it }
        contentText?.let { root.findViewById<TextView>(R.id.tv_content)?.text = it }
    }
}
