/*
 * Lets the user pick a low-battery threshold, a mode to apply at or below it, a mode to apply
 * otherwise, and whether charging triggers that second mode, then saves the choices to
 * KeyValueStore and applies a mode at once. Battery level and charging state come from
 * BatteryStateEvent on the EventBus, subscribed in initListener and disposed in onDestroy.
 * Applying first checks the write-settings permission. If it is missing, a dialog sends the user
 * to the system settings screen, and a one-second Timer polls until the grant appears, then
 * finishes that screen and runs the same save path.
 */
package com.cylerix.android.battery.ui.mode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.battery.R
import com.cylerix.android.battery.ui.dialog.PermissionSingleDialog
import com.pelrivik.android.base.utils.L

import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.util.ToastUtils
import app.battery.core.module.monitor.BatteryMonitor
import app.battery.core.module.event.BatteryStateEvent
import com.cylerix.android.battery.ui.dialog.SelectDialog
import com.cylerix.android.battery.util.CommonUtils
import com.cylerix.android.battery.util.BatteryReceiveUtil
import app.permission.isWriteSettingsGranted

import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask

class LowPowerSetActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {

    private var permissionDialog: PermissionSingleDialog? = null
    private var timer: Timer? = null
    private var batteryEvents: Disposable? = null
    var selectDialog: SelectDialog? = null
    /**
     * Threshold percent shown on the seek bar. It is saved as "low_battery_value" and compared
     * with batteryLevel when applying.
     */
    private var progress = 0
    /**
     * Charging flag from the latest BatteryStateEvent. It stays false until the first event
     * arrives.
     */
    var recovery = false
    private var recoveryChecked = true
    /**
     * Starts from BatteryMonitor.percent so a value exists before any event is received.
     */
    var batteryLevel = BatteryMonitor.percent
    /**
     * Also used as the request code for the settings screen, which startMonitorTimer later closes
     * with finishActivity(100).
     */
    val maxLevel = 100

    override fun getLayoutId(): Int {
        return R.layout.fragment_low_power_set
    }

    override fun initData() {
        findViewById<LinearLayout>(R.id.ll_low_level).setOnClickListener { v -> showLowPowerPicker(v) }
        findViewById<LinearLayout>(R.id.ll_timing).setOnClickListener { v -> showPowerBackPicker(v) }
        findViewById<Button>(R.id.start_btn).setOnClickListener { v -> onApplyClick(v) }
        findViewById<CheckBox>(R.id.switch_recovery).setOnCheckedChangeListener(this)
    }

    override fun initListener() {
        findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(this)
        batteryEvents = EventBus.getInstance().toObservable(BatteryStateEvent::class.java).subscribe({ batteryStateEvent -> this.onBatteryCommand(batteryStateEvent) }, { throwable -> logError(throwable) })
    }

    override fun initView(bundle: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(R.string.BatteryProtection_Mode_Detail_Apply_On_LowBattry)
        // -1 marks a threshold that was never saved. In that case the screen shows defaults: 20%,
        // the long-standby and smart mode names, and the recovery box checked.
        progress = KeyValueStore.getInstance().getIntWithDefault("low_battery_value", -1)
        if (progress == -1) {
            findViewById<SeekBar>(R.id.seek_bar).progress = 20
            progress = findViewById<SeekBar>(R.id.seek_bar).progress
            findViewById<TextView>(R.id.switch_low_power).setText(R.string.BatteryProtection_Mode_Long_Standby)
            findViewById<TextView>(R.id.switch_power_back).setText(R.string.BatteryProtection_Mode_Smart)
            findViewById<CheckBox>(R.id.switch_recovery).setChecked(recoveryChecked)
        } else {
            findViewById<SeekBar>(R.id.seek_bar).progress = progress
            findViewById<TextView>(R.id.switch_low_power).setText(CommonUtils.getModeName(KeyValueStore.getInstance().getIntWithDefault("low_battery_mode", 0)))
            findViewById<TextView>(R.id.switch_power_back).setText(CommonUtils.getModeName(KeyValueStore.getInstance().getIntWithDefault("low_battery_recovery_mode", 0)))
            recoveryChecked = KeyValueStore.getInstance().getBoolean("low_battery_charged", true)
            findViewById<CheckBox>(R.id.switch_recovery).setChecked(recoveryChecked)
        }
        // The label is set from the seek bar here rather than relying on onProgressChanged having
        // fired.
        findViewById<TextView>(R.id.seekBar_value).setText(findViewById<SeekBar>(R.id.seek_bar).progress.toString())
    }

