/*
 * Settings screen whose switches persist their state in KeyValueStore and whose rows open the
 * temperature, about and language screens. Most switches store the inverse of their checked state
 * under a "no longer remind" key, so unchecking writes true. The wifi and charge switches store
 * their state directly. initView(Bundle) reads the same keys back with the same inversion, and a
 * "key_type" extra of 1 or 2 narrows the page to one section. Turning off install scan or download
 * scan opens a CommonDialog, and its buttons decide the final value. Choosing a language in
 * PopupLanguage opens a RestartAppDialog.
 */
package com.cylerix.android.keepsafe.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton

import androidx.core.view.children

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsecure.R

import app.storage.KeyValueStore
import app.analytics.EventTracker
import app.scan.monitor.DownloadMonitor
import app.ui.dialog.RestartAppDialog
import com.cylerix.android.keepsafe.util.LocalManageUtil
import app.ads.interstitial.TemperatureFormatter
import com.cylerix.android.keepsafe.widget.PopupLanguage

import kotlinx.android.synthetic.main.activity_setting120.*

class Setting120Activity : BaseActivity() {

    // Created on the first language choice and reused for later choices while the activity lives.
    private var languagePicker: RestartAppDialog? = null
    // Holds the confirmation dialog opened most recently by the install-scan or download-scan
    // switch. Its button listeners dismiss it through this field.
    var dialog: CommonDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting120
    }

    override fun initPresenter() {

    }

    override fun initView() {
        // Shows the name of the language model that LocalManageUtil currently reports.
        val cpLanguage = LocalManageUtil.getLanguageModel()
        tvCurrentLanguage.text = cpLanguage.getLanguageName()
    }

    override fun setListeners() {
        cb_battery_low_alarm.setOnCheckedChangeListener { buttonView, isChecked ->
            onBatteryLowCheckChanged(buttonView, isChecked)
        }
        cb_battery_error_alarm.setOnCheckedChangeListener { buttonView, isChecked ->
            onBatteryErrorCheckChanged(buttonView, isChecked)
        }
        cb_CPU_alarm.setOnCheckedChangeListener { buttonView, isChecked ->
            onCpuAlarmCheckChanged(buttonView, isChecked)
        }
        cb_speed_up.setOnCheckedChangeListener { buttonView, isChecked ->
            onSpeedUpCheckChanged(buttonView, isChecked)
        }
        cb_junk_files.setOnCheckedChangeListener { buttonView, isChecked ->
            onJunkFilesCheckChanged(buttonView, isChecked)
        }
        ll_temperature.setOnClickListener {
            onTemperatureClick(it)
        }
        layout_about.setOnClickListener {
            onAboutClick(it)
        }
        cb_safe_scan.setOnCheckedChangeListener { buttonView, isChecked ->
            onSafeScanCheckChanged(buttonView, isChecked)
        }
        cb_apk.setOnCheckedChangeListener { buttonView, isChecked ->
            onApkCheckChanged(buttonView, isChecked)
        }
        cb_file.setOnCheckedChangeListener { buttonView, isChecked ->
            onFileCheckChanged(buttonView, isChecked)
        }
        cb_scan.setOnCheckedChangeListener { buttonView, isChecked ->
            onScanCheckChanged(buttonView, isChecked)
        }
        cb_download.setOnCheckedChangeListener { buttonView, isChecked ->
            onDownloadCheckChanged(buttonView, isChecked)
        }
        cb_wifi_safe.setOnCheckedChangeListener { buttonView, isChecked ->
            onWifiSafeCheckChanged(buttonView, isChecked)
        }
        cb_charge_notification.setOnCheckedChangeListener { buttonView, isChecked ->
            onChargeNotifyCheckChanged(buttonView, isChecked)
        }
        layout_language.setOnClickListener {
            onLanguageClick(it)
        }
    }

    override fun initView(savedInstance: Bundle?) {
        setupTitleBar()
        titleBar.setSubPageTitle(R.string.dialog_request_fail_yes)
        // A switch is checked when its stored flag is false. The default is false, so a key that
        // was never written shows the switch on.
        cb_safe_scan.isChecked = !KeyValueStore.getInstance()
            .getBoolean("safe_scan_no_longer_remain", false)
        cb_apk.isChecked = !KeyValueStore.getInstance()
            .getBoolean("app_install_no_longer_remind", false)
        cb_file.isChecked = !KeyValueStore.getInstance()
            .getBoolean("app_uninstall_no_longer_remind", false)
        cb_scan.isChecked = !KeyValueStore.getInstance()
            .getBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false)
        cb_download.isChecked = !KeyValueStore.getInstance()
            .getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)
        // Stored without inversion and defaulting to true, so this switch is on until the user
        // turns it off.
        cb_wifi_safe.isChecked = KeyValueStore.getInstance().getBoolean("wifi_safe_remain", true)
        // Despite the key name, the stored value is the checked state itself: true means on, and
        // true is the default.
        cb_charge_notification.isChecked =
            KeyValueStore.getInstance().getBoolean("charge_noti_no_remain", true)

        cb_junk_files.isChecked = !KeyValueStore.getInstance()
            .getBoolean("JUNK_FILE_NO_LONGER_REMAIN", false)
        cb_speed_up.isChecked = !KeyValueStore.getInstance().getBoolean("RAM_NO_LONGER_REMAIN", false)
        cb_CPU_alarm.isChecked = !KeyValueStore.getInstance().getBoolean("CPU_TEMPERATURE_NO_LONGER_REMAIN", false)
        cb_battery_error_alarm.isChecked =
            !KeyValueStore.getInstance().getBoolean("BATTERY_ERROR_NO_LONGER_REMAIN", false)
        cb_battery_low_alarm.isChecked = !KeyValueStore.getInstance().getBoolean("BATTERY_LOW_NO_LONGER_REMAIN", false)
        // 0, which is also the value when the extra is absent, leaves every section of
        // layout_base_content visible.
        val intExtra = intent.getIntExtra("key_type", 0)
        when (intExtra) {
            0 -> {

            }

            // Only the charging monitoring section stays visible, and every other child of
            // layout_base_content is hidden.
            1 -> layout_base_content.children.forEach {
                if (it.id == R.id.layout_charging_monitoring) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }

            // Only the app install section stays visible.
            2 -> layout_base_content.children.forEach {
                if (it.id == R.id.layout_app_install) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so a unit changed in TemperatureActivity shows up when the
        // user returns here.
        tv_temperature_name.text = TemperatureFormatter.getUnitName()
    }

    private fun onBatteryLowCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Setting the state the button already has does not fire the listener again, because
        // CompoundButton ignores unchanged values.
        cb_battery_low_alarm.isChecked = isChecked
        // The inverse is stored: unchecking writes true to the "no longer remain" key.
        KeyValueStore.getInstance()
            .putBooleanMmkv("BATTERY_LOW_NO_LONGER_REMAIN", !isChecked)
    }

    private fun onBatteryErrorCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_battery_error_alarm.isChecked = isChecked
        KeyValueStore.getInstance().putBooleanMmkv("BATTERY_ERROR_NO_LONGER_REMAIN", !isChecked)
    }

    private fun onCpuAlarmCheckChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        cb_CPU_alarm.isChecked = isChecked
        KeyValueStore.getInstance().putBooleanMmkv("CPU_TEMPERATURE_NO_LONGER_REMAIN", !isChecked)
    }

    private fun onSpeedUpCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_speed_up.isChecked = isChecked
        KeyValueStore.getInstance().putBooleanMmkv("RAM_NO_LONGER_REMAIN", !isChecked)
    }

    private fun onJunkFilesCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_junk_files.isChecked = isChecked
        KeyValueStore.getInstance().putBooleanMmkv("JUNK_FILE_NO_LONGER_REMAIN", !isChecked)
    }

    private fun onTemperatureClick(view: View) {
        startActivity(Intent(this, TemperatureActivity::class.java))
    }

    private fun onAboutClick(view: View) {
        // The click is tracked before the about screen starts.
        trackEvent("More_About_Click")
        startActivity(Intent(this, AboutActivity::class.java))
    }

    private fun onSafeScanCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_safe_scan.isChecked = isChecked
        KeyValueStore.getInstance().putBooleanMmkv("safe_scan_no_longer_remain", !isChecked)
        // The event name follows the new state. The stored flag is its inverse.
        if (isChecked)
            trackEvent("More_Setting_SafeScan_On")
        else
            trackEvent("More_Setting_SafeScan_Off")
    }

    private fun onApkCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_apk.isChecked = isChecked
        // Stores the inverse under the install-remind key, and the events are named for
        // auto-delete APK.
        KeyValueStore.getInstance().putBooleanMmkv("app_install_no_longer_remind", !isChecked)
        if (isChecked)
            trackEvent("More_Setting_AutoDeleteAPK_On")
        else
            trackEvent("More_Setting_AutoDeleteAPK_Off")
    }

    private fun onFileCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_file.isChecked = isChecked
        // Stores the inverse under the uninstall-remind key.
        KeyValueStore.getInstance().putBooleanMmkv("app_uninstall_no_longer_remind", !isChecked)
        if (isChecked)
            trackEvent("More_Setting_UninstallRemind_On")
        else
            trackEvent("More_Setting_UninstallRemind_Off")
    }

    private fun onScanCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Turning off is not saved at once. The switch already shows off, and the dialog buttons
        // decide what is stored.
        if (!isChecked) {
            dialog = CommonDialog()
            dialog!!.setContent(R.string.safety_txt_donotremind_confirm)
            dialog!!.setTitle(R.string.setting_install_scan).setCancel(R.string.setting_turn_off).setConfirm(R.string.setting_keep_on)
            dialog!!.setCancelOnTouchOutside(false)
            // The dialog is shown only while the activity is not finishing, but the button
            // listener below is attached either way.
            if (!isFinishing) {
                dialog!!.showDialog(supportFragmentManager)
            }
            dialog!!.setOnBtnClickListener(object : CommonDialog.OnDialogClickListener {

                // Keep on writes false and re-checks the switch. Re-checking changes its state, so
                // this handler runs again with true, takes the else branch, writes false again and
                // tracks the On event.
                override fun onConfirmClick(FileCount: Int?) {
                    KeyValueStore.getInstance()
                        .putBooleanMmkv("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false)
                    cb_scan.isChecked = true
                    dialog!!.dismiss()
                }

                // Turn off writes true. The switch is already unchecked, so setting it false fires
                // no further callback.
                override fun onCancelClick(FileCount: Int?) {
                    KeyValueStore.getInstance()
                        .putBooleanMmkv("APP_INSTALL_SCAN_NO_LONGER_REMAIN", true)
                    cb_scan.isChecked = false
                    dialog!!.dismiss()
                    trackEvent("More_Setting_AutoAPKScan_Off")
                }
            })
        } else {
            // Turning on needs no confirmation and stores false at once.
            cb_scan.isChecked = isChecked
            KeyValueStore.getInstance()
                .putBooleanMmkv("APP_INSTALL_SCAN_NO_LONGER_REMAIN", !isChecked)
            trackEvent("More_Setting_AutoAPKScan_On")
        }
    }

    private fun onDownloadCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unlike the install-scan switch, this handler stores the flag right away, so unchecking
        // writes true before the dialog is answered.
        cb_download.isChecked = isChecked
        KeyValueStore.getInstance()
            .putBooleanMmkv("FILE_DOWNLOAD_NO_LONGER_REMAIN", !isChecked)
        if (isChecked) {
            // Monitoring is started whenever the switch turns on, including when Keep on re-checks
            // it.
            DownloadMonitor.startMonitoring()
            trackEvent("More_Setting_AutoDownloadScan_On")
        } else {
            dialog = CommonDialog()
            dialog!!.setContent(R.string.safety_txt_donotremind_confirm)
            dialog!!.setTitle(R.string.setting_download_scan).setCancel(R.string.setting_turn_off).setConfirm(R.string.setting_keep_on)
            dialog!!.setCancelOnTouchOutside(false)
            if (!isFinishing) {
                dialog!!.showDialog(supportFragmentManager)
            }

            dialog!!.setOnBtnClickListener(object : CommonDialog.OnDialogClickListener {
                // Keep on starts monitoring and re-checks the switch. That re-runs this handler
                // with true, which writes false, starts monitoring again and tracks the On event.
                override fun onConfirmClick(FileCount: Int?) {
                    DownloadMonitor.startMonitoring()
                    cb_download.isChecked = true
                    dialog!!.dismiss()
                }

                override fun onCancelClick(FileCount: Int?) {
                    // Turn off stops monitoring and cancels notification 105 through
                    // RemoteViewManager. The flag was already written as true when the switch was
                    // unchecked.
                    DownloadMonitor.stopMonitoring()
                    RemoteViewManager.cancelNotification(105)
                    trackEvent("More_Setting_AutoDownloadScan_Off")
                    cb_download.isChecked = false
                    dialog!!.dismiss()
                }
            })
        }
    }


    private fun onWifiSafeCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_wifi_safe.isChecked = isChecked
        // Stored directly, so true means on, matching how initView reads this key with a default
        // of true.
        KeyValueStore.getInstance().putBooleanMmkv("wifi_safe_remain", isChecked)
        // The event carries "On" or "Off" as its value rather than as part of the event name.
        EventTracker.onEvent("setting_notify_wifi_switch", if (isChecked) "On" else "Off")
        // Turning off also records that the user made this choice. Turning it back on does not
        // clear that record.
        if (!isChecked) {
            KeyValueStore.getInstance()
                .putBooleanMmkv("is_user_set_not_show_guide_wifi_notification", true)
        }
    }

    private fun onChargeNotifyCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        cb_charge_notification.isChecked = isChecked
        // Stored directly under this key, which initView reads with a default of true.
        KeyValueStore.getInstance().putBooleanMmkv("charge_noti_no_remain", isChecked)
        EventTracker.onEvent("setting_notify_battery_switch", if (isChecked) "On" else "Off")
        // Turning off also records that the user made this choice, under the charge guide key.
        // Turning it back on does not clear that record.
        if (!isChecked) {
            KeyValueStore.getInstance()
                .putBooleanMmkv("is_user_set_not_show_guide_charge_notification", true)
        }
    }

    private fun onLanguageClick(view: View) {
        trackEvent("More_SettingLanguage_Click")
        showLanguagePopup()
    }

    fun showLanguagePopup() {
        val languagePopup = PopupLanguage(this)
        // The popup's callback gets the chosen mode. mode!! throws if the popup passes null. The
        // restart dialog's cancel closes both the dialog and the popup.
        languagePopup.listener = { v, mode ->
            if (languagePicker == null) {
                languagePicker = RestartAppDialog()
            }
            languagePicker?.cancelFunc = {
                languagePicker?.dismiss()
                languagePopup.dismiss()
            }
            languagePicker?.mode = mode!!
            if (!isFinishing) {
                // Shown with the dialog's class name as the fragment tag, and only while the
                // activity is not finishing.
                languagePicker?.show(supportFragmentManager, RestartAppDialog::class.java.name)
            }
        }
        if (!isFinishing) {
            // The popup is centered over layout_more_main.
            languagePopup.showAtLocation(layout_more_main, Gravity.CENTER, 0, 0)
        }

    }

    companion object
}
