/*
 * Presents an app update prompt built from a VersionModel that setData hands in before the dialog
 * is shown. initData fills in the scrolling release notes. When force_type is 1, it also hides the
 * next-time and close controls and makes the dialog non-cancelable, and onKey consumes keys in
 * that case as well. The update button opens the store page, and the next-time button can record
 * the version so it is ignored later.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.net.model.VersionModel
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.SPHelper

class UpdateDialog : BaseDialog() {
    private var model: VersionModel? = null

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.dialog_update
    }

    override fun initView(view: View) {
    }

    override fun initData() {
        // Without a model, nothing is configured and the layout's defaults stay. For example,
        // force_type 0 or 2 shows both close controls and stays cancelable, while 1 hides them.
        model?.run {
            view?.findViewById<TextView>(R.id.tvUpdateContent)!!.text = comment
            view?.findViewById<TextView>(R.id.tvUpdateContent)!!.movementMethod = ScrollingMovementMethod.getInstance()
            view?.findViewById<TextView>(R.id.tvNextTime)!!.visibility = if (this.force_type == 1) View.GONE else View.VISIBLE
            view?.findViewById<ImageView>(R.id.ivClose)!!.visibility = if (this.force_type == 1) View.GONE else View.VISIBLE
            isCancelable = this.force_type != 1
        }
    }

    override fun initListener() {
        view?.findViewById<TextView>(R.id.tvNextTime)!!.setOnClickListener {
            onClickEvent("Sidebar_About_UpdateDialogNextTime_Click")
            model?.run {
                onClickEvent("UpdatePopup_Next_Click")
                // Only force_type 2 skips recording, so the version from a model with force_type 0
                // is added to the ignore_version set. The stored set is copied into a new HashSet
                // before adding, so the set that was read back is not changed in place.
                if (this.force_type != 2) {
                    val version = this.version
                    val ignoreVersion = HashSet(SPHelper.getInstance().getStringSet("ignore_version"))
                    ignoreVersion.add(version)
                    SPHelper.getInstance().putStringSet("ignore_version", ignoreVersion)
                }
            }
            dismiss()
        }
        view?.findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener {
            onClickEvent("UpdatePopup_Close_Click")
            dismiss()
        }
        view?.findViewById<TextView>(R.id.tvUpdate)!!.setOnClickListener {
            onClickEvent("Sidebar_About_UpdateDialogUpadateNow_Click")
            onClickEvent("UpdatePopup_Update_Click")
            CommonUtil.openGooglePlay(activity, context!!.packageName)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        model = null
    }

    fun setData(model: VersionModel) {
        this.model = model
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        onClickEvent("UpdatePopup_Show")
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return model?.force_type == 1
    }
}
