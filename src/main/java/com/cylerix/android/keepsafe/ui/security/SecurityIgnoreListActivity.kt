/*
 * Shows the security items the user chose to ignore and lets each one be restored or acted on. The
 * list is rebuilt from SafeCheckIgnoreData on every onResume, when the Wi-Fi screen returns with
 * request code 1000, and when the ignore-time dialog reports true. Each rebuild clears
 * securityList and refills it in place, so the lazily created adapter, which was given that same
 * list, sees the new rows. Item taps are routed by Security.type to other screens, to system
 * settings or to in-place removal. A lifecycle-bound PackageRemovedEvent subscription drops
 * uninstalled apps from the cached virus list and refreshes the adapter.
 */
package com.cylerix.android.keepsafe.ui.security

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsActivity
import com.cylerix.android.keepsafe.ui.wifi.WifiSafeguardActivity
import com.cylerix.android.keepsafe.util.SafeBackgroundUtils
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_security_ingore_list.*
import com.pelrivik.android.base.EventBus
import app.ads.interstitial.isBackgroundPopAllowed
import app.storage.BrowserUtils
import app.storage.KeyValueStore
import lib.permission.runtime.core.PermissionManager
import lib.permission.runtime.core.callback.PermissionCallback
import lib.permission.runtime.core.model.PermissionResult
import com.cylerix.android.keepsafe.adapter.SecurityIgnoreAdapter as SecurityAdapter
import lib.app.main.feature.cache.AppCacheDataWrapper
import lib.app.main.feature.event.PackageRemovedEvent
import app.ads.interstitial.AutoStartChecker
import app.ads.interstitial.SchedulerProvider
import com.cylerix.android.keepsafe.data.SafeCheckIgnoreData

/**
 * 安全卫士 - 忽略列表
 */
class SecurityIgnoreListActivity : BaseActivity() {
    /**
     * Handed to the adapter when it is first built; loadSecurityList clears and refills this same
     * instance rather than assigning a new list.
     */
    var securityList = ArrayList<Security>()
    /**
     * First touched in initView when the click listener is set; loadSecurityList attaches it to
     * the RecyclerView on each load.
     */
    val adapterLazy by lazy { SecurityAdapter(this, securityList) }

    override fun initData() {

    }

