/*
 * Shows a preview of one of four battery modes, chosen through modeType before the dialog is
 * shown, and applies that mode when the user confirms. initData fills the icon, title and nine
 * setting rows either from fixed preset texts or, for the custom mode, from settings saved through
 * CommonUtils. Tapping the use button first checks write-settings permission. If it is granted,
 * confirmClick runs, the mode is applied and the dialog closes. If not, a PermissionSingleDialog
 * sends the user to the system settings screen and a one-second Timer polls until the grant
 * appears, then closes that screen and the permission dialog, runs permissionOpen, applies the
 * mode and closes itself.
 */
package com.cylerix.android.battery.ui.dialog

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import com.cylerix.android.battery.R
import com.cylerix.android.battery.model.ModeModel
import com.cylerix.android.battery.widget.SetModeItemView
import com.pelrivik.android.base.utils.L
import app.base.AppContextHolder
import com.cylerix.android.battery.util.CommonUtils
import app.permission.isWriteSettingsGranted
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import java.util.Timer
import java.util.TimerTask

/**
 * The base class supplies the layout, listener and data hooks overridden here; initListener and
 * initData use the inflated view, so they must run after it exists.
 */
class ModeDialog : BaseDialog() {
    /**
     * Created lazily by startCheckPermissionTimer, so at most one polling timer exists at a time;
     * it is nulled only after the grant is seen.
     */
    private var timer: Timer? = null
    /**
     * Kept in a field so the polling task can dismiss the permission dialog once the grant is
     * detected.
     */
    private var permissionDialog: PermissionSingleDialog? = null
    /**
     * Must be set before initData runs; a value outside 0..3 matches no branch, so the rows keep
     * their layout defaults, yet the value is still passed to applyBatteryMode.
     */
    var modeType = 0// 0=智能 1=待机 2=睡眠 3=自定义
    /**
     * Loaded only for the custom mode and read only while filling its rows.
     */
    private var modeModel: ModeModel? = null
    /**
     * Runs only on the direct path, where permission was already held, and before the mode is
     * applied; the polling path calls permissionOpen instead.
     */
    var confirmClick = {}
    /**
     * Runs once, from the polling task, after the grant is detected and before the mode is
     * applied.
     */
    var permissionOpen = {}

    override fun initListener() {
        // view?. followed by !! throws if the view is not inflated yet, so this must run after the
        // layout is created.
        view?.findViewById<ImageView>(R.id.ic_close)!!.setOnClickListener { onCloseClick(it) }
        view?.findViewById<Button>(R.id.btn_use_mode)!!.setOnClickListener { onUseModeClick(it) }
    }

    override fun getLayoutId() = R.layout.dialog_mode

    override fun initView(view: View) {}

