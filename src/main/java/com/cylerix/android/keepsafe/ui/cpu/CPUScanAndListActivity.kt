/*
 * Runs a timed CPU scan animation alongside a background lookup of apps to treat, then shows those
 * apps as a selectable list and passes the selection on. initData joins the animation Observable
 * and the app-list Observable with combineLatest, so onScanFinished runs on the main thread only
 * once both have emitted, and it swaps the scan view for the result list. appList, needCleanList
 * and selectedMap are shared state: showResult fills appList and marks every entry selected, the
 * adapter reads and flips selectedMap, and onAccelerateClick reads it to pick packages. Depending
 * on rootMode, a click either walks the selected packages here, opening each one's settings page
 * and updating a floating temperature window, or stores them in ScanCache and starts
 * CPUCoolingActivity.
 */
package com.cylerix.android.keepsafe.ui.cpu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.transition.TransitionSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.receiver.BatteryReceiver
import com.cylerix.android.keepsafe.service.AccelerationService
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsafe.widget.CPUScanView
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsafe.widget.RubikTextView
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.storage.AppUtils2
import com.cylerix.android.keepsafe.config.GlobalConfig
import lib.app.main.module.event.CloseEvent
import lib.app.main.module.event.CpuScanStartEvent
import com.cylerix.android.keepsafe.manager.CpuTempManager
import com.cylerix.android.keepsafe.data.AccelerateManager
import app.scan.data.ScanCache
import app.browser.util.NoChangeItemAnimator as AppItemAnimator
import app.ads.interstitial.AppendAdHelper
import app.ads.interstitial.getRunningPackages
import app.ads.interstitial.getRecentPackagesWithin8Hours
import app.ads.interstitial.isSystemApp
import app.ads.interstitial.isUnsupportedDevice
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.ResultNavigator
import app.ads.interstitial.ThemeHelper
import app.safety.transition.ScaleTransition

