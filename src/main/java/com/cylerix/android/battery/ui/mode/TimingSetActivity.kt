/*
 * Lets the user set a start and end time plus an inside and outside mode name, then saves them as
 * ints. initView fills the pickers from stored keys, or uses 23:00–7:30 defaults when no start
 * hour is saved. The start button checks write-settings permission. If it is granted, the schedule
 * is saved at once. Otherwise a dialog sends the user to the system screen and starts a one-second
 * Timer that polls the grant. When the grant appears, the timer posts to the main thread, tears
 * itself and the dialog down, saves, and finishes the screen. onStop and onDestroy also cancel the
 * timer.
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
import androidx.core.app.ActivityCompat
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.battery.R
import com.cylerix.android.battery.ui.dialog.PermissionSingleDialog
import kotlinx.android.synthetic.main.fragment_timing_set.*
import com.cylerix.android.battery.ui.dialog.SelectDialog
import com.cylerix.android.battery.util.CommonUtils
import app.permission.isWriteSettingsGranted
import app.base.AppContextHolder
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.util.ToastUtils
import com.android.skyunion.component.ComponentFactory
import java.util.Timer
import java.util.TimerTask

/**
 * 定时模式切换
 */
class TimingSetActivity : BaseActivity() {

    private var permissionDialog: PermissionSingleDialog? = null
    var dialog: SelectDialog? = null
    /**
     * This value goes to startActivityForResult, but the timer closes that screen with the literal
     * 100. The two match only while this field stays 100.
     */
    private var requestCode = 100
    /**
     * The timer is non-null only while polling for the grant. It is cleared once the grant is seen
     * or the activity is destroyed.
     */
    private var timer: Timer? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_timing_set
    }

    override fun onResumeHook() {

    }

    fun onDataReady() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupTitleBar()
        titleBar.setSubPageTitle(R.string.BatteryProtection_Mode_TimingSwitch)
        start_time.setTitle(R.string.BatteryProtection_TimingSwitch_OpenTime)
        end_time.setTitle(R.string.BatteryProtection_TimingSwitch_CloseTime)

        // -1 marks that no schedule has been saved yet. Only the start hour is checked, and the
        // other keys fall back to 0.
        val startHour = KeyValueStore.getInstance().getIntWithDefault("battery_timing_start_hour", -1)
        if (startHour == -1) {
            start_time.setCurrentHour(23, false)
            start_time.setCurrentMinute(0, false)
            end_time.setCurrentHour(7, false)
            end_time.setCurrentMinute(30, false)

            switch_time_inner.setText(R.string.BatteryProtection_Mode_Long_Standby)
            switch_time_out.setText(R.string.BatteryProtection_Mode_Smart)
        } else {
            start_time.setCurrentHour(startHour, false)
            start_time.setCurrentMinute(KeyValueStore.getInstance().getIntWithDefault("battery_timing_start_minute", 0), false)
            end_time.setCurrentHour(KeyValueStore.getInstance().getIntWithDefault("battery_timing_end_hour", 0), false)
            end_time.setCurrentMinute(KeyValueStore.getInstance().getIntWithDefault("battery_timing_end_minute", 0), false)

            // Stored mode ints are turned into display names here. saveTimingSettings turns the
            // view text back with getModeFromName, so these TextViews hold the chosen modes.
            switch_time_inner.setText(CommonUtils.getModeName(KeyValueStore.getInstance().getIntWithDefault("battery_timing_mode", 0)))
            switch_time_out.setText(CommonUtils.getModeName(KeyValueStore.getInstance().getIntWithDefault("battery_timing_recovery_mode", 0)))
        }
    }

    override fun initListener() {
        ll_time_in.setOnClickListener { onTimeInClick(it) }
        ll_time_out.setOnClickListener { onTimeOutClick(it) }
        start_btn.setOnClickListener { onStartClick(it) }
    }

    override fun onBackClick() {
        finish()
    }

    private fun onTimeInClick(view: View) {
        val application = AppContextHolder.getInstance().context
        // The current text is passed in as the preselected entry. On confirm, the chosen name is
        // written back and the shared dialog field is cleared.
        dialog = SelectDialog(application, switch_time_inner.text.toString())
        dialog?.confirmClick = {
            switch_time_inner.text = it
            dialog = null
        }
        supportFragmentManager?.let { dialog?.show(it, "") }
    }

    private fun onTimeOutClick(view: View) {
        val application = AppContextHolder.getInstance().context
        dialog = SelectDialog(application, switch_time_out.text.toString())
        dialog?.confirmClick = {
            switch_time_out.text = it
            dialog = null
        }
        supportFragmentManager?.let { dialog?.show(it, "") }
    }

    private fun onStartClick(view: View) {
        // 检测写入设置权限
        if (!checkWriteSettingPermission(this, requestCode)) {
            return
        }

        saveTimingSettings()

        logEvent("Battery_AutoMode_Timer_Apply")
    }

    override fun onStop() {
        super.onStop()
        // On stop, polling is cancelled only when the activity is really closing, so a stop caused by
        // opening the settings screen leaves the timer running. Errors during cleanup are ignored.
        if (isFinishing) {
            try {
                timer?.cancel()
                timer?.purge()
                if (permissionDialog?.isVisible == true) {
                    permissionDialog?.dismissAllowingStateLoss()
                }
                if (dialog?.isVisible == true) {
                    dialog?.dismissAllowingStateLoss()
                }
            } catch (throwable: Throwable) {
            }
        }
    }

    /**
     * The timer is cancelled here whether or not onStop saw isFinishing, so polling cannot outlive
     * the activity.
     */
    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * Returns the grant state as it was at call time. A denied check starts a request but still
     * returns false, and a null activity returns false without asking.
     */
    fun checkWriteSettingPermission(activity: Activity?, requestCode: Int): Boolean {
        if (activity == null) {
            return false
        }
        val granted = isWriteSettingsGranted(activity)
        if (!granted) {
            // From API 23 the grant is made on the system "modify settings" screen reached through
            // the dialog. Below that, requestPermissions is called directly.
            if (Build.VERSION.SDK_INT >= 23) {
                permissionDialog = PermissionSingleDialog()
                permissionDialog?.permission = getString(R.string.BatteryProtection_Mode_detail_Apply_Permissions_text2)
                permissionDialog?.textRes = R.string.BatteryProtection_Mode_detail_Apply_Permissions_text1
                permissionDialog?.confirmClick = {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:${activity.packageName}")
                    activity.startActivityForResult(intent, requestCode)
                    // 打开一个线程
                    startTimer()
                }
                // The dialog is not shown while the activity is finishing.
                if (!isFinishing) {
                    supportFragmentManager?.let { permissionDialog?.show(it, "") }
                }
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_SETTINGS), requestCode)
            }
        }
        return granted
    }

    // 定时器轮询检测权限
    private fun startTimer() {
        // The null check means a repeated confirm on the dialog reuses the running timer instead
        // of starting another.
        if (timer == null) {
            timer = Timer()
            // The first check runs at once and then every 1000 ms on the Timer's own thread. That
            // is why the UI work below is posted to the main thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    val granted = isWriteSettingsGranted(applicationContext)
                    if (granted) {
                        // Dismissal and cancellation use ?.run, so each acts only if its field is
                        // still set, and each field is nulled after use.
                        AppContextHolder.postToMainThread {
                            permissionDialog?.run {
                                dismissAllowingStateLoss()
                                permissionDialog = null
                            }
                            timer?.run {
                                cancel()
                                timer = null
                            }
                            // This closes the system settings screen opened with request code 100
                            // and returns to this activity.
                            finishActivity(100)
                            KeyValueStore.getInstance().putObject("battery_mode_mine", CommonUtils.getModeSettings(applicationContext))
                            saveTimingSettings()
                        }
                    }
                }
            }, 0, 1000)
        }
    }
    /**
     * Used by both the direct path and the timer path. It writes all six keys before the toast,
     * the clean-result call and the log, and then finish closes the screen.
     */
    private fun saveTimingSettings() {
        KeyValueStore.getInstance().putIntMmkv("battery_timing_start_hour", start_time.getCurrentHour())
        KeyValueStore.getInstance().putIntMmkv("battery_timing_start_minute", start_time.getCurrentMinute())
        KeyValueStore.getInstance().putIntMmkv("battery_timing_end_hour", end_time.getCurrentHour())
        KeyValueStore.getInstance().putIntMmkv("battery_timing_end_minute", end_time.getCurrentMinute())
        KeyValueStore.getInstance().putIntMmkv("battery_timing_mode", CommonUtils.getModeFromName(switch_time_inner.text.toString()))
        KeyValueStore.getInstance().putIntMmkv("battery_timing_recovery_mode", CommonUtils.getModeFromName(switch_time_out.text.toString()))

        ToastUtils.showToast(R.string.BatteryProtection_Setting_Successful)
        ComponentFactory.getInstance().getCleanProvider().showCleanResult(applicationContext, start_time.getCurrentHour(), start_time.getCurrentMinute(), end_time.getCurrentHour(), end_time.getCurrentMinute())
        logEvent("BatteryDoctor_Mode_TimedSwitching_Used")
        finish()
    }
}
