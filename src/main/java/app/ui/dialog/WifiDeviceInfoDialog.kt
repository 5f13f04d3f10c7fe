/*
 * Shows a device's brand, IP and MAC with an editable nickname, then returns the final nickname
 * through a PathCallback. bindDevice stores the entity and callback before display. bindContent
 * fills the fields, using the brand when the nickname is empty. Edit enables and restyles the
 * field, then opens the keyboard after a delay. Confirm dismisses and passes the field text to the
 * callback, and a tap on the root dismisses without reporting.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.ui.wifi.WifiShareInfoActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_wifi_device_info.*

class WifiDeviceInfoDialog : BaseDialog() {

    // A default entity keeps bindContent working if bindDevice was never called.
    private var deviceInfo: WifiShareInfoActivity.DeviceEntity = WifiShareInfoActivity.DeviceEntity()
    private var nicknameListener: PathCallback? = null
    // Bound to the main looper so the delayed keyboard call runs on the UI thread.
    private var handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.dialog_wifi_device_info

    override fun onViewCreated(view: View) {
    }

    override fun bindContent() {
        // For example, nickname "" with brand "Pixel" puts "Pixel" in the field, so confirming
        // unchanged reports the brand.
        etDeviceNickname.setText(if (TextUtils.isEmpty(deviceInfo.nickName)) deviceInfo.brand else deviceInfo.nickName)
        tvBrand.text = deviceInfo.brand
        tvIp.text = deviceInfo.ip
        tvMac.text = deviceInfo.mac
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun bindDevice(item: WifiShareInfoActivity.DeviceEntity, listener: PathCallback) {
        deviceInfo = item
        nicknameListener = listener
    }

    override fun setListeners() {
        ivEdit.setOnClickListener { onEditClick(it) }
        tvConfirm.setOnClickListener { onConfirmClick(it) }
        vgRoot.setOnClickListener { onRootClick(it) }
        vgCenter.setOnClickListener { onCenterClick(it) }
    }

    // Consumes the click so it doesn't reach vgRoot, which dismisses the dialog
    private fun onCenterClick(v: View) {

    }

    private fun onRootClick(v: View) {
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        dismiss()
        nicknameListener?.onPathSelected(etDeviceNickname.text.toString())
    }

    private fun onEditClick(v: View) {
        onClickEvent("WiFiSafety_Result_Device_Detail_Edit_Click")
        etDeviceNickname.isEnabled = true
        etDeviceNickname.background = context?.resources?.getDrawable(R.drawable.bg_et_selector_wifiinfo)
        // Puts the caret after the existing text.
        etDeviceNickname.setSelection(etDeviceNickname.text.length)
        // Waits 500 ms before asking for the keyboard.
        handler.postDelayed({
            showKeyboard()
        }, 500)
    }

    private fun showKeyboard() {
        // Only shown while the dialog is still attached to an activity.
        activity?.let {
            KeyboardUtils.showSoftInput(etDeviceNickname)
        }
    }
}
