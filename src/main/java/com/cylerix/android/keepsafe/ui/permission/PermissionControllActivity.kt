/*
 * Presents a permission management screen that lists necessary and functional permissions in
 * vgContainer and helps the user open each one. getSortedPermissionViewList builds the rows from
 * two ordered maps. refreshPermissionViews replaces the container's children with those rows on
 * resume, on a new intent, after the auto-start result and after the background-pop confirmation.
 * Tapping a row records pendingPermission and starts a one-second timer. The timer logs an event
 * once the pending permission appears and compares a missing-permission count against lackSize,
 * starting this activity again when the count changes. The timer is cancelled in finish, in
 * onDestroy, and in onStop when finishing.
 */
package com.cylerix.android.keepsafe.ui.permission

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.util.Android11StoragePermissionHelper
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.PermissionControllView
import com.cylerix.android.keepsafe.widget.PermissionTitleView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper

import app.storage.AppUtils2
import app.storage.KeyValueStore
import app.ads.interstitial.AutoStartChecker
import com.pelrivik.android.base.utils.L
import app.ads.interstitial.getDeepAccelerateMissingPermissions
import app.ads.interstitial.hasReadPhoneStatePermission
import app.ads.interstitial.isBackgroundPopAllowed
import app.ads.interstitial.isUsageStatsPermissionGranted

import kotlinx.android.synthetic.main.activity_permission_controll.*

import java.util.Timer
import java.util.TimerTask

class PermissionControllActivity : BaseActivity() {

    companion object {
        /**
         * Extra read in initData. The value 1 opens the auto-start settings as soon as data is
         * initialized, and any other value or a missing extra does nothing extra.
         */
        const val INTENT_PARAM_MODE = "INTENT_PARAM_MODE"
    }

