/*
 * Shows a safety score built from three checks: notification listener access together with its
 * stored switch, auto-start permission, and a stored download flag. updateSafeLevel recomputes the
 * score and picks a background, face image and label by score band. It then lists the three
 * results with unchecked ones first. It runs on every onResume and after the auto-start dialog, so
 * returning from a settings screen refreshes the view. Item taps arrive as SafeLevelEntity events
 * on the EventBus and are routed by type to a settings screen or an action. Two flags carry state:
 * notificationBlocked until the next update, and waitingForPermission until the next resume.
 */
package com.cylerix.android.keepsafe.ui.simple

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.adapter.SafeLevelAdapter
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.wallpaper.floatwallpaper.FloatWallpaper
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_safe_level.*
import app.ads.interstitial.AutoStartChecker
import com.cylerix.android.keepsafe.data.SafeLevelData as SafeLevelEntity
import app.scan.monitor.DownloadMonitor
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore

class SafeLevelActivity : BaseActivity() {
    var score = 0f
    var items: ArrayList<SafeLevelEntity> = arrayListOf()
    /**
     * Reset to 0 and recounted in each updateSafeLevel, so this starting value is never used as
     * the divisor.
     */
    var totalCount = 20f
    /**
     * Set when the notification item is tapped; the next updateSafeLevel logs the enable event if
     * the check passes, then clears it.
     */
    private var notificationBlocked = false
    val adapter = SafeLevelAdapter()
    /**
     * Set after asking for storage permission so that onResume applies the wallpaper once the
     * activity comes back.
     */
    private var waitingForPermission = false

    override fun getLayoutId(): Int {
        return R.layout.activity_safe_level
    }

    override fun initView() {
    }

    override fun initPresenter() {
    }


    @SuppressLint("CheckResult")
    override fun initListener() {
        // Each posted SafeLevelEntity is handled as a tap, and bindToLifecycle ties the
        // subscription to this activity's lifecycle.
        EventBus.getDefault()
            .toObservable(SafeLevelEntity::class.java).compose(bindToLifecycle())
            .subscribe(Consumer { t: SafeLevelEntity -> onItemClick(t) })
        toolbar_back.setOnClickListener { v: View -> onBackClick(v) }

    }

    private fun onItemClick(item: SafeLevelEntity) {
        if (item.type == 0) {
            trackEvent("Safelevel_NotificationBlock_Click")
            setNotificationBlocked(true)
            openNotificationSettings()
        } else if (item.type == 2) {
            trackEvent("Safelevel_AutoStart_Click")
            setAutoStartState(true)
            openAutoStartSettings()
        }
        else if (item.type == 3) {
            // Clearing the flag makes the download check pass on the next update; monitoring is
            // restarted by stopping and then starting it before the view is refreshed.
            KeyValueStore.getInstance().putBooleanMmkv("FILE_DOWNLOAD_NO_LONGER_REMAIN",false)
            DownloadMonitor.stopMonitoring()
            DownloadMonitor.startMonitoring()
            updateSafeLevel()
        }
        else if (item.type == 4) {
            // On Android 11 (API R) and newer the storage check is skipped and the wallpaper is
            // applied straight away.
            if (hasStoragePermission() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                FloatWallpaper.setPendingMode(2)
                FloatWallpaper.applyWallpaper(this)
            } else {
                requestStoragePermission(null, 996)
                // onResume picks up this flag and applies the wallpaper the next time the activity
                // resumes.
                waitingForPermission = true
            }
        }
    }

    fun hasStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(
            this,
            arrayOf(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
        )
    }

    fun openNotificationSettings() {
        // Uses the same test as the notification check in updateSafeLevel, so when that check
        // already passes no settings screen is opened.
        if (PermissionsHelper.hasPermission(
                AppContextHolder.getInstance().getContext(),
                "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
            ) && KeyValueStore.getInstance().getBoolean(
                "notification_clean_switch_on", false
            )
        ) {
            return
        }
        AutoStartChecker.openNotificationAccessSettings(this, 0)
    }

