/*
 * Runs a scan for risky apps and shows the outcome on one screen. scan_view runs the scan and
 * reports back through onScanFinished. An empty result goes straight to the completion path,
 * showOverPage. Otherwise the screen builds a list with a header and a native ad row and slides it
 * in over the scan view. The status field moves from statusNone to statusScanning when the result
 * list is set up, and to statusDone in showOverPage. It is saved with the instance state, so a
 * restored finished screen jumps straight to completion; ignore clicks, uninstalls and package
 * removal events shrink the list until it empties.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.transition.Fade
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepsafe.SafeApplication
import com.cylerix.android.keepsafe.adapter.SecurityAdapter
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.entity.MultiItemEntity

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_security.*

import lib.app.main.feature.cache.AppCacheDataWrapper
import lib.app.main.feature.event.PackageRemovedEvent
import app.push.PushTipNotifier
import app.ads.interstitial.AbTestManager
import app.ads.interstitial.AppStartupHelper
import app.ads.interstitial.AppendAdHelper
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.PlacementIds
import app.ads.interstitial.ResultNavigator
import app.ads.interstitial.RiskAppList
import app.ads.interstitial.ThemeHelper
import app.safety.transition.ScaleTransition
import lib.base.core.app.ActivityStack
import com.pelrivik.android.base.RxBus
import app.storage.KeyValueStore
import app.toolkit.display.DimenUtil

class SecurityActivity : BaseActivity(), SecurityScanView.ScanCallback {

    var virusCountView: TextView? = null

    /**
     * statusScanning is only set in setupRecyclerView, once results are shown; statusDone is only
     * set in showOverPage.
     */
    var statusNone = 0
    val statusScanning = 1
    val statusDone = 2
    var status = statusNone

    var isFromNewUser = false
    var adapter = SecurityAdapter(this)
    var handler = Handler(Looper.getMainLooper())
    /**
     * Read once when the activity is built and appended to several tracked event names.
     */
    var scanTitle: String? = AppCacheDataWrapper.scanSource


    override fun getLayoutId(): Int {
        return R.layout.activity_security
    }

    override fun parseIntentExtras() {
    }

    /**
     * A restored statusDone calls showOverPage, which finishes the activity, and skips all setup;
     * initData and initListeners also return early on that state.
     */
    override fun onInit(bundle: Bundle?) {
        if (bundle != null) {
            status = bundle.getInt("security_status", statusNone)
            if (status == statusDone) {
                showOverPage(ADFrom.Virus_Process_Insert)
                return
            }
        }
        // Ad counting is reset only on a fresh scan, not when restoring a screen that already
        // showed results.
        if (status == statusNone) AppendAdHelper.resetAdCount()
        AppCacheDataWrapper.shouldUpdateScanTime = true
        InterstitialAds.onAdStatusChanged(PlacementIds.getInterstitialPosition())
        InterstitialAds.onAdStatusChanged(100710071)
        KeyValueStore.getInstance().putBooleanMmkv("is_first_to_security", false)
        trackEvent("Safety_Scanning_Show")
        trackEvent("Safety_Scanning_Show" + scanTitle)
        titleBar.visibility = View.GONE
        // The new-user flow hides the back arrow and indents the title by 18dp instead;
        // onBackPressed also blocks back while that flow is still scanning.
        isFromNewUser = intent?.getBooleanExtra("extra_key_is_from_new_user", false) ?: false
        if (isFromNewUser) {
            tv_back.visibility = View.GONE
            tv_toolbar_title.setPadding(DimenUtil.dp2px(18f), 0, 0, 0)
        } else {
            tv_back.visibility = View.VISIBLE
            tv_toolbar_title.setPadding(0, 0, 0, 0)
        }
        window.setBackgroundDrawable(ColorDrawable(ThemeHelper.getBackgroundColor()))
        tv_back.setOnClickListener {
            onBackPressed()
        }
        if (AbTestManager.isVirusScanTitleEnabled()) {
            tv_toolbar_title.setText(R.string.safety_txt_Virusscan)
        } else {
            tv_toolbar_title.setText(R.string.Noticebar_Safety_Detection)
        }
        setupTransition()
    }

    /**
     * Passes this activity as the ScanCallback, so the scan's results arrive in onScanFinished.
     */
    override fun initData() {
        if (status == statusDone) {
            return
        }
        scan_view?.startScan(isFromNewUser, lifecycle, this)
    }

    override fun initListeners() {
        if (status == statusDone) {
            return
        }
        if (SafeApplication.isNewInstall()) {
            trackEvent("Homepage_newuser_safety_Scan")
        }
        // Drop a removed package from the cached and the shown risk lists
        RxBus.getDefault()
            .toObservable(PackageRemovedEvent::class.java)
            .compose(bindLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Only events with isAdded false touch the lists, but updateEmptyState runs for
                // every event once the result list is shown.
                if (!it.isAdded) {
                    AppCacheDataWrapper.appVirusList?.let { list ->
                        list.removeAll { item -> TextUtils.equals(item.packageName, it.packageName) }
                    }
                    // Walks the rows until the first app row with the removed package and removes
                    // only that one. For example, with 3 rows size is 2, and the do-while checks i
                    // = 0, 1, 2 before i++ < size ends it.
                    var i = 0
                    val size = adapter.data.size - 1
                    if (i <= size) {
                        do {
                            val item = adapter.data[i]
                            if (item is SecurityAdapter.SecurityApp && TextUtils.equals(item.appInfo?.packageName, it.packageName)) {
                                adapter.remove(i)
                                break
                            }
                        } while (i++ < size)
                    }
                }
                // If there is no dangerous app left, show the completion page directly
                if (status == statusScanning) updateEmptyState()
            }

        // Only app rows react. Ignore drops the row at once, but uninstall only opens the system
        // dialog, and the row goes away through the PackageRemovedEvent subscription.
        adapter.setOnItemChildClickListener { _, view, position ->
            val currentItem = adapter.data[position]
            if (currentItem is SecurityAdapter.SecurityApp) {
                when (view.id) {
                    R.id.tv_ignore -> removeRiskAppAt(position, currentItem)
                    R.id.tv_uninstall -> uninstallApp(currentItem)
                }
            }
        }
    }

    /**
     * Called after every removal, so the last removed risk app leads to the completion page and
     * finishes this screen.
     */
    fun updateEmptyState() {
        if (getRiskApps().isEmpty()) {
            showOverPage(ADFrom.Virus_Process_Insert)
        } else {
            updateCountText()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only app rows count; the native ad row and the header are not SecurityApp, so they
     * never keep the list from being treated as empty.
     */
    fun getRiskApps(): List<SecurityAdapter.SecurityApp> {
        val riskApps = mutableListOf<SecurityAdapter.SecurityApp>()
        adapter.data.forEach {
            if (it is SecurityAdapter.SecurityApp) {
                riskApps.add(it)
            }
        }
        return riskApps
    }

    /**
     * Runs on API 21 and above only. It sets scan_view's layout transition and gives the window an
     * enter transition that scales scan_view while fading.
     */
    fun setupTransition() {
        if (Build.VERSION.SDK_INT >= 21) {
            ThemeHelper.setLayoutTransition(findViewById<View>(R.id.scan_view), false)
            val slide = ScaleTransition()
            slide.addTarget(R.id.scan_view)
            val transitionSet = TransitionSet()
            transitionSet.addTransition(slide)
            transitionSet.addTransition(Fade())
            window.enterTransition = transitionSet
        }
    }

    /**
     * virusCountView stays null until onScanFinished inflates the header, so before then this does
     * nothing.
     */
    fun updateCountText() {
        virusCountView?.text = getRiskApps().size.toString()
    }

    /**
     * status is set first, so package events from here on refresh the list. After 400 ms the list
     * slides up from one screen height to 0 while scan_view is hidden.
     */
    fun setupRecyclerView() {
        status = statusScanning
        recyclerview.postDelayed({
            ObjectAnimator.ofFloat(recyclerview, View.TRANSLATION_Y, DimenUtil.getScreenHeight().toFloat(), 0F).start()
            if (scan_view != null && scan_view.parent is ViewGroup) {
                scan_view?.visibility = View.GONE
            }
            recyclerview?.visibility = View.VISIBLE
        }, 400)
        if (SafeApplication.isNewInstall()) {
            trackEvent("Homepage_newuser_safety_mainpage")
        }
        trackEvent("Safety_ScanningResult$scanTitle")
        recyclerview.layoutManager = LinearLayoutManager(this)
        recyclerview.adapter = adapter
        updateCountText()
    }

    /**
     * When any Security row has type 10003, the current time is stored under
     * BACKGROUND_ignore_time. The cached risk list is then cleared and dropped, and the scan
     * engine is released before super.onDestroy.
     */
    override fun onDestroy() {
        val virusData = mutableListOf<MultiItemEntity>()
        for (multiItemEntity in adapter.data) {
            val isVirus = multiItemEntity is Security
            if (isVirus) {
                virusData.add(multiItemEntity)
            }
            if (isVirus && (multiItemEntity as Security).type == 10003) {
                KeyValueStore.getInstance().putLong("BACKGROUND_ignore_time", System.currentTimeMillis())
            }
        }
        recordScanTime()
        AppCacheDataWrapper.appVirusList?.clear()
        AppCacheDataWrapper.appVirusList = null
        scan_view?.releaseEngine()
        super.onDestroy()
        try {
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
        }
    }

    /**
     * While not done, this dismisses or cancels pending FloatWindow permission prompts each time
     * the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        if (status == statusDone) {
            return
        }
        FloatWindow.cancelDelayedPermissionShow(this)
        FloatWindow.dismissPermissionBackPopAndCallback(this)
        FloatWindow.dismissOtherAutoStartPermission(this)
    }


    override fun finish() {
        // Opens MainActivity when no instance of it is in the ActivityStack, so closing this
        // screen still leaves it to return to; after the completion page showOverPage does this.
        if (status != statusDone && !ActivityStack.getInstance().hasActivity(MainActivity::class.java.name)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Stops the scan on every close path, including back presses during scanning.
        scan_view?.stopScan()
        super.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onInit to decide whether to resume or jump to completion.
        outState.putInt("security_status", status)
        super.onSaveInstanceState(outState)
    }

    /**
     * The package is removed from RiskAppList as well as from the list, and the list is then
     * re-checked, which may finish the screen.
     */
    fun removeRiskAppAt(i: Int, currentItem: SecurityAdapter.SecurityApp) {
        val pkg = currentItem.appInfo?.packageName ?: ""
        RiskAppList.removeRiskApp(pkg)
        adapter.remove(i)
        updateEmptyState()
    }

    fun uninstallApp(currentItem: SecurityAdapter.SecurityApp) {
        val pkg = currentItem.appInfo?.packageName
        // Starts the system uninstall screen for that package in a new task; nothing here waits
        // for its result.
        val uninstall = Intent("android.intent.action.DELETE")
        uninstall.data = Uri.parse("package:$pkg")
        uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(uninstall)
    }

    /**
     * Writes only when success is true, which showOverPage passes. That zeroes security_count,
     * which onScanFinished had set to the number of risk apps, and stamps the scan time.
     */
    fun recordScanTime(success: Boolean = false) {
        if (success) {
            KeyValueStore.getInstance().putIntMmkv("security_count", 0)
            KeyValueStore.getInstance().putLong("last_scan_security_time", System.currentTimeMillis())
        }
    }

    override fun onBackPressed() {
        // New users cannot leave while the scan is still running; once results show or the scan is
        // done, back works.
        if (isFromNewUser && status == statusNone) {
            return
        }
        super.onBackPressed()
    }

    fun showInterstitialAd(adFrom: ADFrom) {
        AppendAdHelper.showAdIfAllowed(this, adFrom)
    }

    override fun onScanFinished(riskApps: List<SecurityAdapter.SecurityApp>) {
        // The scan can report after the user left; this skips navigation and ads for a closing
        // screen.
        if (isFinishing) {
            return
        }

        AppStartupHelper.notifyStartActivity()
        KeyValueStore.getInstance().putLong("last_scan_security_use_time", System.currentTimeMillis())
        trackEvent("Safety_Mainpage_Show")
        // The ad placement depends on whether the screen was opened from the new-user flow.
        val adFrom = if (isFromNewUser) ADFrom.Tutorial_Virus_Result_Insert else ADFrom.Virus_List_Insert
        if (riskApps.isEmpty()) {
            showOverPage(adFrom)
            return
        }
        showInterstitialAd(adFrom)
        val list = mutableListOf<MultiItemEntity>().apply {
            addAll(riskApps)
        }
        // 加入广告的 ITEM
        list.add(1, SecurityAdapter.NativeAdEntity())
        KeyValueStore.getInstance().putIntMmkv("security_count", riskApps.size)

        adapter.setNewData(list)
        bg.setBackgroundResource(R.color.bg_new)
        ll_tool_bar.setBackgroundResource(R.color.t7_new)
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_security_no_header, null)
        // The header must exist before setupRecyclerView, whose updateCountText writes the risk
        // app count into it.
        virusCountView = headerView.findViewById(R.id.tv_virus_count)
        val header = headerView.findViewById<FrameLayout>(R.id.fl_header)
        adapter.addHeaderView(headerView)
        adapter.expandAll()
        adapter.notifyDataSetChanged()
        setupRecyclerView()
        AppCacheDataWrapper.batteryNotificationType = "Safety"
        AppCacheDataWrapper.storageNotificationType = "Safety"
        PushTipNotifier.notifyVirusScanDone()
    }

    /**
     * Ends the scan flow: it marks the state done, stops the scan, records success, logs events,
     * opens MainActivity if none is in the stack, opens the result page, shows an ad and finishes.
     * Setting statusDone first stops finish() from starting MainActivity a second time.
     */
    fun showOverPage(adFrom: ADFrom) {
        status = statusDone
        scan_view?.stopScan()

        recordScanTime(true)
        if (SafeApplication.isNewInstall()) {
            trackEvent("Homepage_newuser_safety_overpage")
        }
        trackEvent("Safety_Overpage_Show")
        trackEvent("Safety_ScanningResult_Good$scanTitle")
        if (!TextUtils.isEmpty(scanTitle)) {
            trackEvent("Safety_Overpage_Show$scanTitle")
        }
        if (!ActivityStack.getInstance().hasActivity(MainActivity::class.java.name)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        ResultNavigator.openResultPage(this)
        showInterstitialAd(adFrom)
        finish()
    }

    companion object {
    }
}