    /**
     * Created in initView and reused for every tap on the background-pop row. The refresh timer
     * also dismisses it from its own thread once background pop is allowed.
     */
    private var confirmDialog: PermissionUserConfirmDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_permission_controll
    }

    override fun initData() {
        if (intent.getIntExtra(INTENT_PARAM_MODE, 0) == 1) {
            // 直接弹出自启动权限设置页面
            openAutoStartSettings()
        }

        // Baseline for the timer's comparison. A later countLackPermissions result that differs
        // from it triggers a relaunch and becomes the new baseline.
        lackSize = countLackPermissions()
    }


    private var lackSize = 0
    /**
     * At most one timer is kept, because startRefreshTimer cancels the previous one before
     * scheduling another.
     */
    private var timer: Timer? = null


    private val noPermission = -1
    /**
     * Type of the row the user last tapped, or -1 when nothing is awaited. Row callbacks write it
     * on the main thread, and the timer thread reads and resets it.
     */
    private var pendingPermission: Int = noPermission

    private fun updatePermissionStatus() {
        // Only the branch matching pendingPermission can fire, and each branch resets it to -1, so
        // the enable event is logged once per tap even though this runs every second. Usage stats
        // and accessibility are checked through the missing list, the notification listener
        // through the helper, and auto-start through the stored "background_auto_start_is_allowed"
        // flag.
        val lackPermissions = getDeepAccelerateMissingPermissions(this)
        // 某个权限是否已经成功开启
        when {
            (pendingPermission == PermissionControllView.TYPE_USAGE_STATS) && !lackPermissions.contains(Manifest.permission.PACKAGE_USAGE_STATS) -> {
                trackEvent("Authority_Usage_Enable")
                pendingPermission = noPermission
            }
            pendingPermission == PermissionControllView.TYPE_ACCESSIBILITY && !lackPermissions.contains(Manifest.permission.BIND_ACCESSIBILITY_SERVICE) -> {
                trackEvent("Authority_Accessible_Enable")
                pendingPermission = noPermission
            }
            pendingPermission == PermissionControllView.TYPE_NOTIFICATION && PermissionsHelper.hasPermission(this, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)  -> {
                trackEvent("PermissionManagement_Permission4_Opened")
                pendingPermission = noPermission
            }
            pendingPermission == PermissionControllView.TYPE_AUTO_START && KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false) -> {
                trackEvent("PermissionManagement_Atuo_Opend")
                pendingPermission = noPermission
            }
        }

    }

    /**
     * Map permission type to granted state. Because they are fields, entries survive between
     * refreshes and are only overwritten for the keys set below.
     */
    private val necessaryPermissionMap = LinkedHashMap<Int, Boolean>()
    private val functionPermissionMap = LinkedHashMap<Int, Boolean>()

    private fun countLackPermissions(): Int {
        // Counts one for auto-start only when the stored flag says the permission exists and
        // AutoStartChecker reports it as not available.
        val autoCount = if (KeyValueStore.getInstance()
                .getBoolean("has_auto_start_permission", false) && !AutoStartChecker.isAutoStartAvailable()
        ) 1 else 0
        val deepAccelerateCount = getDeepAccelerateMissingPermissions(this).count()
        val currentLackPermissions = deepAccelerateCount + autoCount
        // Storage counts as a single item: 1 if either the read or the write permission is
        // missing, otherwise 0.
        val storageCount = if (PermissionsHelper.hasPermissions(
                this,
                *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            )
        ) 0 else 1

        val notificationCount =
            if (PermissionsHelper.hasPermission(this, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)) 0 else 1

        // Example: two missing deep-accelerate permissions, the auto-start flag set but not
        // available, storage granted and the notification listener missing gives 2 + 1 + 0 + 1 =
        // 4.
        return currentLackPermissions + storageCount + notificationCount
    }

    /**
     * Returns titles and rows in display order: an optional necessary-permissions title with its
     * rows, then the function-permissions title with storage and notification rows. Each group is
     * sorted with missing permissions first.
     */
    private fun getSortedPermissionViewList(): ArrayList<View> {

        // Passed unchanged to every row view.
        val isFlagSet = AppUtils2.isFlagEnabled() || AppUtils2.isSecondaryFlagEnabled()
        val mList = ArrayList<View>()



        // The necessary group gets its title and an auto-start entry marked as granted only when
        // auto-start settings are available.
        if (AutoStartChecker.isAutoStartAvailable()) {
            mList.add(
                PermissionTitleView(
                    this,
                    getString(R.string.Permissionmanagement_Necessarypermissions)
                )
            )
            necessaryPermissionMap[PermissionControllView.TYPE_AUTO_START] = true
        }

        necessaryPermissionMap.entries
            .sortedWith(comparator = { entry1, entry2 ->
                when {
                    // Equal states order by ascending key, returning 1, 0 or -1. Otherwise a true
                    // value sorts after a false one, so missing permissions come first. Example:
                    // storage true and notification false puts the notification row before the
                    // storage row.
                    entry1.value == entry2.value -> if (entry1.key >= entry2.key) if (entry1.key > entry2.key) 1 else 0 else -1
                    entry1.value -> 1
                    else -> -1
                }
            }).forEach {
                mList.add(
                    PermissionControllView(
                        this,
                        it.key,
                        isFlagSet
                    ) { permissionControllView, permissionType ->
                        pendingPermission = permissionType
                        // Any tap restarts the polling timer, so a change made in system settings
                        // is noticed after the user returns.
                        startRefreshTimer()
                        if (permissionType == PermissionControllView.TYPE_AUTO_START) {
                            openAutoStartSettings()
                        }
                    }
                )
            }

        // 功能性权限
        mList.add(
            PermissionTitleView(
                this,
                getString(R.string.Permissionmanagement_Functionpermissions)
            )
        )
        // Both values are recomputed on each refresh, so the order follows the current grant
        // state.
        functionPermissionMap[PermissionControllView.TYPE_STORAGE] = PermissionsHelper.hasPermissions(
            this,
            *arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        )

        functionPermissionMap[PermissionControllView.TYPE_NOTIFICATION] =
            PermissionsHelper.hasPermission(
                this,
                Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE
            )

        functionPermissionMap.entries
            .sortedWith(comparator = { entry1, entry2 ->
                when {
                    entry1.value == entry2.value -> if (entry1.key >= entry2.key) if (entry1.key > entry2.key) 1 else 0 else -1
                    entry1.value -> 1
                    else -> -1
                }
            })
            .forEach {
                mList.add(
                    PermissionControllView(
                        this,
                        it.key,
                        isFlagSet
                    ) { permissionControllView, permissionType ->
                        pendingPermission = permissionType
                        startRefreshTimer()
                        when (permissionType) {
                            PermissionControllView.TYPE_STORAGE,
                            -> {
                                trackEvent("PermissionManagement_Permission1_Click")
                                // API 30 and above uses the storage helper, passing an intent back
                                // to this activity and an empty callback. Older versions request
                                // the runtime read and write permissions.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    Android11StoragePermissionHelper.checkPermission(
                                        this,
                                        supportFragmentManager,
                                        lifecycle,
                                        Intent(this, PermissionControllActivity::class.java)
                                    ) {
                                    }
                                } else {
                                    PermissionsHelper.requestPermissions(
                                        this,
                                        this,
                                        arrayOf(
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        )
                                    )
                                }
                            }
                            PermissionControllView.TYPE_AUTO_START,
                            -> {
                                openAutoStartSettings()
                            }
                            PermissionControllView.TYPE_BACKGROUND_POP,
                            -> {
                                trackEvent("PermissionManagement_Permission5_CheckDialoge_Show")
                                // The dialog is shown before its callbacks are assigned, and
                                // showing is skipped while the activity is finishing.
                                if (!isFinishing) {
                                    confirmDialog?.show(supportFragmentManager, "123")
                                }
                                confirmDialog?.notSureAction = {
                                    trackEvent("PermissionManagement_Permission5_CheckDialoge_Nocheck_Click")
                                    permissionControllView.updatePermissionState("BACKGROUND_POP")
                                }
                                // Confirming stores "open_background_pop_permission" as true,
                                // closes the dialog and rebuilds the list.
                                confirmDialog?.confirmAction = {
                                    trackEvent("PermissionManagement_Permission5_CheckDialoge_Opened_Click")
                                    KeyValueStore.getInstance().putBooleanMmkv("open_background_pop_permission", true)
                                    confirmDialog?.dismissAllowingStateLoss()
                                    refreshPermissionViews()
                                }
                                confirmDialog?.closeAction = {
                                    trackEvent("PermissionManagement_Permission5_CheckDialoge_Close_Click")
                                }
                            }
                            PermissionControllView.TYPE_USAGE_PHONE_STATE,
                            -> {
                                // Handles the two permissions in turn. A tap opens usage-access
                                // settings with request code 111, and the phone-state request only
                                // happens on a tap made after usage access is granted.
                                if (!isUsageStatsPermissionGranted(this)) {
                                    PermissionsHelper.requestUsageStatsPermission(this, 111)
                                } else if (!hasReadPhoneStatePermission(this)) {
                                    PermissionsHelper.requestPermissions(this, this, arrayOf(Manifest.permission.READ_PHONE_STATE))
                                }
                            }

                            PermissionControllView.TYPE_BATTERY_OPTIMIZATION,
                            -> {
                                PermissionsHelper.openBatteryOptimizationSettings(this)
                            }

                            PermissionControllView.TYPE_LOCATION,
                            -> {
                                trackEvent("Authority_Location_Enable")
                                PermissionsHelper.requestPermissions(
                                    this,
                                    null,
                                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                )
                            }
                        }
                    }
                )
            }
        return mList
    }

    private fun refreshPermissionViews() {
        // Old rows are removed first so repeated refreshes do not stack duplicate rows.
        vgContainer.removeAllViews()

        getSortedPermissionViewList().forEach {
            vgContainer.addView(it)
        }
    }

    private fun startRefreshTimer() {
        // Cancelling the old timer first keeps only one polling task alive after repeated taps.
        if (timer != null) {
            try {
                timer?.cancel()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        timer = Timer()
        // Runs on the Timer's background thread, once immediately and then every 1000 ms until
        // cancelled.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                updatePermissionStatus()
                // Compared with lackSize rather than with the previous tick, so any grant or
                // revoke since the last relaunch starts the activity again.
                val currentLackSize = countLackPermissions()
                L.log(className, "lackPermissionSize为${lackSize},currentLackSize为$currentLackSize")
                if (lackSize != currentLackSize) {
                    lackSize = currentLackSize
                    L.log(className, "跳转回原先页面")
                    startActivity(
                        Intent(
                            this@PermissionControllActivity,
                            PermissionControllActivity::class.java
                        )
                    )
                }

                // Closes a still-visible confirmation dialog once background pop is allowed, for
                // example when the user enabled it in settings instead of tapping confirm.
                if (isBackgroundPopAllowed(this@PermissionControllActivity)) {
                    confirmDialog?.let {
                        if (it.isVisible) {
                            it.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    private fun openAutoStartSettings() {
        trackEvent("Authority_Autostart_Click")
        // The result callback rebuilds the list whether or not auto-start was enabled, and only a
        // true result logs the enable event. Cancelling does nothing.
        AutoStartChecker.requestAutoStart(this, object : AutoStartChecker.AutoStartDialogListener {
            override fun onCancel() {

            }

            override fun onResult(result: Boolean) {
                refreshPermissionViews()
                if (result) {
                    trackEvent("Authority_Autostart_Enable")
                }
            }

        })
    }


    override fun onStop() {
        super.onStop()
        // onStop only stops the timer and closes the dialog when the activity is finishing, so
        // polling continues while the user is in system settings. Any exception here is ignored.
        if (isFinishing) {
            try {
                timer?.cancel()
                timer?.purge()
                confirmDialog?.let { if (it.isVisible) it.dismissAllowingStateLoss() }
            } catch (e: Throwable) {
            }

        }
    }

    override fun initListener() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("PermissionManagement_Permission_Show")
        initTitleBar()
        // One dialog instance is kept for the activity's lifetime.
        confirmDialog = PermissionUserConfirmDialog()
        initPay.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        pageHelper.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        pageHelper.setSubPageTitle(R.string.Permissionmanagement_title)
    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        super.onPermissionsGranted(requestCode, grantPermissions)
        trackEvent("PermissionManagement_Permission1_Opened")
    }

    override fun onResume() {
        super.onResume()
        // Clears pending floating-window prompts before the list is rebuilt with current grant
        // states.
        FloatWindow.cancelDelayedPermissionShow(this)
        FloatWindow.dismissPermissionBackPopAndCallback(this)
        FloatWindow.dismissOtherAutoStartPermission(this)
        refreshPermissionViews()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent delivered to this existing instance, such as a relaunch from the timer,
        // rebuilds the list so it reflects the changed count.
        refreshPermissionViews()
    }

    override fun finish() {
        // Stops polling before the activity closes, so the timer thread does not start this
        // activity again afterwards.
        if (timer != null) {
            timer?.cancel()
        }
        timer = null
        super.finish()
    }

    override fun onDestroy() {
        // Cancels the timer again in case the activity is destroyed without going through finish.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    override fun initOthers() {
    }
}
