/*
 * Runs a phone-boost screen: it reads the used-memory percentage and animates a gauge up to it,
 * while a background scan collects running installed packages that were not boosted within
 * AccelerateManager's interval; then it slides in a checkable list of those apps. The gauge
 * observable and the scan observable are zipped, so the list appears only when both have finished,
 * and an empty result goes straight to the result page. checkedMap, keyed by package name, is
 * shared by the adapter, the select-all icon and the accelerate button. accelerateInfoMap is
 * stored as JSON so that recently boosted packages are skipped on the next scan. The button either
 * opens the settings pages of checked non-system apps under a floating progress window, when
 * deep-acceleration permissions are granted, or hands the checked list to
 * AccelerateCleaningActivity; a once-per-second timer walks the user through missing permissions
 * by relaunching this activity with a self marker that onNewIntent acts on.
 */
package com.cylerix.android.keepsafe.ui.accelerate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.transition.Fade
import android.transition.TransitionSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.cylerix.android.keepsafe.SafeApplication
import com.cylerix.android.keepsafe.data.net.model.Config
import com.cylerix.android.keepsafe.service.AccelerationService
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.AcceleratePermissionStepDialog
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsafe.util.RemoteType
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_accelerate.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.config.AppCache2
import core.app.safe.main.event.ApkDeleteEvent
import lib.app.main.module.event.CloseEvent
import lib.app.main.module.event.CpuScanStartEvent
import com.cylerix.android.keepsafe.data.AccelerateManager
import app.push.PushTipNotifier
import app.browser.util.NoChangeItemAnimator as AppItemAnimator
import app.ui.dialog.PermissionTipDialog
import app.ads.interstitial.AppendAdHelper
import app.ads.interstitial.FileSizeCalculator
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.L as LogUtils
import app.ads.interstitial.PackageFilter
import app.ads.interstitial.ResultNavigator
import app.ads.interstitial.ThemeHelper
import lib.app.module.feature.util.ad.NativeAdHandle
import app.ads.interstitial.getAllInstalledPackageInfos
import app.ads.interstitial.getDeepAccelerateMissingPermissions
import app.ads.interstitial.getRunningPackages
import app.ads.interstitial.getRunningPackagesByUsageStats
import app.ads.interstitial.isDeepAcceleratePermissionAllowed
import app.ads.interstitial.isSystemApp
import app.ads.interstitial.openPermissionSettings
import app.safety.transition.ScaleTransition
import app.base.AppContextHolder
import com.pelrivik.android.base.RxBus
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.toolkit.display.DimenUtil
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class AccelerateScanAndListActivity : BaseActivity() {
    private val TAG = "AccelerateScanAndListActivity"
    /**
     * Polls the missing permissions while the user is in a settings screen. It is created by
     * startPermissionCheckTimer and cancelled when every permission is granted, when the user
     * confirms the background-pop step, or in onStop while finishing.
     */
    private var timer: Timer? = null
    private var isWaitingForPermission: Boolean = false
    /**
     * Converting milliseconds to milliseconds leaves the value unchanged, so this is a 1000 ms
     * polling period.
     */
    private val TIME_PERIOD = TimeUnit.MILLISECONDS.toMillis(1000)
    /**
     * The scan gauge animator. onBackPressed pauses it while the interrupt dialog is up, and the
     * dialog's cancel button resumes it.
     */
    private var valueAnimator: ValueAnimator? = null
    /**
     * The slide-in animator for the result list; it is kept so onStop can cancel it and drop its
     * listeners when finishing.
     */
    private var objectAnimator: ObjectAnimator? = null
    /**
     * Set by showListPage once the scan view has been removed. After that, leaving uses plain
     * finish() instead of the transition-based exit, whose transition targets vgScan.
     */
    private var isListShown = false

    companion object {
        // Package name -> app info loaded earlier, reused for names and icons
        private val accelerateInfoCache = HashMap<String, AppInfoDataSource>()

        /**
         * Returns the shared companion map itself, not a copy. It lives in the companion, so names
         * and icons loaded by one instance of this activity are reused by later instances in the
         * same process.
         */
        fun getCache(): HashMap<String, AppInfoDataSource> {
            return accelerateInfoCache
        }

        /**
         * Leaves the map untouched if nothing is stored. Otherwise it clears the map and refills
         * it with entries that have a non-empty package name and a timestamp younger than the
         * interval. For example, with an interval of 600000 ms, an entry saved 300000 ms ago is
         * kept and one saved 900000 ms ago is dropped. If parsing fails, the exception is printed
         * and the map stays as far as it had been filled.
         */
        fun restoreAccelerateInfo(appAccelerateInfoMap: MutableMap<String?, AppAccelerateInfo>) {
            val strJson = KeyValueStore.getInstance().getString("current_accelerate_package_name_list", null)
            if (strJson != null) {
                appAccelerateInfoMap.clear()
                try {
                    val list: List<AppAccelerateInfo> = Gson().fromJson(strJson, object : TypeToken<List<AppAccelerateInfo>>() {

                    }.type)
                    for (info in list) {
                        // A null time counts as 0, so the elapsed time equals the current epoch
                        // time; such an entry is dropped unless the interval is longer than that.
                        val isRecent = System.currentTimeMillis() - (info.time ?: 0L) < AccelerateManager.getIntervalMillis()
                        if (!TextUtils.isEmpty(info.packageName) && isRecent) {
                            appAccelerateInfoMap[info.packageName] = info
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * Read through currentAdHandle(), so the ApkDeleteEvent listener reloads ads while it is null.
     * onDestroy destroys it if it is a NativeAdHandle.
     */
    private var adHandle: Any? = null

    /**
     * Destroyed in onStop, but only when the activity is finishing and the handle is a
     * NativeAdHandle.
     */
    private var pendingAdHandle: Any? = null

    /**
     * Created in initView. onBackPressed dereferences it with !!, so initView must have run before
     * the first back press.
     */
    private var interruptDialog: CommonDialog? = null

    private lateinit var appsAdapter: AppsAdapter

    /**
     * Set on the scan thread when deep-acceleration permission is allowed. The accelerate button
     * then cleans in place instead of starting AccelerateCleaningActivity.
     */
    private var isFullScan = false

    /**
     * Counts items that reach onNext during cleaning; divided by the number of checked apps, it
     * gives the progress fraction sent to the floating window.
     */
    private var processedCount = 0

    /**
     * Becomes true once a result list has been filled. A later non-self intent then clears the
     * checks and reruns initView and initData.
     */
    private var needsReinit = false

    /**
     * Maps package name to checked state. The adapter, sort, button and kill list read it with !!,
     * so every package in appList needs an entry; fillAppList puts true for each one.
     */
    private val checkedMap = HashMap<String, Boolean>()

    /**
     * The same list instance is handed to AppsAdapter in initView, so the adapter shows whatever
     * fillAppList appends here.
     */
    private val appList = ArrayList<AppInfoDataSource>()

    /**
     * Created on the thread that constructs the activity; startCleanProcess uses it for the
     * delayed result navigation and the report dismissal.
     */
    private val handler = Handler()

    /**
     * Filled on an io thread by the scan observable and emitted as the scan result itself.
     * initData clears it before a new scan.
     */
    private val scannedApps = ArrayList<AppInfoDataSource>()

    /**
     * A 1-based counter shown as "n/total" in the floating window; it advances once per cleaned
     * package other than this app.
     */
    private var progressIndex: Int = 1

    /**
     * A LinkedHashMap, so the saved JSON lists the entries in insertion order. It is restored and
     * saved during the scan and updated for each cleaned package.
     */
    private val accelerateInfoMap: MutableMap<String?, AppAccelerateInfo> = LinkedHashMap()

    /**
     * The lazy dialogs are built once per activity instance and reused, so the isVisible checks in
     * onResume, onStop and showPermissionGuide refer to the instance that was actually shown.
     */
    private val singleDialog by lazy {
        PermissonSingleDialog()
    }
    
    private val tipDialog by lazy {
        PermissionTipDialog()
    }
    
    private val stepDialog by lazy {
        AcceleratePermissionStepDialog()
    }
    
    private val confirmDialog by lazy {
        PermissionUserConfirmDialog()
    }

    /**
     * A snapshot of the missing permissions taken in initData. permissionIndex and
     * handledPermissionIndexes hold positions in this list, not in a fresh query.
     */
    private var permissionList : ArrayList<String> = ArrayList()

    /**
     * Stays -1 until the first timer tick that finds permissions still missing; it then points at
     * the permission currently being guided.
     */
    private var permissionIndex = -1
    
    /**
     * Shared by the timer thread and onNewIntent on the main thread, hence the synchronized
     * blocks. An index is added before the self-relaunch and removed when onNewIntent handles it,
     * so each index triggers one relaunch at a time.
     */
    private var handledPermissionIndexes: HashSet<Int> = HashSet()

    /**
     * Appended to analytics event names so events can be split by entry point.
     */
    private var fromSource = AppCache2.defaultSource
    
    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate
    }
    
    override fun initPresenter() {
    
    }
    
    /**
     * Marks the boost screen as shown, snapshots the missing permissions, announces the CPU scan
     * and resets the scan lists. EventBus throws if a subscriber registers twice, so the
     * isRegistered guard lets onNewIntent rerun this method.
     */
    override fun initData() {
        AppCache2.isSpeedUpShown = true
        trackEvent("SpeedUp_Scanning_Show")
        trackEvent("SpeedUp_Scanning_Show${fromSource}")
        permissionList = getDeepAccelerateMissingPermissions(this)
        EventBus.getDefault().post(CpuScanStartEvent())
        appList.clear()
        scannedApps.clear()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Flips the first-use flag to false on the first run; later runs find it already false and
        // leave it.
        if (KeyValueStore.getInstance().getBoolean("is_first_to_accelerate", true)) {
            KeyValueStore.getInstance().putBoolean("is_first_to_accelerate", false)
        }
    }
    
    /**
     * Builds the interrupt dialog, the list adapter and the transitions, then starts the scan
     * through loadAppList. onNewIntent can call this again after a list has been shown.
     */
    override fun initView(bundle: Bundle?) {
        AccelerationService.reset()
        onIntentSource(intent)
        rl_accelerate_root?.setBackgroundColor(ThemeHelper.getThemeColor())
        window.statusBarColor = ThemeHelper.getThemeColor()
        titleBarView.setBackgroundColorResource(ThemeHelper.getThemeColor())
        interruptDialog = CommonDialog()
        interruptDialog?.setContent(R.string.InterruptScanCheckContent)
                ?.setConfirm(R.string.InterruptScan)
                ?.setCancel(R.string.Cancel)
        // Cancel resumes the gauge that onBackPressed paused. Confirm exits with plain finish()
        // once the list is shown, and with the transition-based exit while the scan view is still
        // present.
        interruptDialog?.setOnButtonClickListener(object : CommonDialog.OnButtonClickListener {
            override fun onCancel(which: Int?) {
                valueAnimator?.resume()
            }

            override fun onConfirm(which: Int?) {
                if (isListShown) {
                    finish()
                } else {
                    supportFinishAfterTransition()
                }
            }
        })
        titleBarView.setSubPageTitle(R.string.Home_ScanResult_PhoneBoost)
        tvRampercentageScan.text = "0"
        titleBarView.setSubPageTitle(R.string.Home_ScanResult_PhoneBoost)
        appsAdapter = AppsAdapter(appList)
        rvApps.adapter = appsAdapter
        rvApps.layoutManager = CommonLinearManager(this)
        rvApps.itemAnimator = AppItemAnimator()
        // Starts transparent; fillAppList fades it to fully opaque before it fills the list.
        vgPercentResult.alpha = 0f
        AppendAdHelper.load(100710072)
        loadAppList()
        if (SafeApplication.isNewInstall()) {
            trackEvent("Homepage_newuser_speedup_start")
        }
        loadBottomAds()
        setupTransition()
    }
    
    override fun initListener() {
        // Handles the accelerate tap. It records the use time, marks an accelerate timestamp only
        // when every app is checked, then takes the in-place or hand-off path and finishes this
        // screen.
        btnAccelerate.setOnClickListener {
            // This update runs before the fast-click guard, so it also happens on a rejected
            // double tap.
            RemoteViewManager.updateRemoteView(RemoteType.SPEED_UP)
            if (CommonUtil.isFastClick()) {
                return@setOnClickListener
            }
            com.pelrivik.android.base.utils.SPHelper.getInstance().putLong("last_accelerate_use_time", System.currentTimeMillis())
            // isAllChecked returns true for an empty map as well.
            if (isAllChecked()) {
                AccelerateManager.markAccelerateTime()
                L.debug(TAG, "满足要求，更新时间")
            } else {
                L.debug(TAG, "不满足要求，不更新时间")
            }
            // The full-scan path opens settings pages from this activity under a floating window.
            // The other path passes a Serializable list of the checked apps to the cleaning
            // screen.
            if (isFullScan) {
                trackEvent("PhoneBoost_AccelerateImmediately2_Click${getFromSource()}")
                FloatWindow.showAccelerate(this)
                startCleanProcess()
            } else {
                trackEvent("PhoneBoost_AccelerateImmediately1_Click${getFromSource()}")
                val intent = Intent(this, AccelerateCleaningActivity::class.java)
                intent.putExtra("intent_param_needkill_packagenames", buildNeedKillList())
                startActivity(intent)
            }
            trackEvent("SpeedUp_MainPage_Main_Click${getFromSource()}")
            finish()
        }

        // Re-queries the missing permissions and opens the guide for the first one in a fixed
        // order: usage stats, then accessibility, then background pop. If none is missing, the tap
        // does nothing.
        getPermissionStepDialog().setOnCheckClickListener {
            trackEvent("PhoneBoost_PermissionApplication3_Check_Click${getFromSource()}")
            val permissionListFlow = getDeepAccelerateMissingPermissions(this)
            when {
                permissionListFlow.contains("android.permission.PACKAGE_USAGE_STATS") -> {
                    runPermissionStep("android.permission.PACKAGE_USAGE_STATS")
                }
                permissionListFlow.contains("android.permission.BIND_ACCESSIBILITY_SERVICE") -> {
                    runPermissionStep("android.permission.BIND_ACCESSIBILITY_SERVICE")
                }
                permissionListFlow.contains("BACKGROUND_POP") -> {
                    runPermissionStep("BACKGROUND_POP")
                }
            }
        }

        // Reloads bottom ads after an APK delete event while no ad handle is held. The empty error
        // consumer keeps RxJava from raising OnErrorNotImplementedException on an error.
        RxBus.getInstance().toObservable(ApkDeleteEvent::class.java)
                .compose(bindToLifecycle())
                .subscribe({
                    if (currentAdHandle() == null) {
                        loadBottomAds()
                    }
                }, {
                })
    }
    
    /**
     * restartSelf posts this event before it starts the new instance, so this and other registered
     * instances finish. The new instance registers only in its own initData, after the post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CloseEvent) {
        finish()
    }

    /**
     * On API 21 and up, scales and fades vgScan for both the enter and the return window
     * transitions, and turns off vgScan's layout transition through ThemeHelper.
     */
    private fun setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ThemeHelper.setLayoutTransition(findViewById<View>(R.id.vgScan), false)
            val transition = TransitionSet()
            transition.addTransition(ScaleTransition().addTarget(R.id.vgScan))
            transition.addTransition(Fade().addTarget(R.id.vgScan))
            window.enterTransition = transition
            window.returnTransition = transition
        }
    }

    fun getFromSource(): String {
        return fromSource
    }

    /**
     * Called on the scan's io thread. It builds one entry per installed package with its label and
     * icon; if loading the icon throws, the entry keeps a null icon instead of failing the scan.
     */
    fun getAllApp(): List<AppInfoDataSource> {
        val deepCleanItems = ArrayList<AppInfoDataSource>()
        for (packageInfo in getAllInstalledPackageInfos(this)) {
            val deepCleanItem = AppInfoDataSource()
            deepCleanItem.packageName = packageInfo.packageName
            deepCleanItem.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString()
            try {
                deepCleanItem.icon = packageManager.getApplicationIcon(deepCleanItem.packageName ?: "")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            deepCleanItems.add(deepCleanItem)
        }
        return deepCleanItems
    }

    /**
     * Opens the system app-details page for one package. A failure to start it, such as no
     * matching activity, is printed and swallowed so the cleaning loop continues.
     */
    fun openAppSettings(activity: Activity, packageName: String, requestCode: Int) {
        try {
            val localIntent = Intent()
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", packageName, null)
            activity.startActivityForResult(localIntent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Emits true once, when the gauge animation ends. The duration is 3000 + 1000 × the retry
     * delay ms, so a delay of 2 gives 5000 ms. If the activity is finishing, it completes without
     * emitting, so the zip in loadAppList produces nothing and no list is shown.
     */
    private fun getAnimateCountObservable(percentage: Float): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            val animator = ValueAnimator.ofFloat(0f, percentage)
            animator.duration = 3000 + 1000L * AppendAdHelper.getRetryDelay()
            animator.interpolator = LinearInterpolator()
            animator.addUpdateListener {
                if (isFinishing) {
                    emitter.onComplete()
                    return@addUpdateListener
                }
                val value = it.animatedValue as Float
                tvRampercentageScan.text = getString(R.string.Home_RunningSpacePercent, String.format(Locale.ENGLISH, "%.1f", value))
                progressViewScan.setProgress(value)
                // The pointer sweeps 300 degrees for 100 percent, starting at -150. With 60
                // percent the end angle is 300 × 60 / 100 = 180, so the rotation ends at 30;
                // halfway through the animation it is -60.
                val curAngle = 300 * percentage / 100 * it.animatedFraction
                ivPointor.rotation = -150 + curAngle
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    if (isFinishing) {
                        emitter.onComplete()
                        return
                    }
                    // The final label uses percentage.toString() unrounded, while the running
                    // label is formatted to one decimal place.
                    tvRampercentage.text = getString(R.string.Home_RunningSpacePercent, percentage.toString())
                    emitter.onNext(true)
                    emitter.onComplete()
                }
            })
            animator.start()
            // Stored so onBackPressed can pause it, the interrupt dialog can resume it and onStop
            // can cancel it.
            valueAnimator = animator
        }
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
    }

    /**
     * Reads the used-memory percentage on an io thread, then zips the gauge animation with the app
     * scan. The subscriber therefore runs on the main thread only after the slower of the two has
     * finished, and it receives the scan list.
     */
    private fun loadAppList() {
        Observable.create<String> { emitter ->
            emitter.onNext(FileSizeCalculator.getInstance().getUsedMemoryPercent(true, true))
            emitter.onComplete()
        }
                .flatMap { percentage ->
                    Observable.zip(getAnimateCountObservable(percentage.toFloat()), getAppListObservable(percentage),
                            BiFunction<Boolean, ArrayList<AppInfoDataSource>, ArrayList<AppInfoDataSource>> { _, scanResult ->
                                scanResult
                            })
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { list ->
                    if (permissionList.size == 0) {
                        trackEvent("PhoneBoost_ScanningResult2_Show${getFromSource()}")
                    } else {
                        trackEvent("PhoneBoost_ScanningResult1_Show${getFromSource()}")
                    }
                    // With no running candidates, the list page is skipped and the result page
                    // opens directly.
                    if (list.isEmpty()) {
                        finishWithoutApps()
                    } else {
                        showListPage()
                        fillAppList(list)
                    }
                    PushTipNotifier.notifyAccelerateDone()
                }
    }

    /**
     * Fades in the percentage header over 50 ms. When the fade ends, it appends the scan result,
     * merges cached names and icons, checks every app and refreshes the count, the select-all icon
     * and the button.
     */
    private fun fillAppList(list: ArrayList<AppInfoDataSource>) {

        val alphaAnimator = ObjectAnimator.ofFloat(vgPercentResult, View.ALPHA, 0f, 1f)

        val set = AnimatorSet()
        set.playTogether(alphaAnimator)

        set.duration = 50

        set.start()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (isFinishing) {
                    return
                }
                appList.addAll(list)
                val size = appList.size
                if (size > 0) {
                    for (i in 0 until size) {
                        val packageName = appList[i].packageName!!
                        // The first time a package is seen, its entry goes into the shared cache.
                        // On later scans the cached name and icon replace the freshly loaded ones.
                        if (null == getCache()[packageName]) {
                            Log.i(TAG, "没有缓存")
                            getCache()[appList[i].packageName!!] = appList[i]
                        } else {
                            Log.i(TAG, "有缓存")
                            val dataSource = getCache()[packageName]
                            appList[i].appName = dataSource?.appName
                            appList[i].icon = dataSource?.icon
                        }
                    }
                }
                // Every listed app starts checked, which also gives each package the checkedMap
                // entry that later !! reads need.
                appList.forEach {
                    checkedMap[it.packageName!!] = true
                }
                // Sorts checked apps before unchecked ones. Because every entry was just set to
                // true, the comparator returns 0 for each pair, and sortWith is stable, so the
                // scan order is kept.
                appList.sortWith(Comparator { lhs, rhs ->
                    val lhsChecked = checkedMap[lhs.packageName]!!
                    val rhsChecked = checkedMap[rhs.packageName]!!

                    if (lhsChecked == rhsChecked) {
                        0
                    } else if (lhsChecked && !rhsChecked) {
                        -1
                    } else {
                        1
                    }
                })
                tvTotalPrograme?.text = getString(R.string.PhoneBoost_Result_RunningProgramNumber, appList.size)
                updateChooseAllIcon()
                updateAccelerateButton()
                // Flags the home screen's RAM figure for a refresh after a scan that found apps.
                KeyValueStore.getInstance().putBoolean("refresh_home_ram", true)
                needsReinit = true
            }
        })
    }

    /**
     * Removes the scan view from its parent, switches to the list background and slides the list
     * container up from one screen height below to 0. The accelerate button becomes visible only
     * after the slide ends.
     */
    private fun showListPage() {
        this.isListShown = true
        trackEvent("SpeedUp_MainPage_Show${fromSource}")
        val scanView: View? = vgScan
        if (scanView != null && scanView.parent is ViewGroup) {
            val parent = scanView.parent
            (parent as ViewGroup).removeView(vgScan)
        }
        rl_accelerate_root?.setBackgroundResource(R.color.bg_new)
        window.statusBarColor = ThemeHelper.getThemeColor()
        titleBarView.setBackgroundColorResource(ThemeHelper.getThemeColor())
        abl_bg.setBackgroundColor(ThemeHelper.getThemeColor())
        objectAnimator = ObjectAnimator.ofFloat(ll_container, View.TRANSLATION_Y, DimenUtil.getScreenHeight().toFloat(), 0f).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    btnAccelerate.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animator?) {
                    ll_container.visibility = View.VISIBLE
                }
            })
            start()
        }
    }

    private fun finishWithoutApps() {
        // With no apps, the result page opens with its flag set to true, zero size and zero count.
        ResultNavigator.navigateToResult(this, true, 0L, 0)
        finish()
    }

    /**
     * Posts CloseEvent, finishes this instance and starts a fresh one, whose initData re-reads the
     * missing permissions and whose scan can now run in full mode.
     */
    private fun restartSelf() {
        EventBus.getDefault().post(CloseEvent())
        finish()
        startActivity(Intent(this, AccelerateScanAndListActivity::class.java))
    }

    /**
     * Shows the check icon when no entry is false; an empty map counts as all chosen. The click
     * listener is attached once, guarded by hasOnClickListeners. A tap unchecks everything when
     * everything is checked, and checks everything otherwise.
     */
    private fun updateChooseAllIcon() {
        var isChooseAll = true
        for (entry in checkedMap) {
            if (!entry.value) {
                isChooseAll = false
                break
            }
        }
        val chooseImgRes = if (isChooseAll) R.drawable.check_1 else R.drawable.ic_un_choose
        iv_choose_all?.setImageResource(chooseImgRes)
        if (iv_choose_all?.hasOnClickListeners() != true) {
            iv_choose_all?.setOnClickListener {
                // This reassigns the captured local, so the value from the outer loop no longer
                // matters inside the listener.
                isChooseAll = !isAllChecked()
                for (entry in checkedMap) {
                    entry.setValue(isChooseAll)
                }
                if (isChooseAll) {
                    iv_choose_all?.setImageResource(R.drawable.check_1)
                } else {
                    iv_choose_all?.setImageResource(R.drawable.ic_un_choose)
                }
                appsAdapter.notifyDataSetChanged()
                updateAccelerateButton()
            }
        }
    }

    /**
     * Returns true for an empty map as well, since the loop never sees a false entry.
     */
    private fun isAllChecked(): Boolean {
        for (entry in checkedMap) {
            if (!entry.value) {
                return false
            }
        }
        return true
    }

    /**
     * Counts the checked entries into the button label and disables the button at zero; with 3 of
     * 5 apps checked it shows 3 and stays enabled.
     */
    private fun updateAccelerateButton() {
        var checkedSize = 0
        for (entry in checkedMap) {
            if (entry.value) {
                checkedSize += 1
            }
        }
        btnAccelerate.isEnabled = 0 != checkedSize
        btnAccelerate.text = getString(R.string.PhoneBoost_Result_AccelerateImmediately, "$checkedSize")
    }

    fun currentAdHandle() = adHandle

    /**
     * Requests a banner only when a stored config exists and its speedup switch equals "0"; a
     * missing config skips the request.
     */
    private fun loadBottomAds() {
        val config = KeyValueStore.getInstance().getObject("config", Config::class.java)
        if (config != null && TextUtils.equals("0", config.speedup_bottom_ads_switch)) {
            loadBannerAd()
        }
    }

    private fun loadBannerAd() {
    }

    /**
     * Clears pending floating-window prompts whenever the user returns. While the step dialog is
     * visible, it restarts the screen if nothing is missing, and otherwise refreshes the count and
     * the per-permission rows.
     */
    override fun onResume() {
        super.onResume()
        FloatWindow.cancelDelayedPermissionShow(this)
        FloatWindow.dismissPermissionBackPopAndCallback(this)
        val list = getDeepAccelerateMissingPermissions(this)
        if (getPermissionStepDialog().isVisible) {
            if (list.size == 0) {
                // finish() does not end this method, so the completion flag below is still written
                // after the restart.
                restartSelf()
                KeyValueStore.getInstance().putBoolean("deep_clean_completed", true)
            } else {
                getPermissionStepDialog().setMissingCount(list.size)
                if (list.contains("android.permission.PACKAGE_USAGE_STATS")) {
                    getPermissionStepDialog().setPermissionMissing("android.permission.PACKAGE_USAGE_STATS")
                } else {
                    trackEvent("PhoneBoost_PermissionApplication1_Open${fromSource}")
                    getPermissionStepDialog().setPermissionGranted("android.permission.PACKAGE_USAGE_STATS")
                }
                if (list.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")) {
                    getPermissionStepDialog().setPermissionMissing("android.permission.BIND_ACCESSIBILITY_SERVICE")
                } else {
                    trackEvent("PhoneBoost_PermissionApplication2_Open${fromSource}")
                    getPermissionStepDialog().setPermissionGranted("android.permission.BIND_ACCESSIBILITY_SERVICE")
                }
                if (list.contains("BACKGROUND_POP")) {
                    getPermissionStepDialog().setPermissionMissing("BACKGROUND_POP")
                } else {
                    getPermissionStepDialog().setPermissionGranted("BACKGROUND_POP")
                }
            }
        } else if (!hasBackgroundPopupPermission && isWaitingForPermission) {
            isWaitingForPermission = false
            if (list.size == 0) {
                if(permissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                    trackEvent("PhoneBoost_PermissionApplication1_Open${fromSource}")
                } else if(permissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")){
                    trackEvent("PhoneBoost_PermissionApplication2_Open${fromSource}")
                }
                KeyValueStore.getInstance().putBoolean("deep_clean_completed", true)
                timer?.cancel()
                goToMain()
            }
        }
    }

    /**
     * Collects the checked packages. On an io thread it handles them one at a time: it opens the
     * settings page of each non-system app, updates the floating window, records the boost time
     * and waits 1.5 s. On the main thread it reports progress and, at completion, measures the
     * freed RAM and navigates to the result page.
     */
    fun startCleanProcess() {
        trackEvent("PhoneBoost_Cleaning2_Show${fromSource}")
        AccelerationService.setCleaning(true)
        val availableRam = AppUtils2.getAvailableRam(this)
        Log.i(TAG, "深度清理前:$availableRam")
        val needCleanApps = ArrayList<String>()
        for (model in appList) {
            if (checkedMap[model.packageName]!!) {
                needCleanApps.add(model.packageName!!)
            }
        }
        for (app in needCleanApps) {
            Log.i(TAG, "需要清理的包为:$app")
        }
        // Because observeOn(io) comes before doOnNext, the 1.5 s sleeps pace the settings pages on
        // a background thread; four apps take about 6 s without blocking the UI.
        Observable.fromIterable(needCleanApps)
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .doOnNext { currentPackage ->
                    if (currentPackage == packageName) {
                        Log.i(TAG, "自己的包，不处理")
                        return@doOnNext
                    }
                    // Apps that are not system apps get their settings page opened
                    if (!isSystemApp(this, currentPackage)) {
                        Log.i(TAG, "打开" + currentPackage + " 设置页面,线程为${Thread.currentThread().name}")
                        openAppSettings(this, currentPackage, 1)
                    }
                    var revealName = ""
                    var revealPackageName = ""
                    // If several entries share the package name, the last match supplies the name
                    // shown in the floating window.
                    for (app in appList) {
                        if (app.packageName == currentPackage) {
                            revealName = app.appName!!
                            revealPackageName = app.packageName!!
                        }
                    }
                    FloatWindow.updateAccelerateStatus(getString(R.string.PhoneBoost_Result_Content1, revealName), "$progressIndex/${needCleanApps.size}")
                    progressIndex++
                    saveAccelerateInfo(revealPackageName)
                    Thread.sleep(1500L)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        Log.i(TAG, "onComplete调用")
                        val currentAvailableRam = AppUtils2.getAvailableRam(this@AccelerateScanAndListActivity)
                        Log.i(TAG, "深度清理完成，活动内存为:$currentAvailableRam")
                        // The difference in available RAM is multiplied by 1024 and truncated to
                        // Int before formatting; a difference of 150 is passed as 153600.
                        val memoryReleased = currentAvailableRam - availableRam
                        AccelerationService.setCleaning(false)
                        val releasedSize = FileSizeCalculator.getInstance().toReadableCount((memoryReleased * 1024).toInt())
                        FloatWindow.pauseAccelerate()
                        // The result page opens 2 s after completion and the user report is
                        // dismissed 500 ms after that; both are posted on the activity's handler.
                        handler.postDelayed({
                            FloatWindow.hideAccelerate(this@AccelerateScanAndListActivity)
                            ResultNavigator.navigateToResult(this@AccelerateScanAndListActivity, false, releasedSize.toLong(), needCleanApps.size)
                            finish()
                        }, 2000)
                        handler.postDelayed({
                            FloatWindow.dismissUserReport()
                        }, 2500)
                    }
                    
                    override fun onSubscribe(d: Disposable) {
                    
                    }
                    
                    override fun onNext(t: String) {
                        processedCount++
                        FloatWindow.setAccelerateProgress(processedCount.toFloat() / needCleanApps.size)
                        Log.i(TAG, "onNext调用")
                    }
                    
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }

    /**
     * For a self relaunch, it reopens the guide for the flagged permission index and clears the
     * flag; a repeat without the flag is ignored. Other sources are tracked, and if a list was
     * shown the screen is reset and initialised again. A missing source does nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val from = intent?.getStringExtra("intent_param_from")
        if (from != null) {
            if (from == "intent_param_from_self") {
                synchronized(handledPermissionIndexes) {
                    if (handledPermissionIndexes.contains(permissionIndex)) {
                        L.debug(TAG, "onNewIntent,跳转回页面处理")
                        handledPermissionIndexes.remove(permissionIndex)
                        // Relies on the timer having set permissionIndex to a valid position in
                        // the permission snapshot before it flagged that index.
                        val xPermission = permissionList[permissionIndex]
                        runPermissionStep(xPermission)
                    } else {
                        L.debug(TAG, "onNewIntent,跳转回页面不处理，重复")
                    }
                }
            } else {
                onIntentSource(intent!!)
                if (needsReinit) {
                    checkedMap.clear()
                    initView(null)
                    initData()
                }
            }
        }
    }

    /**
     * Logs an extra click event when the screen was opened from one of the two notification entry
     * points; other sources log nothing here.
     */
    fun onIntentSource(intent: Intent) {
        if ("intent_param_from_notification" == intent.getStringExtra("intent_param_from")) {
            trackEvent("Notificationbar_RemainingMemory_Click${fromSource}")
        } else if ("intent_param_from_notification_status" == intent.getStringExtra("intent_param_from")) {
            trackEvent("Notificationbar_MemoryClick${fromSource}")
        }
    }

    /**
     * While the gauge is running and the interrupt dialog is not up, a back press shows the
     * dialog, pauses the gauge and is consumed. Otherwise it exits with plain finish() once the
     * list is shown, or with the default back behaviour.
     */
    override fun onBackPressed() {
        if (!interruptDialog!!.isVisible) {
            if (valueAnimator?.isRunning == true) {
                if (!isFinishing) {
                    interruptDialog!!.show(supportFragmentManager, TAG)
                }
                // The pause happens even when the activity is finishing and the dialog is
                // therefore not shown.
                valueAnimator?.pause()
                return
            }
        }
        if (this.isListShown) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val handle = adHandle
        if (handle != null && handle is NativeAdHandle) {
            handle.destroy()
        }
    }

    /**
     * Opens the main screen with mode 2; it is called after the permission flow completes,
     * including from the timer thread.
     */
    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("intent_param_mode", 2)
        startActivity(intent)
    }

    /**
     * Runs on an io thread. It pushes the rounded RAM usage to the remote view ("63.6" becomes
     * 64), maps installed apps minus recently boosted ones, then keeps running packages that are
     * in that map and not allowed by PackageFilter.
     */
    private fun getAppListObservable(percentage: String): Observable<ArrayList<AppInfoDataSource>> {
        return Observable.create<ArrayList<AppInfoDataSource>> { emitter ->
            Log.i(TAG, "initData开始,this为${this@AccelerateScanAndListActivity}")
            RemoteViewManager.updateRamUsage(percentage.toFloat().roundToInt())
            val appMap = HashMap<String, AppInfoDataSource>()
            val allApps = getAllApp()
            restoreAccelerateInfo(accelerateInfoMap)
            for (app in allApps) {
                if (!accelerateInfoMap.containsKey(app.packageName)) {
                    appMap[app.packageName!!] = app
                }
            }
            // Saving with no package rewrites storage from the restored map, which drops entries
            // older than the interval.
            saveAccelerateInfo()
            Log.i(TAG, "initData1")
            if (isDeepAcceleratePermissionAllowed(this)) {
                trackEvent("PhoneBoost_Scanning2_Show${getFromSource()}")
                isFullScan = true
                // With deep permission, running packages come from usage stats; otherwise the
                // plain running-package query is used. Both branches filter in the same way.
                val runningPackages = getRunningPackagesByUsageStats(this)
                Log.i(TAG, "initData2")
                for (runningPackage in runningPackages) {
                    val app = appMap[runningPackage]
                    if (app == null || PackageFilter.isAllowedPackage(runningPackage)) {
                        continue
                    }
                    scannedApps.add(app)
                }
            } else {
                val runningPackages = getRunningPackages(this)
                Log.i(TAG, "initData3")
                for (runningPackage in runningPackages) {
                    val app = appMap[runningPackage]
                    if (app == null || PackageFilter.isAllowedPackage(runningPackage)) {
                        continue
                    }
                    scannedApps.add(app)
                }
            }
            Log.i(TAG, "initData222")
            // Emits the shared scannedApps list itself, which fillAppList later copies into
            // appList.
            emitter.onNext(scannedApps)
            emitter.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
    }

    /**
     * Adds or overwrites the entry for a non-empty package with the current time, then serialises
     * every entry and stores the JSON. A null or empty package only rewrites what is already in
     * the map. A serialisation failure is printed and the previous stored value stays.
     */
    private fun saveAccelerateInfo(packageName: String? = null) {
        if (!TextUtils.isEmpty(packageName)) {
            accelerateInfoMap[packageName] = AppAccelerateInfo(packageName, System.currentTimeMillis())
        }
        val infoList = ArrayList<AppAccelerateInfo>()
        for ((_, info) in accelerateInfoMap) {
            infoList.add(info)
        }
        try {
            val gson = Gson()
            val jsonStr = gson.toJson(infoList)
            KeyValueStore.getInstance().putString("current_accelerate_package_name_list", jsonStr)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Converts checked apps into intent-friendly items without icons, since Drawable does not
     * implement Serializable. A package missing from checkedMap would throw on the !!.
     */
    fun buildNeedKillList(): ArrayList<AppInfoDataIntent> {
        val needKillList = ArrayList<AppInfoDataIntent>()
        for (app in appList) {
            if (checkedMap[app.packageName]!!) {
                val item = AppInfoDataIntent()
                item.appName = app.appName
                item.packageName = app.packageName
                needKillList.add(item)
            }
        }
        return needKillList
    }

    private fun getPermissionConfirmDialog(): PermissionUserConfirmDialog {
        return confirmDialog
    }

    fun getPermissionStepDialog(): AcceleratePermissionStepDialog {
        return stepDialog
    }
    
    fun getPermissionTipDialog(): PermissionTipDialog {
        return tipDialog
    }
    
    fun getPermissionSingleDialog(): PermissonSingleDialog {
        return singleDialog
    }
    
    // onStop() native_ad->destroy() timer->null Dialog->dismiss()
    override fun onStop() {
        // Cleans up only when finishing. A plain stop, such as the user leaving for a settings
        // screen during the permission guide, keeps the timer and dialogs running so polling
        // continues.
        super.onStop()
        if (isFinishing) {
            try {
                val handle = pendingAdHandle
                if (handle != null) {
                    println("onDestroy native start")
                    if (handle is NativeAdHandle) {
                        handle.destroy()
                    }
                }
            } catch (exception: Exception) {
            }
            try {
                try {
                    valueAnimator?.cancel()
                    valueAnimator?.removeAllListeners()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    objectAnimator?.cancel()
                    objectAnimator?.removeAllListeners()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                timer?.cancel()
                timer?.purge()
                timer = null
                if (getPermissionSingleDialog().isVisible) {
                    getPermissionSingleDialog().dismissAllowingStateLoss()
                }
                if (getPermissionTipDialog().isVisible) {
                    getPermissionTipDialog().dismissAllowingStateLoss()
                }
                if (getPermissionStepDialog().isVisible) {
                    getPermissionStepDialog().dismissAllowingStateLoss()
                }
                if (getPermissionConfirmDialog().isVisible) {
                    getPermissionConfirmDialog().dismissAllowingStateLoss()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * The stored record per boosted package: its name and the epoch time in milliseconds when it
     * was boosted, read back by restoreAccelerateInfo.
     */
    data class AppAccelerateInfo(
            var packageName: String?,
            var time: Long?
    )

    /**
     * The row model for the list and the shared cache, carrying the loaded label and icon.
     */
    class AppInfoDataSource : Serializable {
        var appName: String? = null // 应用名
        var icon: Drawable? = null // icon
        var packageName: String? = null // 包名
    }

    /**
     * The icon-free copy of a row passed to AccelerateCleaningActivity through an intent extra.
     */
    class AppInfoDataIntent : Serializable {
        var appName: String? = null // 应用名
        var packageName: String? = null // 包名
    }

    /**
     * Replaces any previous timer with one that checks at once and then every second on its own
     * thread. When everything is granted, it goes to the main screen. Otherwise, once the guided
     * permission is granted, it moves the index to the first missing one and relaunches with the
     * self marker; for example, with [usage, accessibility, pop], granting usage moves the index
     * to 1.
     */
    private fun startPermissionCheckTimer(xPermission: String) {
        timer?.let {
            try {
                it.cancel() // 终止此计时器，放弃所有当前已安排的任务。
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        timer = Timer()
        timer?.let {
            it.schedule(object : TimerTask() {
                override fun run() {
                    L.debug(TAG, "检查权限定时任务正常")
                    val lackPermissionList = getDeepAccelerateMissingPermissions(this@AccelerateScanAndListActivity)
                    if (lackPermissionList.size == 0) {
                        if(permissionList.contains("android.permission.PACKAGE_USAGE_STATS")) {
                            trackEvent("PhoneBoost_PermissionApplication1_Open${getFromSource()}")
                        } else if(permissionList.contains("android.permission.BIND_ACCESSIBILITY_SERVICE")){
                            trackEvent("PhoneBoost_PermissionApplication2_Open${getFromSource()}")
                        }
                        L.debug(TAG, "权限已经都满足了")
                        // This cancels the running TimerTask, not the Timer field, so the timer
                        // thread stops scheduling this task.
                        cancel()
                        KeyValueStore.getInstance().putBoolean("deep_clean_completed", true)
                        goToMain()
                    } else {
                        L.debug(TAG, "权限还不满足")
                        if (permissionIndex == -1) {
                            permissionIndex = permissionList.indexOf(xPermission)
                        }
                        L.debug(TAG, "lackPermissionList为$lackPermissionList")
                        // The list is non-empty in this branch, so index 0 exists.
                        val firstPermission = lackPermissionList[0]
                        // The permission being guided was granted: move on to the next missing one
                        if (!lackPermissionList.contains(permissionList[permissionIndex])) {
                            if ("android.permission.PACKAGE_USAGE_STATS" == permissionList[permissionIndex]) {
                                trackEvent("PhoneBoost_PermissionApplication1_Open${getFromSource()}")
                            } else if ("android.permission.BIND_ACCESSIBILITY_SERVICE" == permissionList[permissionIndex]) {
                                trackEvent("PhoneBoost_PermissionApplication2_Open${getFromSource()}")
                            }
                            synchronized(handledPermissionIndexes) {
                                permissionIndex = permissionList.indexOf(firstPermission)
                                if (!handledPermissionIndexes.contains(permissionIndex)) {
                                    handledPermissionIndexes.add(permissionIndex)
                                    // The self marker tells onNewIntent to open the guide for the
                                    // newly flagged index.
                                    startActivity(Intent(this@AccelerateScanAndListActivity, AccelerateScanAndListActivity::class.java).apply {
                                        putExtra("intent_param_from", "intent_param_from_self")
                                    })
                                }
                            }
                        }
                    }
                }
            }, 0, TIME_PERIOD)
        }
    }

    /**
     * Looks up the permission's position in the snapshot; a permission that is not in it gives -1.
     */
    private fun runPermissionStep(xPermission: String) {
        showPermissionGuide(xPermission, permissionList.indexOf(xPermission))
    }

    /**
     * On the UI thread, it opens the matching settings screen. For background pop, it also swaps
     * the step dialog for the confirm dialog and wires its buttons. After 500 ms it shows the
     * matching floating hint, and when the background-popup permission is held it starts the
     * polling timer.
     */
    fun showPermissionGuide(xPermission: String, index: Int) {
        runOnUiThread {
            when (xPermission) {
                "android.permission.PACKAGE_USAGE_STATS" -> {
                    PermissionsHelper.openUsageAccessSettings(this, 0)
                    getString(R.string.PhoneBoost_OpenAccessPermission)
                }
                "android.permission.BIND_ACCESSIBILITY_SERVICE" -> {
                    trackEvent("PhoneBoost_PermissionApplication2_Guide_Show${getFromSource()}")
                    PermissionsHelper.openAccessibilitySettings(this, 0)
                    getString(R.string.PhoneBoost_OpenAccessibilityPermission)
                }
                "BACKGROUND_POP" -> {
                    openPermissionSettings(this)
                    getString(R.string.PhoneBoost_OpenAccessibilityPermission)
                    if (getPermissionStepDialog().isVisible) {
                        getPermissionStepDialog().dismissAllowingStateLoss()
                    }
                    if (!isFinishing) {
                        getPermissionConfirmDialog().show(supportFragmentManager, "123")
                    }
                    // "Not sure" runs the same background-pop step again, reopening the settings
                    // screen and the confirm dialog.
                    getPermissionConfirmDialog().notSureAction = {
                        trackEvent("PhoneBoost_PermissionApplication4_CheckDialog_NoSure_Click${getFromSource()}")
                        runPermissionStep("BACKGROUND_POP")
                    }
                    trackEvent("PhoneBoost_PermissionApplication4_CheckDialog_Show${getFromSource()}")
                    trackEvent("PhoneBoost_PermissionApplication4_Guide_Show${getFromSource()}")
                    // The user's confirmation is taken as granted: both flags are stored, polling
                    // stops and the main screen opens.
                    getPermissionConfirmDialog().confirmAction = {
                        trackEvent("PhoneBoost_PermissionApplication4_CheckDialog_Opened_Click${getFromSource()}")
                        getPermissionConfirmDialog().dismissAllowingStateLoss()
                        KeyValueStore.getInstance().putBoolean("deep_clean_completed", true)
                        KeyValueStore.getInstance().putBoolean("open_background_pop_permission", true)
                        timer?.cancel()
                        goToMain()
                    }
                }
            }
            // Posted 500 ms after the settings screen is started above, so the hint is shown over
            // it.
            AppContextHolder.postDelayed({
                if (xPermission == "BACKGROUND_POP") {
                    FloatWindow.showPermissionBackPop(this)
                } else {
                    FloatWindow.showPermissionView(this)
                }
            }, 500)
            if (hasBackgroundPopupPermission) {
                startPermissionCheckTimer(xPermission)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * An inner class, so its rows read and toggle the activity's checkedMap directly.
     */
    inner class AppsAdapter(list: List<AppInfoDataSource>) : BaseQuickAdapter<AppInfoDataSource, BaseViewHolder>(R.layout.item_accelerate_app, list) {

        override fun convert(helper: BaseViewHolder?, item: AppInfoDataSource?) {
            if (helper == null || item == null) {
                return
            }
            helper.setText(R.id.tv_name, item.appName)
            helper.setText(R.id.tv_name_noselect, item.appName)
            helper.setImageDrawable(R.id.iv_icon, item.icon)
            val imageView = helper.getView<ImageView>(R.id.iv_choose)
            if (checkedMap[item.packageName]!!) {
                imageView.setImageResource(R.drawable.check_1)
            } else {
                imageView.setImageResource(R.drawable.ic_un_choose)
            }
            // The two calls pass opposite flags, so a package in HOT_SOCIAL gets the opposite
            // visibility for tv_name and vg_default_noselect from other packages.
            if (AppCache2.HOT_SOCIAL.toList().contains(item.packageName)) {
                helper.setGone(R.id.tv_name, false)
                helper.setGone(R.id.vg_default_noselect, true)
            } else {
                helper.setGone(R.id.tv_name, true)
                helper.setGone(R.id.vg_default_noselect, false)
            }
            // Flips this app's check, refreshes the select-all icon and the button count, redraws
            // the row and logs a tick or untick event based on the new state.
            imageView.setOnClickListener {
                checkedMap[item.packageName!!] = !checkedMap[item.packageName!!]!!
                updateChooseAllIcon()
                updateAccelerateButton()
                notifyItemChanged(helper.adapterPosition)
                if (checkedMap[item.packageName!!]!!) {
                    trackEvent("SpeedUp_MainPage_Tick_Click${getFromSource()}")
                } else {
                    trackEvent("SpeedUp_MainPage_Tickoff_Click${getFromSource()}")
                }
            }
        }
    }
}
