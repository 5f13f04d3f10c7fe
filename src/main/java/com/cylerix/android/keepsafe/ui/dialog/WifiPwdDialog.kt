/*
 * Asks the user for a password for one Wi‑Fi network. The caller sets the network name and a
 * callback before the dialog is built. initView shows the name and disables submit, and the text
 * watcher enables submit while the field holds text. Submit hands the name and the typed text to
 * the callback and then dismisses. Tapping the root layout dismisses without calling back.
 */
package com.cylerix.android.keepsafe.ui.dialog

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

class WifiPwdDialog : BaseDialog(), View.OnClickListener, TextWatcher {
    private var mOnPwdCallBack: PwdCallBack? = null
    /**
     * Read only in initView, so setWifiName must run before the view is built for the name to
     * show; if it is never set, the label gets the empty default.
     */
    private var mWifiName = ""

    override fun getLayoutId(): Int {
        return R.layout.dialog_wifi_pwd
    }

    /**
     * Returning false marks every key event as not consumed by this dialog.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun initData() {
    }

    override fun initListener() {
        view?.findViewById<RelativeLayout>(R.id.rl_wifi_dialog)?.setOnClickListener(this)
        view?.findViewById<Button>(R.id.btn_submit)?.setOnClickListener(this)
        // Unlike the buttons, this lookup uses !!, so a missing view or field throws instead of
        // being skipped.
        view?.findViewById<EditText>(R.id.edt_pwd)!!.run {
            addTextChangedListener(this@WifiPwdDialog)
        }
    }

    override fun initView(rootView: View?) {
        view?.findViewById<TextView>(R.id.tv_wifi_name)?.text = mWifiName
        // Starts disabled because the field starts empty; afterTextChanged is the only place that
        // enables it.
        view?.findViewById<Button>(R.id.btn_submit)?.run {
            isEnabled = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                val pwd = view?.findViewById<EditText>(R.id.edt_pwd)?.text
                // The password is passed as typed, spaces included, matching the raw length the
                // enable check counts.
                mOnPwdCallBack?.onPwd(mWifiName, "$pwd")
                dismiss()
            }
            // The outer layout acts as a tap-outside area that closes the dialog without calling
            // the callback.
            R.id.rl_wifi_dialog -> {
                dismiss()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        view?.findViewById<Button>(R.id.btn_submit)?.run {
            // Typing "a" gives length 1, so submit is enabled; deleting back to "" gives 0, so it
            // is disabled; a null Editable counts as 0.
            isEnabled = (s?.length ?: 0) > 0
        }
    }

    fun setWifiName(wifiName: String) {
        mWifiName = wifiName
    }

    /**
     * Passing null clears the callback, and submit then only dismisses.
     */
    fun setOnPwdCallBack(callBack: PwdCallBack?) {
        mOnPwdCallBack = callBack
    }

    interface PwdCallBack {
        fun onPwd(wifiName: String, pwd: String)
    }
}