    fun openAutoStartSettings() {
        // Both the result and the dismissal recompute the score, so the list reflects whatever the
        // user chose.
        AutoStartChecker.checkAutoStart(this, object : AutoStartChecker.AutoStartDialogListener {
            override fun onResult(granted: Boolean) {
                if (granted) trackEvent("Safelevel_AutoStart_Enable")
                updateSafeLevel()
            }

            override fun onDismiss() {
                updateSafeLevel()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleBarView?.setSubPageTitle(R.string.safelevel_txt_title)
        // The title is set but the title bar is hidden; back navigation goes through the layout's
        // own toolbar_back.
        titleBarView?.visibility = View.GONE
        trackEvent("Sum_SafetyLevel_Use")
    }

    fun setNotificationBlocked(notificationBlocked: Boolean) {
        this.notificationBlocked = notificationBlocked
    }


    fun setAutoStartState(autoStartState: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
        System.out.println("222222222222")
    }

    override fun onResume() {
        super.onResume()
        updateSafeLevel()
        if (waitingForPermission) {
            waitingForPermission = false
            FloatWallpaper.setPendingMode(2)
            FloatWallpaper.applyWallpaper(this)
        }
    }

    @SuppressLint("ResourceType")
    fun updateSafeLevel() {
        items.clear()
        val notification = SafeLevelEntity(0, true, 0)
        val autoStart = SafeLevelEntity(2, true, 0)
        val fileDownload = SafeLevelEntity(3, true, 0)
        score = 0f
        // Each check adds 1 to totalCount and, when it passes, 1 to score, so both end between 0
        // and 3 before conversion.
        totalCount = 0f
        if (PermissionsHelper.hasPermission(
                AppContextHolder.getInstance().getContext(),
                "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
            ) &&
            KeyValueStore.getInstance().getBoolean("notification_clean_switch_on", false)
        ) {
            score += 1f
            if (notificationBlocked) {
                trackEvent("Safelevel_NotificationBlock_Enable")
            }
            notification.isChecked = true
        } else {
            notification.isChecked = false
        }
        totalCount += 1f
        val autoStartState =
            KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false)
        // When AutoStartChecker reports that auto-start is not required, the check counts as
        // passed whatever the stored value is.
        if (AutoStartChecker.isAutoStartRequired()) {
            if (autoStartState) {
                score += 1f
                autoStart.isChecked = true
            } else {
                autoStart.isChecked = false
            }
        } else {
            score += 1f
            autoStart.isChecked = true
        }
        totalCount += 1f
        val downloadOff = KeyValueStore.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)
        // The check passes while the stored flag is false, including when it was never written.
        if (!downloadOff) {
            score += 1f
            fileDownload.isChecked = true
        } else {
            fileDownload.isChecked = false
        }
        totalCount += 1f
        // Converts to a percentage: 2 of 3 passing gives 200 / 3 ≈ 66.7, which falls in the middle
        // band.
        score = ((score * 100) / totalCount)
        var safeLevellString: String = getString(R.string.safelevel_txt_low)
        @DrawableRes var bgDrawable: Int = R.drawable.home_gradient_red
        @DrawableRes var faceDrawable: Int = R.drawable.security_level_ima_03
        // With three checks the only possible scores are 0, 33.3, 66.7 and 100, giving low,
        // middle, middle and high; the initial values above match the low band.
        when {
            0f <= score && score <= 25f -> {
                bgDrawable = R.drawable.home_gradient_red
                faceDrawable = R.drawable.security_level_ima_03
                safeLevellString = getString(R.string.safelevel_txt_low)
            }
            26f <= score && score <= 75f -> {
                safeLevellString = getString(R.string.safelevel_txt_middle)
                bgDrawable = R.drawable.home_gradient_orange
                faceDrawable = R.drawable.security_level_ima_02
            }
            76f <= score && score <= 100f -> {
                safeLevellString = getString(R.string.safelevel_txt_high)
                bgDrawable = R.drawable.gradient_blue_home
                faceDrawable = R.drawable.security_level_ima_01
            }
        }
        constraintLayout.setBackgroundResource(bgDrawable)
        img_level.text = safeLevellString
        progress.setImageResource(faceDrawable)
        // Cleared here so the enable event is logged only on the update right after a notification
        // tap.
        notificationBlocked = false
        items.add(notification)
        items.add(autoStart)
        items.add(fileDownload)

        if (this.items.size > 1) {
            // Unchecked items move to the top; the sort is stable, so items with equal state keep
            // the order notification, auto-start, download.
            items.sortWith(ItemComparator())
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        adapter.setNewData(items)
    }

    private fun onBackClick(view: View?) {
        finish()
    }

    fun requestStoragePermission(callback: Any?, requestCode: Int) {
        PermissionsHelper.requestPermissions(
            this, this, requestCode, callback,
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    }
}
