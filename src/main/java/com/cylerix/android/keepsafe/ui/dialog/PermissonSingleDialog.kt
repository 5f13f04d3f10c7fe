/*
 * Shows a single-permission prompt whose description has the permission name inserted and
 * coloured. Callers set the name and description resource before the view is built, since initView
 * reads both only once. The Go button runs confirmAction, and tapping the whole background
 * dismisses the dialog.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class PermissonSingleDialog : BaseDialog() {

    /**
     * Empty by default, which replaces the placeholder with nothing and gives a zero-length span.
     */
    private var permissionName: String = ""
    private var descriptionResId: Int = R.string.PhoneBoost_AccessibilityPermission_Dialoge1

    var confirmAction: () -> Unit = {}

    fun setPermissionName(permission: String) {
        permissionName = permission
    }

    fun setDescriptionResId(resId: Int) {
        descriptionResId = resId
    }

    override fun initData() {

    }

    override fun initView(view: View?) {

        val fullStr = getString(descriptionResId)
        // The span covers exactly the inserted name, from a to a + len. Each description string
        // holds the "%s" the name goes in.
        val a = fullStr.indexOf("%s")
        val descriptionSpannable = SpannableString(fullStr.replace("%s", permissionName))
        val len = permissionName.length

        // For example, with "%s" at 8 and a 12-character name, the name is coloured from 8 to 20.
        descriptionSpannable.setSpan(
                ForegroundColorSpan(context!!.resources.getColor(R.color.t3)),
                a,
                a + len,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        getView()?.findViewById<TextView>(R.id.tvDesc)!!.text = descriptionSpannable

    }

    override fun initListener() {
        getView()?.findViewById<Button>(R.id.btnGo)!!.setOnClickListener { onGoClicked(it) }
        getView()?.findViewById<RelativeLayout>(R.id.vgWhole)!!.setOnClickListener { onWholeClicked(it) }
    }

    override fun getLayoutId() = R.layout.dialog_accelerate_single

    private fun onGoClicked(view: View) {
        // Does not dismiss; the caller closes the dialog if needed.
        confirmAction.invoke()
    }

    private fun onWholeClicked(view: View) {
        dismiss()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
