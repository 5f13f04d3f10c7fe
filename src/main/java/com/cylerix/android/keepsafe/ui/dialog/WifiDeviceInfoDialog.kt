/*
 * Shows one network device's nickname, brand, IP and MAC and lets the user rename it. setData must
 * supply the entity and a PathCallback before the dialog is shown. Otherwise an empty DeviceEntity
 * is displayed and confirm reports to no one. The edit icon makes the nickname field editable and
 * opens the keyboard, and confirm dismisses the dialog and hands the field's text to the callback.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.ui.wifi.WifiShareInfoActivity
import app.ui.dialog.PathCallback
import com.blankj.utilcode.util.KeyboardUtils

class WifiDeviceInfoDialog : BaseDialog() {
    lateinit var confirmClick: () -> Unit
    /**
     * Starts as an empty entity so initData can read its fields even when setData was never
     * called.
     */
    private var wifiShareInfoItem: WifiShareInfoActivity.DeviceEntity = WifiShareInfoActivity.DeviceEntity()
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var listener: PathCallback? = null

    fun setData(item: WifiShareInfoActivity.DeviceEntity, listener: PathCallback) {
        wifiShareInfoItem = item
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.dialog_wifi_device_info
    }

    override fun initView(view: View) {
    }

    override fun initData() {
        // TextUtils.isEmpty treats null and an empty string alike. So a device whose nickName is
        // null or empty, and whose brand is set, shows the brand as its starting name.
        view?.findViewById<EditText>(R.id.etDeviceNickname)!!.setText(if (TextUtils.isEmpty(wifiShareInfoItem.nickName)) wifiShareInfoItem.brand else wifiShareInfoItem.nickName)
        view?.findViewById<TextView>(R.id.tvBrand)!!.text = wifiShareInfoItem.brand
        view?.findViewById<TextView>(R.id.tvIp)!!.text = wifiShareInfoItem.ip
        view?.findViewById<TextView>(R.id.tvMac)!!.text = wifiShareInfoItem.mac
    }

    override fun initListener() {
        view?.findViewById<ImageView>(R.id.ivEdit)!!.setOnClickListener {
            onClickEvent("WiFiSafety_Result_Device_Detail_Edit_Click")
            view?.findViewById<EditText>(R.id.etDeviceNickname)!!.isEnabled = true
            view?.findViewById<EditText>(R.id.etDeviceNickname)!!.background = context?.resources?.getDrawable(R.drawable.bg_et_selector_wifiinfo)
            view?.findViewById<EditText>(R.id.etDeviceNickname)!!.run { setSelection(text.length) }
            // The keyboard opens 500 ms later on the main looper, after the field has been
            // enabled. The activity check skips this if the fragment has lost its activity by
            // then.
            handler.postDelayed({
                activity?.let {
                    KeyboardUtils.showSoftInput(view?.findViewById<EditText>(R.id.etDeviceNickname)!!)
                }
            }, 500)
        }
        view?.findViewById<TextView>(R.id.tvConfirm)!!.setOnClickListener {
            dismiss()
            // The listener receives whatever text is in the field, which is the starting name if
            // the user never edited it.
            listener?.onPathSelected(view?.findViewById<EditText>(R.id.etDeviceNickname)!!.text.toString())
        }
        view?.findViewById<RelativeLayout>(R.id.vgRoot)!!.setOnClickListener {
            dismiss()
        }
        // Consumes clicks on the content so they don't reach vgRoot and dismiss the dialog
        view?.findViewById<LinearLayout>(R.id.vgCenter)!!.setOnClickListener {

        }
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
