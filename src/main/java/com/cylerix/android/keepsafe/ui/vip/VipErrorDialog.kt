/*
 * Shows a subscription status dialog whose title, body, main button label and icons follow
 * latest_subscription_detail.status of the user level from AppExitUtils. initView fills the views
 * once and logs show events. The main button reads the level again at click time and logs a click
 * event. Then, only when the detail's exist flag is true, it dismisses, exits the app or opens
 * VipActivity. Because the level is fetched twice, the action can differ from the text shown if
 * the level changed in between. The close icon just dismisses.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.config.GlobalConfig
import com.cylerix.android.keepsafe.util.AppExitUtils
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.utils.TimeUtil
import app.analytics.EventTracker

class VipErrorDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_vip_error
    }

    override fun initData() {

    }

    override fun initListener() {
        getView()?.findViewById<TextView>(R.id.btn_go)!!.setOnClickListener {
            val userLevel = AppExitUtils.getUserLevel() ?: return@setOnClickListener
            // Every click first resets the label to the resume text, which replaces the labels
            // that initView set for statuses 1 and 9.
            getView()?.findViewById<TextView>(R.id.btn_go)!!.text =
                getString(R.string.Subscribe_Status_Btn_Resume)
            // The click does nothing if no user level exists at click time, as initView also
            // checks for null. Statuses 1 and 9 log no click event.
            when (userLevel.latest_subscription_detail.status) {
                0 -> {
                    EventTracker.logEvent("Vip_Change_ProcessButton_Click", "Hold")
                }
                2 -> {
                    EventTracker.logEvent("Vip_Change_ProcessButton_Click", "Cancel")
                }
                3 -> {
                    EventTracker.logEvent("Vip_Change_ProcessButton_Click", "Pause")
                }
                5 -> {
                    EventTracker.logEvent("Vip_Change_ProcessButton_Click", "Expire")
                }
                4 -> {
                    EventTracker.logEvent("Vip_Change_ProcessButton_Click", "Grace")
                }
            }
            // If exist is false, the click only logs and relabels, and the dialog stays open.
            if (userLevel.latest_subscription_detail.exist) {
                when (userLevel.latest_subscription_detail.status) {
                    1 -> {
                        dismiss()
                    }
                    // Statuses 0, 2, 3 and 4 run AppExitUtils.exit and then dismiss. context!!
                    // throws if the dialog is no longer attached when the button is clicked.
                    0,
                    2,
                    3,
                    4 -> {
                        AppExitUtils.exit(context!!)
                        dismiss()
                    }
                    9 -> {
                        dismiss()
                    }
                    5 -> {
                        // Status 5, logged as Expire above, opens VipActivity with argument 0
                        // before dismissing. Any status without a branch, such as 6, leaves the
                        // dialog open.
                        VipActivity.start(activity, 0)
                        dismiss()
                    }
                    else -> {
                    }
                }
            }
        }
        // The close icon dismisses without logging or reading the user level.
        getView()?.findViewById<ImageView>(R.id.img_close)!!.setOnClickListener {
            dismiss()
        }
    }

    override fun initView(view: View?) {
        // The resume label is set first as the default, and statuses 1 and 9 replace it. A null
        // level or an unlisted status keeps the layout's own title and body and logs nothing.
        val userLevel = AppExitUtils.getUserLevel()
        getView()?.findViewById<TextView>(R.id.btn_go)!!.text =
            getString(R.string.Subscribe_Status_Btn_Resume)
        if (userLevel != null) {
            when (userLevel.latest_subscription_detail.status) {
                // Statuses 0 and 5 share the expire body with the formatted expire_time but use
                // different titles. They are the only statuses that log Vip_Status_Change: 0 is
                // tagged Hold, and 5 is tagged Expire.
                0 -> {
                    getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                        getString(R.string.Subscribe_Status_Expire_Title)
                    getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                        getString(R.string.Subscribe_Status_Expire_Content, TimeUtil.formatDate(userLevel.latest_subscription_detail.expire_time))
                    EventTracker.logEvent("Vip_Status_Change", "Hold")
                    EventTracker.logEvent("Vip_Change_Gobad_Show", "Hold")
                }
                // Status 4 is tagged Grace in its events and shows the describe title with the
                // Hold body.
                4 -> {
                    getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                        getString(R.string.Subscribe_Status_Describe_txt)
                    getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                        getString(R.string.Subscribe_Status_Hold_Content)
                    EventTracker.logEvent("Vip_Change_Resumed_Show", "Grace")
                    EventTracker.logEvent("Vip_Change_Gobad_Show", "Grace")
                }
                1 -> {
                    // resumeSuccessPending selects a one-time welcome-back view: it shows
                    // icon_top, hides img_error_tip and clears the flag at the end. Later showings
                    // with status 1 therefore get the recovered view.
                    if (GlobalConfig.resumeSuccessPending) {
                        getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                            getString(R.string.vip_btn_welcome_back)
                        getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                            getString(R.string.vip_txt_goon_use)
                        getView()?.findViewById<TextView>(R.id.btn_go)!!.text =
                            getString(R.string.CleanRecords_Button)
                        getView()?.findViewById<ImageView>(R.id.icon_top)!!.visibility = View.VISIBLE
                        getView()?.findViewById<ImageView>(R.id.img_error_tip)!!.visibility =
                            View.GONE
                        getView()?.findViewById<TextView>(R.id.btn_go)!!.text =
                            getString(R.string.CleanRecords_Button)
                        EventTracker.logEvent("Resume_VIP_ResumeSuccess_Show")
                        GlobalConfig.resumeSuccessPending = false
                    } else {
                        //恢复订阅
                        getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                            getString(R.string.Subscribe_Status_Recovered_Title)
                        getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                            getString(R.string.Subscribe_Status_Recovered_Content)
                        getView()?.findViewById<TextView>(R.id.btn_go)!!.text =
                            getString(R.string.Subscribe_Status_Btn_Gotit)
                        getView()?.findViewById<ImageView>(R.id.img_error_tip)!!.visibility =
                            View.GONE
                        EventTracker.logEvent("Vip_Change_Resumed_Show")
                    }
                }
                2 -> {
                    //VIP取消订阅
                    getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                        getString(R.string.Subscribe_Status_Cancel_Title)
                    // The cancel body embeds the formatted expire_time, as statuses 0 and 5 do.
                    getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                        getString(R.string.Subscribe_Status_Cancel_Content, TimeUtil.formatDate(userLevel.latest_subscription_detail.expire_time))
                    EventTracker.logEvent("Vip_Change_Resumed_Show", "Cancel")
                    EventTracker.logEvent("Vip_Change_Gobad_Show", "Cancel")
                }
                3 -> {
                    //VIP暂停
                    getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                        getString(R.string.Subscribe_Status_Describe_txt)
                    // Status 3 is tagged Pause and shares the describe title with status 4, but
                    // has its own body text.
                    getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                        getString(R.string.VIP_txt_recover_unavailble2)
                    EventTracker.logEvent("Vip_Change_Resumed_Show", "Pause")
                    EventTracker.logEvent("Vip_Change_Gobad_Show", "Pause")
                }
                5 -> {
                    getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                        getString(R.string.Subscribe_Status_Grace_Title)
                    getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                        getString(R.string.Subscribe_Status_Expire_Content, TimeUtil.formatDate(userLevel.latest_subscription_detail.expire_time))
                    EventTracker.logEvent("Vip_Status_Change", "Expire")
                    EventTracker.logEvent("Vip_Change_Gobad_Show", "Expire")
                }
                9 -> {
                    //其他设备登录
                    getView()?.findViewById<TextView>(R.id.txv_title)!!.text =
                        getString(R.string.vip_title_another_login)
                    getView()?.findViewById<TextView>(R.id.txv_content)!!.text =
                        getString(R.string.vip_txt_another_login)
                    // Status 9 gets the Iknow label, and its click only dismisses.
                    getView()?.findViewById<TextView>(R.id.btn_go)!!.text =
                        getString(R.string.JunkFiles_Storage_Iknow)
                    EventTracker.logEvent("Resume_VIP_Kickout_Show")
                }
            }
        }
    }

    /**
     * Returning false leaves every key event, back included, to the dialog's default handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
