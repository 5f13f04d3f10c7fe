/*
 * Shows a confirmation tip before image cleanup deletes pictures (type 0) or moves them to the
 * trash (type 1), choosing its message from the content type given at construction. Callers set
 * confirmFunc and may set cancelFunc; the cancel and confirm buttons dismiss the dialog first and
 * then run the matching callback. If the do-not-disturb box is ticked when the user confirms, a
 * boolean for that type is written to the key-value store.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import app.storage.KeyValueStore

class ImageCleanDeleteTipDialog : BaseDialog {

    /**
     * Chooses both the message and which do-not-disturb key is written; values other than 0 and 1
     * keep the layout's own text and store nothing.
     */
    val contentType: Int

    constructor(type: Int) : super() {
        this.contentType = type
    }

    /**
     * The system restores a shown dialog through this constructor when its screen is recreated;
     * initData then closes it, as its callbacks stayed with the old screen.
     */
    constructor() : this(-1)

    /**
     * This must be assigned before the dialog is shown; a dialog without it closes in initData.
     */
    lateinit var confirmFunc: () -> Unit
    /**
     * Defaults to a no-op, so cancelling works even when the caller sets no cancel handler.
     */
    var cancelFunc: () -> Unit = {}


    override fun initData() {
        if (!::confirmFunc.isInitialized) dismissAllowingStateLoss()
    }

    override fun initView(view: View) {
        when (contentType) {
            0 -> {
                getView()?.findViewById<TextView>(R.id.tvContent)!!.text = context?.getString(R.string.PictureCleanup_DeleteDialoge_Content)
            }
            1 -> {
                getView()?.findViewById<TextView>(R.id.tvContent)!!.text = context?.getString(R.string.Picturecleaning_RecycleContent)
            }
        }
    }

    override fun initListener() {
        getView()?.findViewById<TextView>(R.id.btnCancel)!!.setOnClickListener { onCancelClicked(it) }
        getView()?.findViewById<TextView>(R.id.btnConfirm)!!.setOnClickListener { onConfirmClicked(it) }
        getView()?.findViewById<RelativeLayout>(R.id.vgWrapper)!!.setOnClickListener { onWrapperClicked(it) }
        view?.findViewById<CheckBox>(R.id.cbNotdisturb)!!.setOnCheckedChangeListener(DoNotDisturbCheckListener())
    }

    class DoNotDisturbCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        }
    }

    override fun getLayoutId() = R.layout.dialog_imageclean_delete_tip

    private fun onCancelClicked(view: View) {
        dismiss()
        cancelFunc.invoke()
    }

    private fun onConfirmClicked(view: View) {
        // The checkbox is read only here, at confirm time, and cancelling ignores it. For example,
        // type 1 with the box ticked stores true under the trash key, while type 0 stores it under
        // the delete key.
        if (getView()?.findViewById<CheckBox>(R.id.cbNotdisturb)!!.isChecked) {
            when (contentType) {
                0 -> {
                    //删除
                    KeyValueStore.getInstance().putBooleanMmkv("image_clean_donot_disturb",true)
                }
                1 -> {
                    //移到回收站
                    KeyValueStore.getInstance().putBooleanMmkv("image_move_to_trash_donot_disturb",true)
                }
            }
        }

        dismiss()
        confirmFunc.invoke()
    }

    private fun onWrapperClicked(view: View) {
        // Only the callback runs here; the dialog itself is not dismissed.
        cancelFunc.invoke()
    }


    /**
     * Returning false leaves key events, such as back, to default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    companion object {
    }
}
