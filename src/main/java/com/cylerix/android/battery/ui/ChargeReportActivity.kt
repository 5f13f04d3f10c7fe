/*
 * Shows a post-charge report built from a ChargeReportInfo intent extra, estimated usage times
 * derived from the battery's design capacity, and a tip count loaded off the main thread. The
 * power-save button finishes the screen and runs cleanAll when all permissions are present.
 * Otherwise, at most once per day, it offers a permission dialog. Confirming that dialog opens
 * permission settings with request code 101 and starts a one-second poll. The poll and onResume
 * share waitingForPermission and checkTimer, so whichever first sees the user return handles it.
 * The poll closes the settings screen and relaunches this activity with TO_FINISH so that it
 * finishes.
 */
package com.cylerix.android.battery.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.battery.util.Battery
import com.cylerix.android.battery.util.CommonUtils
import app.permission.getAppUsePermissionText
import app.permission.getMissingPermissions
import com.pelrivik.android.base.utils.TimeUtil
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.battery.R
import com.cylerix.android.battery.ui.dialog.PermissionDoubleDialog
import com.pelrivik.android.base.utils.PermissionsHelper
import app.base.AppContextHolder
import com.android.skyunion.component.ComponentFactory
import com.cylerix.android.keepsafe.util.BatteryScanUtils
import com.cylerix.android.battery.data.PhoneStatusManager
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class ChargeReportActivity : BaseActivity() {

    companion object {
        /**
         * The fallback report is created once, when the class is initialised, so every later
         * fallback shows that same end time.
         */
        private var defaultInfo =
            ChargeReportInfo(0, "", System.currentTimeMillis())
    }

    /**
     * Non-null only while polling, which also stops a second timer from being started.
     */
    private var checkTimer: Timer? = null
    /**
     * Set when the user is sent to permission settings; cleared by onResume or by the poll,
     * whichever runs first.
     */
    private var waitingForPermission = false
    private var permissionDialog: PermissionDoubleDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_charge_report
    }

    override fun bindReportData() {
        val info = intent.getParcelableExtra<ChargeReportInfo>("CHARGE_REPORT_INFO") ?: defaultInfo

        // 电池容量和最大时间
        val batteryCapacity = Battery.getDesignCapacity(AppContextHolder.getInstance().context)
        val totalTime = 60F

        // 续航时间
        val tvUsingTime = findViewById<TextView>(R.id.tv_using_time)
        // Estimated minutes equal capacity divided by 150, times 60, truncated; for example, 3000
        // gives 20 × 60 = 1200.
        val time = ((batteryCapacity / 150F) * totalTime).toInt()
        tvUsingTime.text = getString(R.string.PowerSaving_Estimate_Remain_Use) + CommonUtils.getRemainTimeTextMinutes(time, this)

        // 浏览网页时间
        val tvBrowseTime = findViewById<TextView>(R.id.tv_browse_time)
        // The same formula with divisor 290 here, and 455 and 387 below, turns 3000 into 620, 395
        // and 465 minutes.
        val browseTime = ((batteryCapacity / 290F) * totalTime).toInt()
        tvBrowseTime.text = CommonUtils.getRemainTimeTextMinutes(browseTime, this)

        // 观看视频时间
        val tvVideoTime = findViewById<TextView>(R.id.tv_video_time)
        val videoTime = ((batteryCapacity / 455F) * totalTime).toInt()
        tvVideoTime.text = CommonUtils.getRemainTimeTextMinutes(videoTime, this)

        // 通话时间
        val tvPhoneTime = findViewById<TextView>(R.id.tv_phone_time)
        val phoneTime = ((batteryCapacity / 387F) * totalTime).toInt()
        tvPhoneTime.text = CommonUtils.getRemainTimeTextMinutes(phoneTime, this)

        // 充电时间
        findViewById<TextView>(R.id.tv_charge_time).text = info.chargeTime

        // 充电开始时间
        findViewById<TextView>(R.id.tv_charge_start_time).text = TimeUtil.format2(
            PhoneStatusManager.updateTime,
            "yyyy-MM-dd HH:mm:ss"
        )

        // 充电结束时间
        findViewById<TextView>(R.id.tv_charge_end_time).text = TimeUtil.format2(
            info.chargeEndTime,
            "yyyy-MM-dd HH:mm:ss"
        )

        // 充电量
        findViewById<TextView>(R.id.tv_charge_value).text = "+" + info.totalChargeValue + "%"

        // 充电次数
        findViewById<TextView>(R.id.tv_charge_count).text = KeyValueStore.getInstance().getLong("charge_count", 0).toString()

        // 图标
        findViewById<ImageView>(R.id.iv_charge_result).setImageResource(
            if (info.totalChargeValue < 20 && Battery.getBatteryLevel(this) < 80)
                R.drawable.ic_charge_header_1
            else
                R.drawable.ic_charge_header_2
        )

        // 温馨提示
        Observable.create(ObservableOnSubscribe<Int> {
            // The count runs on an io thread, and the result is applied to the view on the main
            // thread.
            it.onNext(BatteryScanUtils().countBatteryScanApps())
            it.onComplete()
        })
            .compose(bindLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A zero count falls back to a random value from 3 to 12, since nextInt(10) yields
                // 0 to 9.
                if (it > 0) {
                    findViewById<TextView>(R.id.tv_tip).text = getString(
                        R.string.Battery_txt_Protecting_10, it.toString()
                    )
                } else {
                    findViewById<TextView>(R.id.tv_tip).text = getString(
                        R.string.Battery_txt_Protecting_10, (Random().nextInt(10) + 3).toString()
                    )
                }
            }
    }

    private fun startPermissionPolling() {
        if (checkTimer == null) {
            checkTimer = Timer()
            checkTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // This check runs on the timer's background thread, so the UI work is posted
                    // to the main thread.
                    if (getMissingPermissions(applicationContext).isEmpty()) {
                        AppContextHolder.runOnMainThread {
                            onPermissionGranted(this@ChargeReportActivity)
                        }
                    }
                }

                // Cancelling and nulling the timer, then clearing waitingForPermission, keeps
                // onResume from also replaying the button click.
                private fun onPermissionGranted(activity: ChargeReportActivity) {
                    activity.apply {
                        checkTimer?.apply {
                            cancel()
                            checkTimer = null
                        }
                        waitingForPermission = false

                        // 记录打点：权限已全部授予
                        trackEvent("Permission_Enable_Success")

                        // Finishes the activity started for result with request code 101, the same
                        // code passed to openPermissionSettings.
                        finishActivity(101)
                        // TO_FINISH makes the instance that receives this intent in onNewIntent
                        // finish itself.
                        val intent = Intent(this, ChargeReportActivity::class.java)
                        intent.putExtra("TO_FINISH", true)
                        startActivity(intent)
                        ComponentFactory.getInstance().cleanProvider.cleanAll(applicationContext)
                    }
                }
            }, 0, 1000)
        }
    }

    // 收到TO_FINISH标记时直接finish
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent?.getBooleanExtra("TO_FINISH", false) == true) {
            finish()
        }
    }

    // 从自己写的权限栏跳转权限页面，返回后模拟点击一次"一键省电"
    override fun onResume() {
        super.onResume()
        // The flag is cleared before the click so the replay happens once per return from
        // settings.
        if (waitingForPermission) {
            waitingForPermission = false
            if (getMissingPermissions(applicationContext).isEmpty()) {
                trackEvent("Permission_Enable_Success")
            }
            // The replayed click either finds the permissions present or finds today's date
            // already stored, so it finishes without showing the dialog again.
            findViewById<View>(R.id.btn_power_save).performClick()
        }
    }

    override fun onStop() {
        super.onStop()
        // Clean-up runs here only when finishing; dismissAllowingStateLoss avoids a state-loss
        // error after onStop, and any error is swallowed.
        if (isFinishing) {
            try {
                checkTimer?.apply {
                    cancel()
                    purge()
                    checkTimer = null
                }
                permissionDialog.apply {
                    if (this?.isVisible == true) {
                        permissionDialog?.dismissAllowingStateLoss()
                    }
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    override fun onDestroy() {
        // Repeats the timer clean-up for destruction paths that did not finish through onStop.
        checkTimer?.apply {
            cancel()
            purge()
            checkTimer = null
        }
        super.onDestroy()
    }

    override fun onBeforeInit() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initToolbar()
        titleBar.setSubPageTitle(R.string.Battery_txt_Protecting_5)

        // 一键省电
        findViewById<Button>(R.id.btn_power_save).setOnClickListener {
            // 记录打点：点击一键省电
            trackEvent("Report_Page_BatterySaver_Click")

            // 权限检查
            if (getMissingPermissions(this).isEmpty()) {
                // 权限足够
                finish()
                ComponentFactory.getInstance().cleanProvider.cleanAll(this)
            } else {
                // The stored date lets the dialog appear at most once per day; on later clicks the
                // screen simply finishes.
                if (KeyValueStore.getInstance().getString("show_home_accelerate_dialog_time_PowerSave", "") == TimeUtil.nowDate()) {
                    finish()
                    ComponentFactory.getInstance().cleanProvider.cleanAll(this)
                } else {
                    // The date is stored before the dialog is shown, so dismissing it without
                    // choosing still counts for today.
                    KeyValueStore.getInstance().putStringMmkv("show_home_accelerate_dialog_time_PowerSave", TimeUtil.nowDate())
                    // 弹窗
                    showAcceleratePermissionDialog(R.string.BatteryProtection_Home_Icon_Mode) {
                        // The callback receives true only from the decline button; on confirm the
                        // screen stays open, waiting for settings.
                        if (it) {
                            finish()
                            ComponentFactory.getInstance().cleanProvider.cleanAll(this)
                        }
                    }
                }
            }
        }
    }

    override fun onAfterInit() {
    }

    /**
     * clickRes becomes the confirm button's text. Each click clears permissionDialog after
     * dismissing it.
     */
    fun showAcceleratePermissionDialog(clickRes: Int,callback: PermissionDoubleDialog.ResultCallback) {
        permissionDialog = PermissionDoubleDialog()

        permissionDialog?.setPermission(getAppUsePermissionText(this))
        permissionDialog?.contentTextRes = R.string.safety_txt_authorityenabletips

        // Showing is skipped while finishing, but the dialog's fields are still assigned.
        if (!isFinishing) {
            permissionDialog?.show(supportFragmentManager)
        }

        permissionDialog?.notSureText = getString(R.string.safety_txt_authorityenable)
        permissionDialog?.confirmText = getString(clickRes)
        permissionDialog?.cancelClick = {
            //记录打点：拒绝授权
            trackEvent("Permission_NotAllow_Continue")
            callback.onResult(true)
            permissionDialog?.apply {
                dismiss()
                permissionDialog = null
            }
        }
        // Setting waitingForPermission and starting the poll gives two ways back from settings:
        // resuming this screen, or the poll detecting the granted permissions first.
        permissionDialog?.confirmClick = {
            callback.onResult(false)
            //记录打点：容许授权
            trackEvent("Permission_Enable")
            permissionDialog?.apply {
                dismiss()
                permissionDialog = null
            }
            waitingForPermission = true
            PermissionsHelper.openPermissionSettings(this, 101)
            // 权限不足时，开启子线程不断检查权限，权限满足时结束页面
            startPermissionPolling()
        }
    }
}
