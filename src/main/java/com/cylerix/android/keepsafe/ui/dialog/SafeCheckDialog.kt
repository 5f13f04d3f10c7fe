/*
 * Shows a dialog describing one security scan finding and lets the user ignore it or act on it.
 * The caller passes the finding with setSecurity and a listener with setTwoClickListener before
 * the dialog is shown. When the content view is created, the finding's type picks the icon, title,
 * description and action button text. A click on either button dismisses the dialog and then hands
 * the same Security object back to the listener.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.util.SecurityScanUtils
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_safe_check.*

class SafeCheckDialog : BaseDialog(), View.OnClickListener {
    // Receives the chosen action. It may be null, and then a click only dismisses the dialog.
    private var twoClickListener: OnTwoClickListener? = null
    // Read when the view is built and again on clicks, so setSecurity must run before the content
    // view is created. While it is null, the when below falls to its else branch.
    private var type: Security? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_safe_check
    }
    fun setSecurity(type: Security) {
        this.type = type
    }
    override fun onContentViewCreated(view: View?) {
        // Passed as the format argument for the title. It stays 0 except in the three cases that
        // count items, so any other title with a placeholder is formatted with 0.
        var count = 0
        // The battery cases 8 and 4 never set an icon, so they keep this default icon. The else
        // branch keeps these default title and description texts.
        var iconId = R.drawable.ic_securityscan_5
        var titleId = R.string.Safety_USBstarted
        var desId = R.string.Safety_USBOpened
        // The button text is set here and again at the end, because the permission, app, file,
        // auto-scan, protection and photo cases replace it in between.
        var btnTxt = getString(R.string.Safety_Repair)
        tv_repair.text = btnTxt

        when (type?.type) {
            Security.BASE -> {
                tv_repair.visibility = View.GONE
                iconId = R.drawable.ic_securityscan_6
                titleId = R.string.Safety_Content1
                desId = R.string.Safety_Rooted
            }
            Security.USB -> {
                tv_repair.visibility = View.VISIBLE
                iconId = R.drawable.ic_securityscan_1
                titleId = R.string.Safety_USBstarted
                desId = R.string.Safety_USBOpened
            }
            Security.WIFI -> {
                tv_repair.visibility = View.VISIBLE
                iconId = R.drawable.ic_securityscan_2
                titleId = R.string.Safety_WiFiProtecteunopen
                desId = R.string.Safety_WiFiProtecteunlink
            }
            Security.DISTRIBUTE -> {
                tv_repair.visibility = View.GONE
                iconId = R.drawable.ic_securityscan_4
                titleId = R.string.Safety_WiFIDangerous
                desId = R.string.Safety_WiFINopassword
            }
            // Cases 8 and 4 share the same title and description and differ only in whether the
            // repair button shows.
            8 -> {
                tv_repair.visibility = View.VISIBLE
                titleId = R.string.Safety_BatteryOver
                desId = R.string.Safety_BatteryState
            }
            4 -> {
                tv_repair.visibility = View.GONE
                titleId = R.string.Safety_BatteryOver
                desId = R.string.Safety_BatteryState
            }
            Security.PERMISSION_DANGEROUS -> {
                iconId = R.drawable.ic_securityscan_8
                titleId = R.string.safety_txt_Authorityrisk1
                // context!! assumes the dialog is attached when the view is built. The count
                // returned here fills the title's placeholder.
                count = SecurityScanUtils.countUnsafeAccessibilityServices(context!!)
                desId = R.string.safety_txt_Authorityrisk2
                tv_repair.visibility = View.VISIBLE
                btnTxt = getString(R.string.SensitivePermissions_ShowDetails)
            }

            Security.PERMISSION_DANGEROUS_APP -> {
                iconId = R.drawable.ic_securityscan_9
                titleId = R.string.safety_txt_gpinstall
                count = SecurityScanUtils.countNonMarketApps()
                desId = R.string.safety_txt_Authorityrisk4
                tv_repair.visibility = View.VISIBLE
                btnTxt = getString(R.string.SensitivePermissions_ShowDetails)
            }

            Security.RISK_FILES -> {
                iconId = R.drawable.ic_securityscan_11
                titleId = R.string.safety_txt_Authorityrisk3
                // The !! throws if the Security object carries no list. A list of 3 entries
                // formats the title with 3.
                count = type?.list?.size!!
                desId = R.string.safety_txt_Threatsfiles
                tv_repair.visibility = View.VISIBLE
                btnTxt = getString(R.string.SensitivePermissions_ShowDetails)
            }

            Security.APP_AUTO_SCAN->{
                iconId = R.drawable.ic_securityscan_12
                titleId = R.string.safety_title_appautoscan
                desId = R.string.safety_txt_authorization_des
                tv_repair.visibility = View.VISIBLE
                btnTxt = getString(R.string.Permissionmanagement_PermissionOpen)
            }

            Security.PROTECTION -> {
                iconId = R.drawable.ic_securityscan_7
                titleId = R.string.safety_txt_protection_none
                desId = R.string.safety_txt_protection_none2
                tv_repair.visibility = View.VISIBLE
                btnTxt = getString(R.string.Permissionmanagement_PermissionOpen)
            }

            Security.PRIVACY_PHOTO -> {
                iconId = R.drawable.ic_securityscan_10
                titleId = R.string.safety_txt_Authorityrisk5
                desId = R.string.safety_txt_Authorityrisk6
                tv_repair.visibility = View.VISIBLE
                // Only this case hides the ignore button, which leaves the clean action as the
                // single choice.
                tv_ignore.visibility = View.GONE
                btnTxt = getString(R.string.home_txt_clean)
            }

            // Unknown or missing types keep the USB texts
            else -> {
                iconId = R.drawable.ic_securityscan_1
            }
        }
        iv_pic.setImageResource(iconId)
        // getString with a format argument puts count into the title's placeholder. For example,
        // when countNonMarketApps returns 5, the title is formatted with 5.
        tv_title.text = context!!.getString(titleId, count)
        tv_bom.text = context!!.getString(desId)
        tv_repair.text = btnTxt
    }

    override fun initData() {

    }

    override fun setListeners() {
        tv_ignore?.setOnClickListener(this)
        tv_repair?.setOnClickListener(this)
    }

    // Returning false leaves every key event, back included, to the dialog's default handling.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The dialog is dismissed before the listener runs. dismissAllowingStateLoss lets the
    // dismissal go ahead even after state has been saved. type!! throws if setSecurity was never
    // called.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ignore -> {
                dismissAllowingStateLoss()
                twoClickListener?.onIgnore(type!!)
            }
            R.id.tv_repair -> {
                dismissAllowingStateLoss()
                twoClickListener?.onRepair(type!!)
            }
            R.id.rl_common_dialog -> {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        println("aaaaaaaaaaaaaaaaaaaaaaa")
    }
    // Callbacks for the two buttons, each given the Security that the dialog was built from.
    interface OnTwoClickListener {


        fun onRepair(type: Security)
        fun onIgnore(type: Security)
    }

    // Replaces any earlier listener. Passing null stops the callbacks, but the buttons still
    // dismiss the dialog.
    fun setTwoClickListener(twoClickListener: OnTwoClickListener?) {
        this.twoClickListener = twoClickListener
    }



}