    override fun initListeners() {
        // bindToLifecycle ends the subscription with the activity, and the empty second consumer
        // handles stream errors so they do not reach RxJava's default error handler.
        EventBus.getDefault()
            .toObservable(PackageRemovedEvent::class.java)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                runOnUiThread {
                    // Entries are removed only when the event says the package is no longer
                    // installed, matching on package name; if appVirusList is null nothing is
                    // removed, and the adapter is refreshed in every case.
                    if (!it.isInstalled) {
                        AppCacheDataWrapper.appVirusList?.removeAll { app ->
                            TextUtils.equals(
                                app.packageName,
                                it.packageName
                            )
                        }
                    }
                    adapterLazy.notifyDataSetChanged()
                }
            }, Consumer {
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()
        pageHelper.setSubPageTitle(R.string.safety_txt_ignore)
        emptyRecyclerView.layoutManager = LinearLayoutManager(this)
        emptyRecyclerView.setEmptyView(empty)
        // Routing by Security.type: 8, 10 and 10001 open list screens, 9 opens accessibility
        // settings, 11 opens a browser and drops the item, -1 asks about the ignore time, 2
        // restores Wi-Fi protection, 1 opens developer settings and 10003 guides the
        // background-popup permission; a null item matches no branch.
        adapterLazy.setOnTwoClickListener(object : SecurityAdapter.OnSecurityItemClickListener {
            override fun onItemClick(security: Security?) {
                // Types 0, 3 and 4 have no action here
                when (security?.type) {
                    8 -> {
                        startActivity(Intent(this@SecurityIgnoreListActivity, DangerousPermissionsActivity::class.java))
                    }
                    10 -> {
                        startActivity(Intent(this@SecurityIgnoreListActivity, SecurityRiskListActivity::class.java))
                    }
                    10001 -> {
                        startActivity(Intent(this@SecurityIgnoreListActivity, SecurityVirusListActivity::class.java))
                    }
                    9 -> {
                        startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                    }
                    11 -> {
                        BrowserUtils.openBrowser(this@SecurityIgnoreListActivity)
                        adapterLazy.notifyDataSetChanged()
                        securityList.remove(security!!)
                    }
                    -1 -> {
                        showIgnoreTimeDialog()
                    }
                    2 -> {
                        trackEvent("Safety_Protect_Restore_Click")
                        scanWifi()
                    }
                    1 -> {
                        trackEvent("Safety_USB_Restore_Click")
                        PermissionsHelper.openDevelopmentSettings(this@SecurityIgnoreListActivity)
                    }
                    10003 -> {
                        FloatWindow.status = "PermissionManagement_Permission5_GuideLight_Click"
                        SafeBackgroundUtils.showFloatWindowDelayed(this@SecurityIgnoreListActivity)
                        SafeBackgroundUtils.showPermissionConfirm(this@SecurityIgnoreListActivity)
                        // The float window and confirmation guide are shown first; the item is
                        // removed and open_background_pop_permission stored as true only if
                        // isBackgroundPopAllowed already reports true at this point.
                        if (isBackgroundPopAllowed(this@SecurityIgnoreListActivity)) {
                            KeyValueStore.getInstance().putBooleanMmkv("open_background_pop_permission", true)
                            securityList.remove(security!!)
                            adapterLazy.notifyDataSetChanged()
                        }
                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_security_ingore_list
    }

    /**
     * Only coarse location is checked; scanWifi relies on this before it opens the Wi-Fi screen.
     */
    fun hasLocationPermission(): Boolean {
        return PermissionsHelper.hasPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    /**
     * With permission, opens the Wi-Fi screen with request code 1000 so onActivityResult reloads
     * the list on return. Without it, requests the permission; on grant the callback calls
     * scanWifi again, which then takes the first branch, and a denial does nothing.
     */
    private fun scanWifi() {
        if (hasLocationPermission()) {
            startActivityForResult(Intent(this, WifiSafeguardActivity::class.java), 1000)
            return
        }
        requestLocationPermission(createPermissionCallback())
    }

    fun requestLocationPermission(callback: PermissionCallback) {
        PermissionManager.getInstance().request(Manifest.permission.ACCESS_COARSE_LOCATION, callback)
    }

    /** Opens the Wi-Fi screen once location is granted. */
    private fun createPermissionCallback() = object : PermissionCallback() {
        override fun onGranted(result: PermissionResult) = scanWifi()

        override fun onDenied(result: PermissionResult) {}
    }

    /**
     * load security list
     */
    private fun loadSecurityList() {
        // getIgnoredItems runs inside create on the subscribing thread, because no subscribeOn is
        // applied; results arrive on SchedulerProvider.ui(). The adapter is attached here, so the
        // RecyclerView has no adapter until the first load emits.
        Observable.create<List<Security>> {
            val list = SafeCheckIgnoreData.getIgnoredItems(this)
            it.onNext(list)
            it.onComplete()
        }.compose(bindToLifecycle()).observeOn(SchedulerProvider.ui()).subscribe {
            securityList.clear()
            securityList.addAll(it)
            emptyRecyclerView.adapter = adapterLazy
            adapterLazy.notifyDataSetChanged()
        }
    }

    /**
     * A false result stores the current time in milliseconds under time_ignore_time; true resets
     * it to 0 and reloads the list; cancelling stores nothing.
     */
    private fun showIgnoreTimeDialog() {
        AutoStartChecker.show(this, object : AutoStartChecker.AutoStartDialogListener {
            override fun onResult(boolean: Boolean) {
                if (!boolean) {
                    KeyValueStore.getInstance().putLong("time_ignore_time", System.currentTimeMillis())
                } else {
                    KeyValueStore.getInstance().putLong("time_ignore_time", 0L)
                    loadSecurityList()
                }
            }

            override fun onCancel() {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1000, the Wi-Fi screen started by scanWifi, triggers a reload,
        // whatever the result code.
        when (requestCode) {
            1000 -> {
                loadSecurityList()
            }
        }
    }

    /**
     * Reloading here makes the list match the stored ignore data each time the activity returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()
        loadSecurityList()
    }

    override fun onRelease() {

    }
}