    override fun afterInit() {

    }

    override fun onBackClick() {
        finish()
    }

    /**
     * 低电量弹窗
     */
    private fun showLowPowerPicker(v: View) {
        val context = AppContextHolder.getInstance().context
        // The dialog is seeded with the label's current text. Mode choices live as display names
        // in the labels and are turned back into mode ids only in saveAndExit.
        selectDialog = SelectDialog(context, findViewById<TextView>(R.id.switch_low_power).getText().toString())
        selectDialog?.confirmClick = { power: String ->
            findViewById<TextView>(R.id.switch_low_power).setText(power)
            selectDialog = null
        }
        supportFragmentManager?.let { selectDialog?.show(it, "") }
    }

    /**
     * 回充弹窗
     */
    private fun showPowerBackPicker(v: View) {
        val context = AppContextHolder.getInstance().context
        selectDialog = SelectDialog(context, findViewById<TextView>(R.id.switch_power_back).getText().toString())
        selectDialog?.confirmClick = { power: String ->
            findViewById<TextView>(R.id.switch_power_back).setText(power)
            selectDialog = null
        }
        supportFragmentManager?.let { selectDialog?.show(it, "") }
    }

    /**
     * 应用开关点击
     */
    private fun onApplyClick(v: View) {
        // Returns without saving while the permission is missing. Saving then happens from the
        // polling timer once it is granted.
        if (!checkWriteSettingPermission(this, maxLevel)) {
            return
        }
        logEvent("Battery_AutoMode_LowPower_Apply")
        saveAndExit()
    }

    /**
     * 开启
     */
    private fun saveAndExit() {
        KeyValueStore.getInstance().putIntMmkv("low_battery_value", progress)
        KeyValueStore.getInstance().putIntMmkv("low_battery_mode", CommonUtils.getModeFromName(findViewById<TextView>(R.id.switch_low_power).text.toString()))
        KeyValueStore.getInstance().putIntMmkv("low_battery_recovery_mode", CommonUtils.getModeFromName(findViewById<TextView>(R.id.switch_power_back).text.toString()))
        KeyValueStore.getInstance().putBooleanMmkv("low_battery_charged", findViewById<CheckBox>(R.id.switch_recovery).isChecked)
        ToastUtils.show(R.string.BatteryProtection_Setting_Successful)

        BatteryReceiveUtil.resetBatteryModes()
        // && binds tighter than ||. Example: threshold 20, level 15, not charging gives false ||
        // false, so the low-battery mode is applied. At level 50 this branch does nothing, and the
        // next block applies the recovery mode instead.
        if (findViewById<CheckBox>(R.id.switch_recovery).isChecked && this.recovery || batteryLevel > progress) {

        } else if (batteryLevel <= progress) {
            BatteryReceiveUtil.lowBatteryModeOn = true
            CommonUtils.applyBatteryMode(CommonUtils.getModeFromName(findViewById<TextView>(R.id.switch_low_power).text.toString()), applicationContext)
        }
        // Above the threshold, or when charging with recovery checked, the recovery mode is
        // applied. Example: level 15, threshold 20, charging and checked skips the low mode above
        // and applies the recovery mode here.
        if (batteryLevel > progress) {
            BatteryReceiveUtil.chargeRecoveryModeOn = true
            CommonUtils.applyBatteryMode(CommonUtils.getModeFromName(findViewById<TextView>(R.id.switch_power_back).text.toString()),
                    applicationContext)
        } else if (findViewById<CheckBox>(R.id.switch_recovery).isChecked && this.recovery) {
            BatteryReceiveUtil.chargeRecoveryModeOn = true
            CommonUtils.applyBatteryMode(CommonUtils.getModeFromName(findViewById<TextView>(R.id.switch_power_back).text.toString()), applicationContext)
        }

        logEvent("BatteryDoctor_Mode_Lowbattery_Used")
        finish()
    }

