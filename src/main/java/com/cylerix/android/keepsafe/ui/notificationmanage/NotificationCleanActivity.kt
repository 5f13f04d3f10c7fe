/*
 * Runs the notification cleanup settings screen, which has a master switch in a list header and a
 * per-app toggle list. initData scans installed apps off the main thread and splits them by their
 * stored notified flag into notifiedApps and unnotifiedApps. Back on the main thread, it drops
 * listed social apps and hands both lists to the adapter. The master switch state lives in
 * KeyValueStore under notification_clean_switch_on and drives the adapter's dark overlay. Per-app
 * changes are written through the DAO helper and announced with RefreshEvent. initView must run
 * before initListener and the scan callback, since both use the lateinit adapter.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsecure.R.id.recycler_view
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.NotificationCleanApp
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import app.analytics.EventTracker
import app.config.AppCache2
import lib.app.core.main.events.NotificationCleanEvent
import lib.app.core.main.events.NotificationDeleteEvent
import com.cylerix.android.keepsafe.command.RefreshEvent
import common.app.android.main.ui.dialog.CloseTipDialog
import com.pelrivik.android.base.EventBus
import com.cylerix.android.keepsafe.util.ToastUtils
import app.storage.KeyValueStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationCleanActivity : BaseActivity() {
    var notificationSwitch: CheckBox? = null

    val notifiedApps: MutableList<AppInfo> = ArrayList()
    val unnotifiedApps: MutableList<AppInfo> = ArrayList()

    lateinit var mNotificationAppAdapter: NotificationAppAdapter

    var daoHelper: NotificationCleanAppDaoHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_notification_clean
    }

    /**
     * Turning the switch off goes through a confirm dialog, whose callback calls onMainSwitchOff;
     * turning it on takes effect at once.
     */
    private fun onHeaderClick(view: View) {
        if (notificationSwitch?.isChecked == true) {
            showCloseTipDialog()
        } else {
            trackEvent("Notificationbarcleanup_cleanup_Opened")
            trackEvent("Notification_SettingPage_SwitchMain_On")
            setNotificationEnabled(true)
        }
    }

    override fun initData() {
        daoHelper = NotificationCleanAppDaoHelper(applicationContext)
        // The scan inside map runs on an io thread because of subscribeOn. onScanFinished then
        // runs on the main thread, where the adapter may be touched.
        Observable.just(1)
            .map { scanAppsTask(it) }
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onScanFinished(it) }, { logScanError(it) })
    }

    override fun initListener() {
        // Only app rows (itemType 0) react, and the current isNotified value is passed so
        // toggleAppNotification knows which section the app leaves.
        mNotificationAppAdapter.setOnItemClickListener { adapter, view, position ->
            val app = mNotificationAppAdapter.getItem(position) ?: return@setOnItemClickListener
            if (app.itemType == 0) {
                if (app.isNotified) {
                    trackEvent("Notification_SettingPage_SwitchApp_Off")
                } else {
                    trackEvent("Notification_SettingPage_SwitchApp_On")
                }
                toggleAppNotification(
                    app,
                    app.isNotified,
                    position
                )
            }
        }
    }

    /**
     * Fills notifiedApps and unnotifiedApps on a background thread, and returns false without
     * touching them when no installed apps are known. An app's isNotified comes from its stored
     * DAO record when that record has a non-null flag; otherwise the app keeps its own default.
     */
    fun loadNotificationApps(): Boolean {
        val installedApps = AppInstallReceiver.getAllApps()
        if (installedApps.isNullOrEmpty()) return false
        if (KeyValueStore.getInstance()
                .getBoolean("first_open_notification_clean", true)
        ) {
            KeyValueStore.getInstance()
                .putBooleanMmkv("first_open_notification_clean", false)
        }
        val cleanApps = daoHelper?.loadAll()
        val cleanMap = HashMap<String, NotificationCleanApp>()
        if (!cleanApps.isNullOrEmpty()) {
            // The map is keyed by package name, so if the DAO returns two records for one package,
            // the later one wins.
            cleanApps.forEach { cleanMap[it.packageName] = it }
        }
        // The messaging app found among launcher activities is placed first in its list, ahead of
        // the installed apps.
        findMessagingApp()?.also { other ->
            cleanMap[other.packageName]?.also {
                it.isNotified?.also { other.isNotified = it }
            }
            if (other.isNotified) notifiedApps.add(other)
            else unnotifiedApps.add(other)
        }
        for (app in installedApps) {
            cleanMap[app.packageName]?.also { it.isNotified?.also { app.isNotified = it } }
            if (app.isNotified) notifiedApps.add(app)
            else unnotifiedApps.add(app)
        }
        return true
    }

    fun filterAndRefresh() {
        val hotApps = AppCache2.HOT_SOCIAL.toHashSet()
        // Walking indices from last to first lets removeAt run without shifting entries not yet
        // visited; for example, removing index 3 of 5 leaves indices 0 to 2 in place.
        for ((i, app) in notifiedApps.withIndex().reversed()) {
            if (hotApps.contains(app.packageName)) {
                notifiedApps.removeAt(i)
            }
        }
        for ((i, app) in unnotifiedApps.withIndex().reversed()) {
            if (hotApps.contains(app.packageName)) {
                unnotifiedApps.removeAt(i)
            }
        }
        // Unnotified apps go in as the adapter's disabled section and notified apps as its enabled
        // section, both passed by reference.
        mNotificationAppAdapter.updateLists(this, unnotifiedApps, notifiedApps)
    }

    /**
     * Counts only app rows with isNotified set, skipping labels and nulls, from the adapter's
     * current data, so it must be called after moveApp has rebuilt that data.
     */
    fun reportInterceptAppCount() {
        var count = 0
        for (app in mNotificationAppAdapter.data) {
            if (app?.itemType != 0) continue
            if (app.isNotified) {
                count++
            }
        }
        EventTracker.track("data_notice_intercept_app_num", count.toString())
    }

    /**
     * Returns the first launcher package whose name contains mms or messaging and whose info and
     * label load. A package that fails is logged and the search goes on to the next one. A failed
     * launcher query yields an empty list, and the result is then null.
     */
    fun findMessagingApp(): AppInfo? {
        val packageManager = packageManager
        val listResolveInfo: List<ResolveInfo> = try {
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(intent, 0)
        } catch (e: Exception) {
            emptyList()
        }
        for (resolveInfo in listResolveInfo) {
            val packageName = resolveInfo?.activityInfo?.packageName ?: continue
            if (packageName.contains("mms") || packageName.contains("messaging")) {
                try {
                    val info = packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES
                    )
                    val label = packageManager.getApplicationLabel(info).toString()
                    @Suppress("UNUSED_VARIABLE") val icon = packageManager.getApplicationIcon(info)
                    return AppInfo(packageName, label)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    companion object {
        /**
         * Runs the same search as findMessagingApp, but takes a PackageManager so it can be used
         * without an activity instance.
         */
        fun getMessagingApp(packageManager: PackageManager): AppInfo? {
            val listResolveInfo: List<ResolveInfo> = try {
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                @Suppress("DEPRECATION")
                packageManager.queryIntentActivities(intent, 0)
            } catch (e: Exception) {
                emptyList()
            }
            for (resolveInfo in listResolveInfo) {
                val packageName = resolveInfo?.activityInfo?.packageName ?: continue
                if (packageName.contains("mms") || packageName.contains("messaging")) {
                    try {
                        val info = packageManager.getApplicationInfo(
                            packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES
                        )
                        val label = packageManager.getApplicationLabel(info).toString()
                        @Suppress("UNUSED_VARIABLE") val icon =
                            packageManager.getApplicationIcon(info)
                        return AppInfo(packageName, label)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return null
        }
    }

    fun showCloseTipDialog() {
        trackEvent("Notificationbarcleanup_cleanup_CloseTipDialoge_Show")
        CloseTipDialog(this) { onMainSwitchOff(it) }.show()
    }

    override fun initView(bundle: Bundle?) {
        trackEvent("Notification_SettingPage_Show")
        KeyValueStore.getInstance()
            .putBooleanMmkv("is_first_to_notification_clean", false)
        initTitleBar()
        titleBarView.setSubPageTitle(R.string.Notificationbarcleanup_name)
        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(recycler_view)?.itemAnimator = null
        mNotificationAppAdapter = NotificationAppAdapter()
        // Inflating with the RecyclerView as parent but attachToRoot false gives the header layout
        // params for that parent without adding it; the adapter then adds it as a header view.
        layoutInflater.inflate(
            R.layout.layout_notification_clean_header,
            findViewById<RecyclerView>(recycler_view),
            false
        ).also {
            notificationSwitch = it.findViewById(R.id.cb_notification)
            it.setOnClickListener(this::onHeaderClick)
            // The switch defaults to on when nothing is stored, and the overlay shows only while
            // the switch is off.
            val isNotificationEnabled = KeyValueStore.getInstance().getBoolean("notification_clean_switch_on", true)
            notificationSwitch?.isChecked = isNotificationEnabled
            mNotificationAppAdapter.setDarkMode(!isNotificationEnabled)
            mNotificationAppAdapter.addHeaderView(it)
        }
        findViewById<RecyclerView>(recycler_view)?.adapter = mNotificationAppAdapter
        EventBus.getDefault().post(RefreshEvent())
    }

    /**
     * Keeps the checkbox, the stored flag and the overlay in step. It posts
     * NotificationDeleteEvent with enabled set when turning on, and NotificationCleanEvent when
     * turning off.
     */
    fun setNotificationEnabled(enabled: Boolean) {
        notificationSwitch?.isChecked = enabled
        KeyValueStore.getInstance().putBooleanMmkv("notification_clean_switch_on", enabled)
        if (enabled) {
            mNotificationAppAdapter.setDarkMode(false)
            EventBus.getDefault().post(NotificationDeleteEvent().also { it.setEnabled(true) })
        } else {
            mNotificationAppAdapter.setDarkMode(true)
            EventBus.getDefault().post(NotificationCleanEvent())
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().post(RefreshEvent())
        super.onDestroy()
    }

    override fun initOthers() {
    }

    override fun onResume() {
        super.onResume()
        // Re-reading the stored flag on each resume picks up changes made while this screen was in
        // the background.
        val isNotificationEnabled = KeyValueStore.getInstance().getBoolean("notification_clean_switch_on", true)
        notificationSwitch?.isChecked = isNotificationEnabled
        mNotificationAppAdapter.setDarkMode(!isNotificationEnabled)
    }

    override fun onStop() {
        // The stored flag is true only when the switch is on and at least one app sits in the
        // enabled section. For example, switch on with two enabled apps stores true, and switch on
        // with none stores false.
        val open = notificationSwitch?.isChecked == false || mNotificationAppAdapter.getEnabledCount() == 0
        KeyValueStore.getInstance().putBooleanMmkv("notification_clean_direct_open_list", !open)
        super.onStop()
    }

    /**
     * Skipped once the activity is finishing. Otherwise it runs even when the scan returned false,
     * in which case the scan added nothing to the lists.
     */
    private fun onScanFinished(isContinue: Boolean?) {
        if (isFinishing) return
        filterAndRefresh()
    }

    private fun logScanError(throwable: Throwable) {
        L.b("ScanningCommand err " + throwable.message)
    }

    private fun scanAppsTask(integer: Int?): Boolean {
        return loadNotificationApps()
    }

    /**
     * The second argument is the app's current isNotified value. True means the app is notified
     * now, so it becomes unnotified, is stored as such and moves from the enabled to the disabled
     * section; false does the reverse. The toast text is picked from that same current value.
     */
    fun toggleAppNotification(
        info: AppInfo,
        fromDisabledToEnabled: Boolean,
        position: Int
    ) {
        val newStatus = !fromDisabledToEnabled
        val message =
            if (fromDisabledToEnabled) getString(R.string.Notificationbar_Cleanup_toast2, info.appName) else getString(
                R.string.Notificationbar_Cleanup_toast,
                info.appName
            )
        ToastUtils.showToast(message)
        // The stored flag, the in-memory flag and the section move must all be updated before
        // reportInterceptAppCount reads the rebuilt adapter data.
        daoHelper?.updateOff(info.packageName, newStatus)
        info.isNotified = newStatus
        mNotificationAppAdapter.moveApp(info, fromDisabledToEnabled)
        reportInterceptAppCount()
        EventBus.getDefault().post(RefreshEvent())
    }

    private fun onMainSwitchOff(view: View?) {
        trackEvent("Notification_SettingPage_SwitchMain_Off")
        setNotificationEnabled(false)
    }
}
