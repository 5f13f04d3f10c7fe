/*
 * Asks for a Wi-Fi password for the network in wifiName and reports it to a
 * PasswordSubmitListener. The caller sets both public fields before showing. onViewCreated writes
 * the name and disables submit. The dialog is its own TextWatcher on the password field, so submit
 * is enabled only while the field is non-empty. onClick dispatches on the clicked view's id: for
 * submit it sends the name and text, then dismisses.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.R as AppR

class WifiPasswordDialog : BaseDialog(), View.OnClickListener, TextWatcher {

    var wifiName: String = ""
    var passwordListener: PasswordSubmitListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_wifi_pwd

    override fun bindContent() {
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Reads views through this.view rather than the parameter.
     */
    override fun onViewCreated(view: View?) {
        this.view?.findViewById<TextView>(AppR.id.tv_wifi_name)?.text = wifiName
        this.view?.findViewById<Button>(AppR.id.btn_submit)?.isEnabled = false
    }

    override fun setListeners() {
        this.view?.findViewById<RelativeLayout>(AppR.id.rl_wifi_dialog)?.setOnClickListener(this)
        this.view?.findViewById<Button>(AppR.id.btn_submit)?.setOnClickListener(this)
        this.view!!.findViewById<EditText>(AppR.id.edt_pwd).addTextChangedListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_wifi_dialog -> {
                dismiss()
            }
            R.id.btn_submit -> {
                // Passed as typed, spaces included, as afterTextChanged counts the raw length.
                val pwd = this.view?.findViewById<EditText>(AppR.id.edt_pwd)?.text.toString()
                passwordListener?.onSubmit(wifiName, pwd)
                dismiss()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // For example, "ab" gives length 2 and enables submit, while clearing the field or a null
        // Editable gives 0 and disables it.
        view?.findViewById<Button>(AppR.id.btn_submit)?.isEnabled = (s?.length ?: 0) > 0
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    interface PasswordSubmitListener {
        fun onSubmit(wifiName: String, pwd: String)
    }
}
