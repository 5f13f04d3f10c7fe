/*
 * Asks the user to confirm they granted a background permission, showing a description with the
 * permission name inserted and coloured. initView fills the description from one string, and
 * setConfirmDescription can later replace it with a second string built the same way. The not-sure
 * and confirm buttons only forward to caller-set actions. The close button also logs an event and
 * dismisses the dialog before running closeAction.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class PermissionUserConfirmDialog : BaseDialog() {

    /**
     * Each action defaults to a no-op; not-sure and confirm leave dismissing to the caller.
     */
    var notSureAction: () -> Unit = {}

    var confirmAction: () -> Unit = {}

    var closeAction: () -> Unit = {}

    override fun initData() {
    }

    override fun initView(view: View) {
        context!!.let {
            val fullStr = it.getString(R.string.Houtai_PermissionCheckDialoge_Content1)
            val permissionName = it.getString(R.string.PhoneBoost_HouTaiPermission)

            // Position of the placeholder in the raw string, which is where the name starts after
            // replacement. The colour covers one character before and after the name: with "%s" at
            // 10 and a 6-character name, the span runs from 9 to 17.
            val a = fullStr.indexOf("%s")
            val descriptionSpannable = SpannableString(fullStr.replace("%s", permissionName))
            val len = permissionName.length
            descriptionSpannable.setSpan(
                    ForegroundColorSpan(it.resources.getColor(R.color.bg_deep_permission_user_confirm)),
                    a - 1,
                    a + len + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            getView()?.findViewById<TextView>(R.id.tvConfirmDesc)!!.text = descriptionSpannable
        }
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun initListener() {
        getView()?.findViewById<TextView>(R.id.btnNotSure)!!.setOnClickListener { onNotSureClicked(it) }
        getView()?.findViewById<TextView>(R.id.btnConfirm)!!.setOnClickListener { onConfirmClicked(it) }
        getView()?.findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener { onCloseClicked(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Swaps the description for the alternate wording while the dialog is shown; it does nothing
     * if the dialog has no context.
     */
    fun setConfirmDescription() {
        context?.let {
            val fullStr = it.getString(R.string.Houtai_PermissionCheckDialoge_Content3)
            val permissionName = it.getString(R.string.PhoneBoost_HouTaiPermission)

            val a = fullStr.indexOf("%s")
            val descriptionSpannable = SpannableString(fullStr.replace("%s", permissionName))
            val len = permissionName.length
            descriptionSpannable.setSpan(
                    ForegroundColorSpan(it.resources.getColor(R.color.bg_deep_permission_user_confirm)),
                    a - 1,
                    a + len + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<TextView>(R.id.tvConfirmDesc)!!.text = descriptionSpannable
        }
    }

    override fun getLayoutId() = R.layout.dialog_permission_confirm

    private fun onNotSureClicked(view: View) {
        notSureAction.invoke()
    }

    private fun onConfirmClicked(view: View) {
        confirmAction.invoke()
    }


    private fun onCloseClicked(view: View) {
        // The event is logged before dismissing, and dismissAllowingStateLoss lets the close go
        // through even after the host has saved its state.
        onClickEvent("PhoneBoost_PermissionApplication4_CheckDialog_Close_Click")
        dismissAllowingStateLoss()
        closeAction.invoke()
    }
}