    /**
     * Presets 0 to 2 use fixed texts and pass the literal string "30" into format strings; only
     * mode 3 reads stored values.
     */
    override fun initData() {
        if (modeType == 0) {
            //智能模式
            view?.findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_mode_smart)
            view?.findViewById<TextView>(R.id.title)!!.setText(R.string.BatteryProtection_Mode_Smart)
            view?.findViewById<SetModeItemView>(R.id.light)!!.setData(R.string.BatteryProtection_Mode_Detail_Brightness,R.string.BatteryProtection_Mode_Detail_Brightness_Value)
            view?.findViewById<SetModeItemView>(R.id.sleep)!!.setData(R.string.BatteryProtection_Mode_Detail_Sleep,
                getString(R.string.Time_Seconds, "30"))
            // In the smart preset Wi-Fi is shown as unchanged, while standby and sleep show it as
            // not opened.
            view?.findViewById<SetModeItemView>(R.id.wifi)!!.setData(R.string.BatteryProtection_Mode_Detail_Wifi,R.string.BatteryProtection_Mode_Detail_Not_Changed)
            view?.findViewById<SetModeItemView>(R.id.bluetooth)!!.setData(R.string.BatteryProtection_Mode_Detail_BT,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.autoSyn)!!.setData(R.string.BatteryProtection_Mode_Detail_Auto_Sync,R.string.BatteryProtection_Mode_Detail_Open)
            view?.findViewById<SetModeItemView>(R.id.quiet)!!.setData(R.string.BatteryProtection_Mode_Detail_Mute,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe,R.string.BatteryProtection_Mode_Detail_Open)
            view?.findViewById<SetModeItemView>(R.id.touch_vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.touch_voice)!!.setData(R.string.BatteryProtection_Mode_Detail_Tune_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
        } else if (modeType == 1) {
            //待机模式
            view?.findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_mode_standby)
            // Apart from the icon and title, the standby rows are identical to the sleep rows
            // below.
            view?.findViewById<TextView>(R.id.title)!!.setText(R.string.BatteryProtection_Mode_Long_Standby)

            view?.findViewById<SetModeItemView>(R.id.light)!!.setData(
                R.string.BatteryProtection_Mode_Detail_Brightness,
                getString(R.string.BatteryProtection_Mode_Detail_Brightness_auto, "30"))
            view?.findViewById<SetModeItemView>(R.id.sleep)!!.setData(R.string.BatteryProtection_Mode_Detail_Sleep,
                getString(R.string.Time_Seconds, "30"))
            view?.findViewById<SetModeItemView>(R.id.wifi)!!.setData(R.string.BatteryProtection_Mode_Detail_Wifi,R.string.BatteryProtection_Mode_Detail_NotOpened)
            view?.findViewById<SetModeItemView>(R.id.bluetooth)!!.setData(R.string.BatteryProtection_Mode_Detail_BT,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.autoSyn)!!.setData(R.string.BatteryProtection_Mode_Detail_Auto_Sync,R.string.BatteryProtection_Mode_Detail_Open)
            view?.findViewById<SetModeItemView>(R.id.quiet)!!.setData(R.string.BatteryProtection_Mode_Detail_Mute,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe,R.string.BatteryProtection_Mode_Detail_Open)
            view?.findViewById<SetModeItemView>(R.id.touch_vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.touch_voice)!!.setData(R.string.BatteryProtection_Mode_Detail_Tune_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
        } else if (modeType == 2) {
            //休眠模式
            view?.findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_mode_sleep)
            view?.findViewById<TextView>(R.id.title)!!.setText(R.string.PowerSaving_Bed_Mode)
            view?.findViewById<SetModeItemView>(R.id.light)!!.setData(
                R.string.BatteryProtection_Mode_Detail_Brightness,
                getString(R.string.BatteryProtection_Mode_Detail_Brightness_auto, "30"))
            view?.findViewById<SetModeItemView>(R.id.sleep)!!.setData(R.string.BatteryProtection_Mode_Detail_Sleep,
                getString(R.string.Time_Seconds, "30"))
            view?.findViewById<SetModeItemView>(R.id.wifi)!!.setData(R.string.BatteryProtection_Mode_Detail_Wifi,R.string.BatteryProtection_Mode_Detail_NotOpened)
            view?.findViewById<SetModeItemView>(R.id.bluetooth)!!.setData(R.string.BatteryProtection_Mode_Detail_BT,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.autoSyn)!!.setData(R.string.BatteryProtection_Mode_Detail_Auto_Sync,R.string.BatteryProtection_Mode_Detail_Open)
            view?.findViewById<SetModeItemView>(R.id.quiet)!!.setData(R.string.BatteryProtection_Mode_Detail_Mute,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe,R.string.BatteryProtection_Mode_Detail_Open)
            view?.findViewById<SetModeItemView>(R.id.touch_vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
            view?.findViewById<SetModeItemView>(R.id.touch_voice)!!.setData(R.string.BatteryProtection_Mode_Detail_Tune_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
        } else if (modeType == 3) {
            //自定义模式
            view?.findViewById<ImageView>(R.id.icon)!!.setImageResource(R.drawable.ic_mode_mine)
            view?.findViewById<TextView>(R.id.title)!!.setText(R.string.BatteryProtection_Mode_MyMode)
            // If no settings come back, the apply block is skipped and all rows keep their layout
            // defaults.
            modeModel = CommonUtils.getModeSettings(context)
            modeModel?.apply {
                // Stored brightness on a 0..255 scale becomes a whole percent, truncated, so 128
                // gives 128/255*100 = 50.19, which shows as 50; a null light throws here.
                val percent = (this.light!! / 255f * 100).toInt()
                // A lightType of 1 selects the auto text and any other value selects the manual
                // text; both get the same percent as an Int.
                if (this.lightType == 1) {
                    view?.findViewById<SetModeItemView>(R.id.light)!!.setData(R.string.BatteryProtection_Mode_Detail_Brightness,
                        getString(R.string.BatteryProtection_Mode_Detail_Brightness_auto, percent))
                } else {
                    view?.findViewById<SetModeItemView>(R.id.light)!!.setData(R.string.BatteryProtection_Mode_Detail_Brightness,
                        getString(R.string.BatteryProtection_Mode_Detail_Brightness_humen, percent))
                }
                // The stored sleep value is divided by 1000 for the seconds text, so 30000 shows
                // as 30.
                view?.findViewById<SetModeItemView>(R.id.sleep)!!.setData(R.string.BatteryProtection_Mode_Detail_Sleep,
                    getString(R.string.Time_Seconds, this.sleep!! / 1000))
                // Each stored flag is forced with !!, so a missing value throws instead of falling
                // back to a default.
                if (this.isWifi!!) {
                    view?.findViewById<SetModeItemView>(R.id.wifi)!!.setData(R.string.BatteryProtection_Mode_Detail_Wifi,R.string.BatteryProtection_Mode_Detail_Open)
                } else {
                    view?.findViewById<SetModeItemView>(R.id.wifi)!!.setData(R.string.BatteryProtection_Mode_Detail_Wifi,R.string.BatteryProtection_Mode_Detail_Close)
                }
                if (this.isBluetooth!!) {
                    view?.findViewById<SetModeItemView>(R.id.bluetooth)!!.setData(R.string.BatteryProtection_Mode_Detail_BT,R.string.BatteryProtection_Mode_Detail_Open)
                } else {
                    view?.findViewById<SetModeItemView>(R.id.bluetooth)!!.setData(R.string.BatteryProtection_Mode_Detail_BT,R.string.BatteryProtection_Mode_Detail_Close)
                }
                // Auto-sync and mute always show the same fixed texts here, whatever is stored.
                view?.findViewById<SetModeItemView>(R.id.autoSyn)!!.setData(R.string.BatteryProtection_Mode_Detail_Auto_Sync,R.string.BatteryProtection_Mode_Detail_Open)
                view?.findViewById<SetModeItemView>(R.id.quiet)!!.setData(R.string.BatteryProtection_Mode_Detail_Mute,R.string.BatteryProtection_Mode_Detail_Close)
                if (this.isVibrate!!) {
                    view?.findViewById<SetModeItemView>(R.id.vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe,R.string.BatteryProtection_Mode_Detail_Open)
                } else {
                    view?.findViewById<SetModeItemView>(R.id.vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe,R.string.BatteryProtection_Mode_Detail_Close)
                }
                if (this.isTouchVibrate!!) {
                    view?.findViewById<SetModeItemView>(R.id.touch_vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe_OnTouch,R.string.BatteryProtection_Mode_Detail_Open)
                } else {
                    view?.findViewById<SetModeItemView>(R.id.touch_vibrate)!!.setData(R.string.BatteryProtection_Mode_Detail_Vibe_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
                }
                if (this.isTouchVoice!!) {
                    view?.findViewById<SetModeItemView>(R.id.touch_voice)!!.setData(R.string.BatteryProtection_Mode_Detail_Tune_OnTouch,R.string.BatteryProtection_Mode_Detail_Open)
                } else {
                    view?.findViewById<SetModeItemView>(R.id.touch_voice)!!.setData(R.string.BatteryProtection_Mode_Detail_Tune_OnTouch,R.string.BatteryProtection_Mode_Detail_Close)
                }
            }
        }
    }

    private fun onUseModeClick(view: View) {
        // The request code 100 passed here is the same one finishActivity later uses to close the
        // settings screen.
        if (!checkWriteSettingPermission(activity, 100)) {
            return
        }
        confirmClick.invoke()
        // The mode is applied with the application context from AppContextHolder, not the dialog's
        // own context, before the dialog is dismissed.
        CommonUtils.applyBatteryMode(modeType, AppContextHolder.getInstance().getContext())
        dismissAllowingStateLoss()
    }

    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * 检测是否有修改系统设置权限，没有则弹出权限申请框
     * @param activity
     * @param requestCode 请求码
     * @return 是否通过权限检测
     */
    private fun checkWriteSettingPermission(activity: Activity?, requestCode: Int): Boolean {
        // With no activity, nothing is shown and the caller treats the check as failed.
        activity ?: return false
        val hasPermission = isWriteSettingsGranted(activity)
        if (!hasPermission) {
            // From M on, WRITE_SETTINGS is granted on a system settings screen, so an explanation
            // dialog is shown first and sends the user there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionDialog = PermissionSingleDialog()
                permissionDialog?.permission = getString(R.string.BatteryProtection_Mode_detail_Apply_Permissions_text2)
                permissionDialog?.textRes = R.string.BatteryProtection_Mode_detail_Apply_Permissions_text1
                // Opens the write-settings screen for this package, then starts polling, because
                // the grant is found by the timer rather than by an activity result.
                permissionDialog?.confirmClick = {
                    val intent =
                        Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:" + activity.packageName)
                    activity.startActivityForResult(intent, requestCode)
                    startCheckPermissionTimer()
                }
                // Shown with an empty tag, and only if the fragment is still attached to an
                // activity.
                this.activity?.supportFragmentManager?.let {
                    permissionDialog?.show(it, "")
                }
            } else {
                // On older versions a runtime request is made here, but this call still returns
                // false, so the mode is not applied in this tap.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_SETTINGS),
                    requestCode
                )
            }
        }
        // Reflects the state read before any dialog or request, so a later grant never changes
        // this call's result.
        return hasPermission
    }


