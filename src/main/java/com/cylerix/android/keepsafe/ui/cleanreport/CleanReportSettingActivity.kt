/*
 * Provides a settings screen with one switch for the daily clean report. Toggling it stores
 * show_clean_report in KeyValueStore, and turning it on also removes user_report_time. It then
 * reports Y or N as the function_daily_report analytics property and re-reads the switch.
 * refreshSwitchState forces the switch off while user_report_time lies in the future, and
 * otherwise mirrors the stored flag.
 */
package com.cylerix.android.keepsafe.ui.cleanreport

import android.os.Bundle
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import com.pelrivik.android.base.utils.L
import app.analytics.EventTracker
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import java.util.Date
import kotlinx.android.synthetic.main.activity_report_setting.*

class CleanReportSettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_report_setting
    }

    override fun initData() {
    }

    override fun initPresenter() {
    }

    override fun initView(bundle: Bundle?) {
        trackEvent("CleanReport_Setting_Show")
        initToolbar()
        initPay.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPercentNum))

        titleBarView.setBackgroundColorResource(ContextCompat.getColor(this, R.color.colorPercentNum))
        titleBarView.setSubPageTitle(R.string.dialog_request_fail_yes)
        refreshSwitchState()
    }

    override fun bindEvents() {
        // Setting isChecked in code also fires this listener whenever the value changes.
        cbDayReport.setOnCheckedChangeListener { compoundButton, checked ->  onReportSwitchChanged(compoundButton, checked)}
    }

    private fun onReportSwitchChanged(compoundButton: CompoundButton, checked: Boolean) {
        if (checked) {
            // The timestamp is removed so that the refreshSwitchState call at the end does not
            // immediately flip the switch back off.
            KeyValueStore.getInstance().removeKey("user_report_time")
            KeyValueStore.getInstance().putBooleanMmkv("show_clean_report", true)
        } else {
            KeyValueStore.getInstance().putBooleanMmkv("show_clean_report", false)
        }
        EventTracker.setProperty("function_daily_report", if(checked) "Y" else "N")
        refreshSwitchState()
    }

    // A missing user_report_time reads as 0, so the stored flag decides. If the switch was on and
    // user_report_time is still ahead, it turns off, and the listener then saves show_clean_report
    // as false.
    fun refreshSwitchState() {
        val now = System.currentTimeMillis()
        val userTime = KeyValueStore.getInstance().getLong("user_report_time", 0)
        if (now < userTime) {
            L.log(className, "3天内不可见，时间为:" + Date(userTime))
            cbDayReport.isChecked = false
        } else {
            val saveState = KeyValueStore.getInstance().getBoolean("show_clean_report", false)
            cbDayReport.isChecked = saveState
        }
    }
}
