/*
 * Shows a guide dialog with an optional app icon and a confirm button, both of which close it.
 * BaseDialog drives the setup calls: layout id, view, data and listeners. The icon bytes and
 * permission name must be set before the view is built, because initView reads icon once. Back and
 * other keys are not consumed here.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.BitmapUtils
import app.device.DisplayInfo
import app.storage.ImageLoader

class GameAccelerateGuide1Dialog : BaseDialog() {

    /**
     * Raw image bytes for the icon. When this is null, initView leaves the icon view as the layout
     * defines it.
     */
    var icon: ByteArray? = null
    /**
     * Stored by setPermissionName but never read by this dialog's own code.
     */
    private var permissionName: String = ""

    fun setPermissionName(permission: String) {
        permissionName = permission
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_game_accelerate_guide1
    }

    override fun initData() {
    }

    /**
     * Both the confirm button and the whole-layout container dismiss, so a tap anywhere in the
     * container closes the dialog. The casts assume the inflated layout contains both ids.
     */
    override fun initListener() {
        (view?.findViewById<View>(R.id.btn_confirm) as TextView).setOnClickListener {
            dismiss()
        }

        (view?.findViewById<View>(R.id.vgWhole) as RelativeLayout).setOnClickListener {
            dismiss()
        }
    }

    override fun initView(view: View?) {
        icon?.let {
            // The bytes are decoded against a 74dp by 74dp target, converted to pixels for the
            // current display.
            val bitmap = BitmapUtils.decodeByteArray(it, DisplayInfo.dp2px(74f), DisplayInfo.dp2px(74f))
            ImageLoader.setBitmap(bitmap, this.view?.findViewById<View>(R.id.ivIcon) as ImageView?)
        }
    }

    override fun setTopMarginView() {
        // The outer container vgWhole is the view that BaseDialog's margin helper adjusts.
        setTopMarginView(view?.findViewById<View>(R.id.vgWhole))
    }

    /**
     * Returning false leaves every key event, including back, to the dialog's default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