    // Polls every second until the write-settings permission is granted, then applies the settings.
    private fun startMonitorTimer() {
        // The null check keeps repeated confirm clicks from starting more than one polling timer.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // run() executes on the Timer's own thread, so the dialog, timer and save work
                    // are passed to AppContextHolder.post.
                    val application = applicationContext
                    if (!isWriteSettingsGranted(application)) {
                        return
                    }
                    AppContextHolder.post(Runnable {
                        if (permissionDialog != null) {
                            permissionDialog?.dismissAllowingStateLoss()
                            permissionDialog = null
                        }
                        if (timer != null) {
                            timer?.cancel()
                            timer = null
                        }
                        finishActivity(100)
                        // Stores a snapshot of the current mode settings under "battery_mode_mine"
                        // before the low-battery values are saved.
                        KeyValueStore.getInstance().putObject("battery_mode_mine", CommonUtils.getModeSettings(this@LowPowerSetActivity.applicationContext))
                        saveAndExit()
                    })
                }
            }, 0, 1000L)
        }
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, checked: Boolean) {
        recoveryChecked = checked
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        findViewById<TextView>(R.id.seekBar_value).setText(progress.toString())
        this.progress = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStop() {
        super.onStop()
        // Cleanup only happens when the activity is really closing. Exceptions from dismissing
        // dialogs are swallowed.
        if (isFinishing) {
            try {
                timer?.cancel()
                timer?.purge()
                if (permissionDialog != null && permissionDialog?.isVisible == true) {
                    permissionDialog?.dismissAllowingStateLoss()
                }
                if (selectDialog != null && selectDialog?.isVisible() == true) {
                    selectDialog?.dismissAllowingStateLoss()
                }
            } catch (e: Throwable) {

            }

        }
    }

    override fun onDestroy() {
        // Both the subscription and the timer are released here as well, since onStop only cleans
        // up when isFinishing is true.
        batteryEvents?.dispose()
        batteryEvents = null
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * Returns the current grant state. When it is false, the method also starts the request: on
     * API 23 and above through a dialog that opens the per-package write-settings screen with code
     * and begins polling, and below that through ActivityCompat.requestPermissions.
     */
    fun checkWriteSettingPermission(activity: Activity?, code: Int): Boolean {
        if (activity == null) {
            return false
        }
        val isWriteOpen = isWriteSettingsGranted(activity)
        if (!isWriteOpen) {
            if (Build.VERSION.SDK_INT >= 23) {
                permissionDialog = PermissionSingleDialog()
                permissionDialog?.permission = getString(R.string.BatteryProtection_Mode_detail_Apply_Permissions_text2)
                permissionDialog?.textRes = R.string.BatteryProtection_Mode_detail_Apply_Permissions_text1
                permissionDialog?.confirmClick = {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + activity.packageName)
                    activity.startActivityForResult(intent, code)
                    startMonitorTimer()
                }
                // The dialog is not shown if the activity is already finishing.
                if (!isFinishing) {
                    supportFragmentManager?.let { permissionDialog?.show(it, "") }
                }
            } else
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_SETTINGS), code)
        }
        return isWriteOpen
    }

    private fun onBatteryCommand(command: BatteryStateEvent) {
        // Keeps batteryLevel and recovery current, since saveAndExit reads both when choosing
        // which mode to apply.
        batteryLevel = command.batteryInfo.level
        recovery = command.batteryInfo.isCharging
    }

    companion object {

        private fun logError(throwable: Throwable) {
            L.b("battery error : $throwable")
        }
    }
}