    fun startCheckPermissionTimer() {
        // The null guard keeps repeated confirm taps from stacking several polling timers.
        if (timer == null) {
            timer = Timer()
            // Delay 0 and period 1000 make the first check run at once and then every second on
            // the timer's background thread.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // When the fragment is detached or the activity is finishing, the tick does
                    // nothing and the timer keeps running.
                    if (context == null || activity == null || activity?.isFinishing == true) {
                        return
                    }
                    // Permission is checked off the main thread; no UI work is posted until it is
                    // granted.
                    if(!isWriteSettingsGranted(context!!)) {
                        return
                    }

                    // Dismissing dialogs and finishing the activity need the main thread, so the
                    // remaining steps are posted there.
                    AppContextHolder.runOnUiThread {
                        activity?.run {
                            // Checked again because the activity may have begun finishing between
                            // the tick and this posted block.
                            if(isFinishing) {
                                return@runOnUiThread
                            }
                            if (permissionDialog != null) {
                                permissionDialog?.dismissAllowingStateLoss()
                                permissionDialog = null
                            }
                            // Cancelling and clearing the timer stops further ticks, so the code
                            // below runs only once for this timer.
                            if (timer != null) {
                                timer?.cancel()
                                timer = null
                            }
                            // Any error here is swallowed, so a failure partway, for example in
                            // applyBatteryMode, leaves the later steps undone with no sign of it.
                            try {
                                // Closes the settings screen that was started with request code
                                // 100, which returns the user to this app.
                                activity?.finishActivity(100)
                                L.log("startCheckPermissionTimer finish")
                                permissionOpen.invoke()
                                CommonUtils.applyBatteryMode(modeType, context)
                                dismissAllowingStateLoss()
                            } catch (e: Throwable) { }
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Returns false for every key, so no key event is consumed by this dialog.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?) = false

    /**
     * Stops polling when the fragment leaves its activity, so ticks do not outlive it.
     */
    override fun onDetach() {
        super.onDetach()
        try {
            timer?.cancel()
            // Purge removes the cancelled task from the timer's queue; the timer field is left as
            // it is.
            timer?.purge()
        } catch (e: Throwable) { }
    }

    /**
     * Only delegates to the base class.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    companion object {

    }
}