import java.io.Serializable

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CPUScanAndListActivity : BaseActivity() {
    companion object
    /**
     * Built in setupInterruptDialog, which initViews calls; onBackPressed dereferences it with !!,
     * so it must be set before back can be pressed.
     */
    private var scanDialog: CommonDialog? = null
    private lateinit var appsAdapter: AppSelectAdapter
    /**
     * showResult gives every appList entry a key here, and the adapter, the button and the click
     * paths all read it with !!, so an appList entry without a key would throw.
     */
    private val selectedMap = HashMap<String, Boolean>() // key: packageName, value: isSelected
    /**
     * Read once in initData; it is passed to CPUCoolingActivity and is the base for the
     * floating-window values cpuTemp, cpuTemp - 1 and cpuTemp - 2.
     */
    private var cpuTemp = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_cpu_scan_and_list
    }

    override fun initData() {
        cpuTemp = CpuTempManager.getCpuTemperature()
        findViewById<RubikTextView>(R.id.tvCpuTemp).text = "$cpuTemp"

        EventBus.getDefault().post(CpuScanStartEvent())

        // Both lists start empty, so a repeated initData does not carry entries over into the new
        // scan.
        appList.clear()
        needCleanList.clear()

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The stored flag goes from its default true to false on the first visit, and the write is
        // skipped on later visits.
        if (KeyValueStore.getInstance().getBoolean("is_first_to_cpu", true)) {
            KeyValueStore.getInstance().putBooleanMmkv("is_first_to_cpu", false)
        }

        // combineLatest emits only after both sources have emitted, and the BiFunction drops the
        // scan's Boolean and passes the list through. The animation length therefore sets the
        // earliest time the result appears, even when the list is ready sooner. Each source emits
        // at most once, so the subscriber runs at most once.
        val source3 = Observable.combineLatest(
            createScanObservable(),
            createAppListObservable(),
            BiFunction<Boolean, ArrayList<AppInfoDataSource>, ArrayList<AppInfoDataSource>> { _, t2 -> t2 }
        )
        // The scan source carries its own subscribeOn(mainThread), which wins over this io one for
        // that source, so the ValueAnimator is built on a Looper thread. observeOn(mainThread)
        // keeps onScanFinished on the UI thread, and bindToLifecycle ties the subscription to this
        // activity's lifecycle.
        source3.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe {
                onScanFinished(this, it)
        }
    }

    override fun initListeners() {
        // Two events are logged, the second suffixed with pageName, which is read from
        // GlobalConfig.sourcePage when the activity object is constructed.
        trackEvent("CPU_Scanning_Show")
        trackEvent("CPU_Scanning_Show" + pageName)

        findViewById<Button>(R.id.btnAccelerate).setOnClickListener(::onAccelerateClick)
    }

    /**
     * Created in createScanObservable. onBackPressed treats a running animator as a scan in
     * progress; the dialog pauses and resumes it.
     */
    private var animator: ValueAnimator? = null
    /**
     * Handed to AppSelectAdapter in initViews; showResult fills it and playListAnimation redraws
     * the list.
     */
    private val appList = ArrayList<AppInfoDataSource>()
    /**
     * Filled on an io thread inside createAppListObservable; that same list object is emitted and
     * then copied into appList by showResult.
     */
    private val needCleanList = ArrayList<AppInfoDataSource>()
    /**
     * Written on an io thread while the app list is built and read on the main thread in
     * onAccelerateClick; it is true when isUnsupportedDevice reports the device.
     */
    private var rootMode = false
    /**
     * Bound to the main looper; startCleaning uses it to delay opening the result and hiding the
     * floating window.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This starts at 0, and onScanProgress raises it once for every package other than this app's
     * own.
     */
    private var processedCount = 0

    // 获取应用列表观察者
    private fun createAppListObservable(): Observable<ArrayList<AppInfoDataSource>> {
        // Installed apps are indexed by package name, then only packages present in both the index
        // and temp are kept, in temp's order. Example: installed a, b, c and temp [c, x, a] give
        // needCleanList [c, a]; x is dropped because it is not installed.
        return Observable.create<ArrayList<AppInfoDataSource>> {
            val needCleanMap = HashMap<String, AppInfoDataSource>()
            val installedApps = getInstalledApps()
            installedApps.forEach { appInfo ->
                needCleanMap[appInfo.getPackageName()!!] = appInfo
            }
            val temp = if (isUnsupportedDevice(this)) {
                rootMode = true
                getRunningPackages(this)
            } else {
                rootMode = false
                getRecentPackagesWithin8Hours(this)
            }
            temp.forEach { it ->
                needCleanMap[it]?.let {
                    needCleanList.add(it)
                }
            }
            // The shared list itself is emitted, not a copy.
            it.onNext(needCleanList)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
    }

    @SuppressLint("RestrictedApi")
    private fun setupTransition() {
        // Window enter and return transitions exist only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 转场动画
            ThemeHelper.setLayoutTransition(findViewById<LinearLayout>(R.id.layout_ani_main), false)
            // Marking the layout as a transition group makes it scale and fade as one unit rather
            // than per child.
            findViewById<LinearLayout>(R.id.layout_ani_main)?.setTransitionGroup(true)
            val transitionSet = TransitionSet()
            transitionSet.addTransition(ScaleTransition().addTarget(findViewById<LinearLayout>(R.id.layout_ani_main)))
            transitionSet.addTransition(Fade().addTarget(findViewById<LinearLayout>(R.id.layout_ani_main)))
            // The same scale-plus-fade set serves both entering and returning.
            window.enterTransition = transitionSet
            window.returnTransition = transitionSet
        }
    }

    private fun setupInterruptDialog() {
        scanDialog = CommonDialog().apply {
            setContent(R.string.InterruptScanCheckContent)?.setConfirm(R.string.InterruptScan)?.setCancel(R.string.Cancel)
        }
        scanDialog?.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            // Confirm ends the screen; cancel resumes the animator that onBackPressed paused.
            override fun onConfirm(action: Int?) {
                finish()
            }

            override fun onCancel(action: Int?) {
                animator?.resume()
            }
        })
    }


    /**
     * Plain holder with nullable fields; callers dereference the package name with !!, so each
     * instance is expected to have one set.
     */
    class AppInfoDataSource: Serializable {
        private var appName: String? = null
        private var packageName: String? = null

        fun getAppName(): String? {
            return appName
        }

        fun getPackageName(): String? {
            return packageName
        }

        fun setAppName(appName: String?) {
            this.appName = appName
        }

        fun setPackageName(packageName: String?) {
            this.packageName = packageName
        }
    }

    /**
     * Copies each entry from AppInstallReceiver.getAllApps into a new holder, keeping the source
     * order.
     */
    private fun getInstalledApps(): List<AppInfoDataSource> {
        val resList = ArrayList<AppInfoDataSource>()
        val appInfoList = AppInstallReceiver.getAllApps()
        appInfoList.forEach {
            val appInfoDataSource = AppInfoDataSource()
            appInfoDataSource.setPackageName(it.packageName)
            appInfoDataSource.setAppName(it.appName)
            resList.add(appInfoDataSource)
        }
        return resList
    }

    private fun updateAccelerateButton() {
        // The button is enabled only when at least one app is still selected. Example: three apps
        // with two toggled off gives a count of 1, so it stays enabled; all three off disables it.
        val selectedCount = selectedMap.count { it.value }
        findViewById<Button>(R.id.btnAccelerate).isEnabled = selectedCount != 0
        findViewById<Button>(R.id.btnAccelerate)?.text =
            getString(R.string.CPUCooling_Cool)
    }

    // CPU扫描效果
    private fun createScanObservable(): Observable<Boolean> {
        return Observable.create<Boolean> {
            // Total run time is 1000 ms times the retry delay plus 3000 ms. Example: a retry delay
            // of 2 gives a 5000 ms animation.
            val cpuTrueScanDuration = 1000L * InterstitialAds.getRetryDelay()
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration =  cpuTrueScanDuration + 3000L
                interpolator = LinearInterpolator()

                addUpdateListener { animation ->
                    if (isFinishing) {
                        it.onComplete()
                        return@addUpdateListener // 避免异常
                    }
                    // The animated fraction from 0 to 1 becomes a percentage from 0 to 100 for the
                    // scan view.
                    val progress = (animation.animatedFraction * 100)
                    findViewById<CPUScanView>(R.id.vgCpuScan).setProgress(progress)
                }

                addListener(object : AnimatorListenerAdapter() {
                    // Android also calls onAnimationEnd after cancel, so the cancel in onStop
                    // reaches this emit too.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        it.onNext(true)
                        it.onComplete()
                    }
                })

                // start needs a Looper thread, which the subscribeOn(mainThread) on this
                // Observable supplies.
                start()
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    private fun onScanFinished(activity: CPUScanAndListActivity, it: ArrayList<AppInfoDataSource>) {
        // Progress is pinned to 100 before the scan view is detached, so the result layout made
        // visible below takes its place.
        findViewById<CPUScanView>(R.id.vgCpuScan).setProgress(100.0f)
        // 从父布局中移除该视图
        (findViewById<CPUScanView>(R.id.vgCpuScan).parent as? ViewGroup)?.removeView(
            findViewById(R.id.vgCpuScan)
        )

        findViewById<LinearLayout>(R.id.vgResult)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cpu_scan_root)
            ?.setBackgroundResource(R.color.bg_new)
        window.statusBarColor = (
                ContextCompat.getColor(
                    this,
                    R.color.c5_new
                )
            )
        titleBarView
            ?.setBackgroundColorResource(
                ContextCompat.getColor(
                    activity,
                    R.color.c5_new
                )
            )
        showResult(it)
    }

    private fun showResult(list: ArrayList<AppInfoDataSource>) {
        trackEvent("CPUCool_ScanningResult_Show" + pageName)
        // Every package is marked selected before the sort, so each pair compares as 0.
        // Collections sort is stable, so the list keeps the order in which it was received.
        appList.addAll(list)
        appList.forEach {
            selectedMap[it.getPackageName()!!] = true
        }
        // 排序：确保选中的在前
        appList.sortWith { a, b ->
            val aSelected = selectedMap[a.getPackageName()]!!
            val bSelected = selectedMap[b.getPackageName()]!!
            when {
                aSelected == bSelected -> 0
                aSelected && !bSelected -> -1
                else -> 1
            }
        }
        // Counts every listed entry, selected or not, for the running-program text.
        val totalRuning = appList.size;
        findViewById<TextView>(R.id.tvTotalPrograme).text =
            getString(
                R.string.PhoneBoost_Result_RunningProgramNumber,
                totalRuning.toString()
            )

        updateAccelerateButton()
        playListAnimation()
    }

    // 播放列表动画
    private fun playListAnimation() {
        val animation = AnimationUtils.loadLayoutAnimation(
            applicationContext,
            R.anim.layout_animation_from_right_accelerate
        )
        findViewById<RecyclerView>(R.id.rvApps).layoutAnimation = animation
        // The adapter was set in initViews. Data is refreshed before scheduleLayoutAnimation so
        // the rows run the slide-in animation on the next layout.
        findViewById<RecyclerView>(R.id.rvApps).adapter!!.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvApps).scheduleLayoutAnimation()
    }

    /**
     * Inner class so rows can read selectedMap and call updateAccelerateButton on the activity.
     */
    inner class AppSelectAdapter(data: MutableList<AppInfoDataSource>) :
        BaseQuickAdapter<AppInfoDataSource, BaseViewHolder>(
            R.layout.item_accelerate_app,
            data
        ) {
        override fun convert(helper: BaseViewHolder?, item: AppInfoDataSource?) {
            if (helper != null && item != null) {
                helper.setText(R.id.tv_name, item.getAppName())
                helper.setText(R.id.tv_name_noselect, item.getAppName())
                helper.setImageDrawable(
                    R.id.iv_icon,
                    AppInstallReceiver.getAppIcon(item.getPackageName())
                )

                val selectIv = helper.getView<ImageView>(R.id.iv_choose)
                // The check icon follows selectedMap, which showResult filled for every listed
                // package.
                val isSelected = selectedMap[item.getPackageName()]!!
                if (isSelected) {
                    selectIv.setImageResource(R.drawable.check_1)
                } else {
                    selectIv.setImageResource(R.drawable.ic_un_choose)
                }
                val defaultNoSelectApps = GlobalConfig.HOT_SOCIAL.toList()
                // In this adapter library setGone takes a visible flag, so packages in
                // GlobalConfig.HOT_SOCIAL show vg_default_noselect instead of tv_name. This
                // changes only the label; such apps still start selected.
                if (defaultNoSelectApps.contains(item.getPackageName())) {
                    helper.setGone(R.id.tv_name, false)
                    helper.setGone(R.id.vg_default_noselect, true)
                } else {
                    helper.setGone(R.id.tv_name, true)
                    helper.setGone(R.id.vg_default_noselect, false)
                }
                selectIv.setOnClickListener {
                    // Flipping the value, refreshing the button and rebinding this row keeps the
                    // icon, the button state and the map in step.
                    selectedMap[item.getPackageName()!!] = !selectedMap[item.getPackageName()!!]!!
                    updateAccelerateButton()
                    notifyItemChanged(helper.adapterPosition)

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CloseEvent) {
        finish()
    }

    override fun onBackPressed() {
        // Back works normally when the dialog is already up or no scan animation is running (null,
        // ended or not started). Otherwise the dialog is shown and the animation paused; a paused
        // animator still reports isRunning, so a second back while the dialog is up leaves.
        if (scanDialog!!.isVisible || animator?.isRunning != true) {
            super.onBackPressed()
        } else {
            if (!isFinishing) {
                scanDialog!!.show(supportFragmentManager, className)
            }
            animator?.pause()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
        // Cleanup runs only when the activity is finishing or being recreated, not on every stop.
        if (isFinishing || isChangingConfigurations) {
            try {
                // unregisterReceiver throws if registration in initViews failed, so the error is
                // swallowed.
                unregisterReceiver(batteryReceiver)
            } catch (ignored: Exception) {
            }
            // Update listeners go first so no progress frame touches views after this point;
            // cancel still fires the end listener.
            animator?.removeAllUpdateListeners()
            animator?.cancel()
            if (scanDialog?.isVisible == true) {
                // Once onStop has run, state may already be saved, and a plain dismiss could
                // throw; dismissAllowingStateLoss avoids that.
                scanDialog?.dismissAllowingStateLoss()
            }
        }
    }

    private fun onAccelerateClick(view: View) {
        if (CommonUtil.isFastClick()) {
            return
        }
        AccelerateManager.markCpuTime()
        // rootMode walks the packages in this screen under the floating window; otherwise only
        // selected apps are handed over through ScanCache and the intent extras.
        if (rootMode) {
            FloatWindow.showCpuCooling(this)
            startCleaning()
        } else {
            val appListP = arrayListOf<AppInfoDataSource>()
            appList.forEach {
                if(selectedMap[it.getPackageName()]!!) {
                    appListP.add(it)
                }
            }
            // 需要处理的应用跨页面使用，交给缓存保存
            ScanCache.cpuAppInfos = appListP
            val intent = Intent(this, CPUCoolingActivity::class.java)
            intent.putExtra("intent_param_cpu_temperature", cpuTemp)
            intent.putExtra("intent_param_appnum", appListP.size)
            startActivity(intent)
        }
        // The screen finishes on both paths, right after the cleaning chain starts or
        // CPUCoolingActivity is launched.
        finish()
    }

    @SuppressLint("CheckResult")
    private fun startCleaning() {
        // The deep-cleaning flag is cleared in onComplete.
        AccelerationService.setDeepCleaning(true)
        val currentAvailableMemory = AppUtils2.getAvailableMemory(this)
        Log.i(className,"深度清理前:$currentAvailableMemory")
        val packages = ArrayList<String>()
        appList.forEach {
            if(selectedMap[it.getPackageName()]!!) {
                packages.add(it.getPackageName()!!)
            }
        }
        packages.forEach {
            Log.i(className, "需要清理的包为:$it")
        }
        // onScanProgress runs on io, and observeOn delivers one item at a time, so each package is
        // handled in turn with its sleep. onNext then runs on main after that package was counted.
        val source = Observable.fromIterable(packages)
        val doSomeWork = source.compose(bindToLifecycle())
        val observeOnIo = doSomeWork.observeOn(Schedulers.io())
        val observable = observeOnIo.doOnNext(::onScanProgress)
        val observeOn = observable.observeOn(AndroidSchedulers.mainThread())
        observeOn.subscribe(
            object : Observer<String> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(it: String) {
                    // Integer division rounds down, so with 5 packages the first drop is checked
                    // against 2. With 1 package it is checked against 0, which processedCount
                    // equals only while no package has been counted.
                    if (processedCount == packages.size / 2) {
                        FloatWindow.updateCpuTemp(this@CPUScanAndListActivity, cpuTemp - 1)
                    }
                    // processedCount reaches packages.size only when no entry is this app's own
                    // package, because onScanProgress returns before counting it.
                    if (processedCount == packages.size) {
                        FloatWindow.updateCpuTemp(this@CPUScanAndListActivity, cpuTemp - 2)
                    }
                    Log.i(className, "onNext调用")

                }

                override fun onError(e: Throwable) {
                    // Only the stack trace is printed; the onComplete steps do not run on error.
                    e.printStackTrace()
                }

                override fun onComplete() {
                    Log.i(className, "onComplete调用")

                    val afterAvailableMemory = AppUtils2.getAvailableMemory(this@CPUScanAndListActivity)
                    Log.i(className, "深度清理完成，活动内存为:$afterAvailableMemory")
                    AccelerationService.setDeepCleaning(false)
                    // The result screen opens after 2000 ms and the floating window is hidden 500
                    // ms later, so the window stays over the result briefly.
                    handler.postDelayed(
                        {
                            Log.d("trace", "initView: 3")
                            ResultNavigator.openResult(this@CPUScanAndListActivity, false, packages.size)
                        }, 2000
                    )

                    handler.postDelayed(
                        {
                            FloatWindow.hideCpuCooling(this@CPUScanAndListActivity)
                        }, 2500
                    )
                }
            }
        )
    }
    private fun openAppSettings(activity: Activity, pkgName: String, requestCode: Int) {
        try {
            val intent = Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // Builds a package:<pkgName> URI for the app details settings page; a failure to
                // start it, such as no matching activity, is only printed.
                data = Uri.fromParts("package", pkgName, null)
            }
            activity.startActivityForResult(intent, requestCode)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun onScanProgress(pkgName: String) {
        // This app's own package returns early: it is not counted, does not update the window and
        // causes no pause.
        if (pkgName == this@CPUScanAndListActivity.packageName) { // 自己的包，不处理
            Log.i(className, "自己的包，不处理")
            return
        } else {
            // System apps are still counted and paced below, but their settings page is not
            // opened.
            if (!isSystemApp(this@CPUScanAndListActivity, pkgName)) {
                Log.i(className, "打开$pkgName 设置页面,线程为" + Thread.currentThread().getName())
                openAppSettings(this@CPUScanAndListActivity, pkgName, 1)
            }
        }
        FloatWindow.updateCpuTemp(this@CPUScanAndListActivity, cpuTemp)
        processedCount++
        Thread.sleep(1500)
    }

    /**
     * Registered in initViews and unregistered in onStop once the activity is finishing or being
     * recreated.
     */
    private val batteryReceiver = BatteryReceiver()
    private var pageName = GlobalConfig.sourcePage
    override fun initViews(savedInstanceState: Bundle?) {
        AppendAdHelper.resetAdCount()

        // Sets a global flag that the scan has started.
        GlobalConfig.cpuScanStarted = true
        trackEvent("CPUCool_Scanning_Show" + pageName)
        findViewById<ConstraintLayout>(R.id.cpu_scan_root)
            ?.setBackgroundColor(ContextCompat.getColor(this, R.color.c5_new))
        window.statusBarColor = (
            ContextCompat.getColor(
                this,
                R.color.c5_new
            )
        )
        titleBarView?.setBackgroundColorResource(
            ContextCompat.getColor(
                this,
                R.color.c5_new
            )
        )
        // The dialog is built here so scanDialog is set before onBackPressed can dereference it.
        setupInterruptDialog()
        titleBarView?.setSubPageTitle(R.string.CPU_Cooling)

        // 初始化RecyclerView
        appsAdapter = AppSelectAdapter(appList)
        findViewById<RecyclerView>(R.id.rvApps)?.adapter = appsAdapter
        findViewById<RecyclerView>(R.id.rvApps)?.layoutManager = CommonLinearManager(this)
        findViewById<RecyclerView>(R.id.rvApps)?.itemAnimator = AppItemAnimator()
        findViewById<CPUScanView>(R.id.vgCpuScan)?.startScan()
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        try {
            // A failed registration is only printed; onStop's unregister tolerates that case.
            registerReceiver(batteryReceiver, batteryFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setupTransition()
    }

    override fun initOthers() {
    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
