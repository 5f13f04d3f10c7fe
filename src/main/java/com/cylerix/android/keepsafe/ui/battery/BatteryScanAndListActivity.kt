/*
 * Runs a timed scanning animation on the main thread while a background task collects recently
 * used installed apps, and waits for both before showing them as a checkable list or, if none are
 * found, triggering the optimize button itself. The animation and app-list observables are zipped
 * in initData, so the result appears only once both have emitted. The backing list is shared with
 * the adapter and its check flags are kept by package name. Those flags drive the button state and
 * the optimize click. The click either hands the checked apps to the optimizing page through
 * ScanCache, or opens each checked app's settings page in turn behind a floating progress window,
 * depending on the device check made while collecting.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.graphics.drawable.ColorDrawable
import java.io.Serializable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.pelrivik.baseui.CommonDialog
import app.analytics.EventTracker
import app.config.AppCache2
import lib.app.main.module.event.CloseEvent
import com.cylerix.android.keepsafe.manager.CpuTempManager
import app.scan.data.ScanCache
import com.cylerix.android.keepsafe.data.AccelerateManager
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.service.AccelerationService
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import app.ads.interstitial.getRecentPackagesWithin8Hours
import app.ads.interstitial.getRecentPackagesWithin8HoursAlt
import app.ads.interstitial.isSystemApp
import app.ads.interstitial.AppendAdHelper
import app.ads.interstitial.isUnsupportedDevice
import app.ads.interstitial.InterstitialAds
import com.pelrivik.android.base.utils.L as LogUtils
import app.ads.interstitial.PackageFilter
import com.cylerix.android.keepsafe.util.getCpuCoolDownTemperature
import com.cylerix.android.keepsafe.util.ADFrom
import lib.app.module.feature.util.ad.NativeAdHandle
import app.browser.util.NoChangeItemAnimator as AppItemAnimator
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import com.pelrivik.android.base.utils.L

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_battery_scan_and_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.roundToInt

class BatteryScanAndListActivity : BaseActivity() {
    private val TAG = "BatteryScanAndListActivity"
    override fun initPresenter() { // 保持为空
    }

    // 动画相关
    private var animator: ValueAnimator? = null
    /**
     * Shown by onBackPressed while the scan animator runs; cancel and back-press resume the
     * animator it paused, and confirm finishes the page.
     */
    private var interruptDialog: CommonDialog? = null // 回退dialog
    /**
     * Read once in initData; shown on the scan screen and later passed to applyStatusColor to pick
     * the result colours.
     */
    private var cpuTemperature: Int = 0 // CPU温度
    // 页面结束时销毁
    private var nativeHandle: Any? = null


    /**
     * Keyed by package name. Lookups compare with true, so a missing key counts as unchecked in
     * filters, but the row toggle treats a missing key as checked.
     */
    private val checkedStates = HashMap<String, Boolean>() // 记录每个item的check状态
    /**
     * Wraps appList itself, so filling that list and calling notifyDataSetChanged is enough to
     * show the results.
     */
    private lateinit var appsAdapter: AppsAdapter // 数据适配器

    // 应用数据列表
    private val appList = ArrayList<AppInfoDataSource>()
    // 选择的列表
    private val selectedList = ArrayList<AppInfoDataSource>()
    // 为true时通过浮窗和设置页逐个清理
    private var isSystemMode = false
    /**
     * A 1-based position into the checked packages. onPackageScanned reads it for the float window
     * and onNext advances it after each package.
     */
    private var progressIndex = 1 // 当前处理到第几个进程
    /**
     * Posts the delayed navigation and overlay dismissal after the cleaning run ends.
     */
    private val mainHandler = Handler(Looper.getMainLooper()) // 主线程Handler

    override fun getLayoutId(): Int = R.layout.activity_battery_scan_and_list

    /**
     * Sets up the blue scanning look, the interrupt dialog and the list adapter, then starts the
     * scan widget that onScanFinished stops.
     */
    override fun initView(savedInstanceState: Bundle?) {
        L.log( "sdfsdasdfsdf:initView")

        EventTracker.logEvent("SUM_Battry_Use")
        trackEvent("Battry_Scanning_Show") // Battry_Scanning_Show
        trackEvent("Battery_Scanning_Show") // Battery_Scanning_Show
        trackEvent("Battery_Mainpage_Show") // Battery_Mainpage_Show

        AppendAdHelper.resetAdCount()
        showNativeViewIfNeeded()

        // 初始时使用默认背景
        battery_scan_root?.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        // The status bar and title bar match the root background until applyStatusColor recolours
        // them after the scan.
        window.statusBarColor = ContextCompat.getColor(this, R.color.gradient_blue_start)
        titleBar.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))

        // Built once and reused; onBackPressed checks isVisible so it is not shown twice.
        interruptDialog = CommonDialog()
            .setContentRes(R.string.InterruptScanCheckContent)
            .setConfirmTextRes(R.string.InterruptScan)
            .setCancelTextRes(R.string.permission_cancel)
            .setListener(object : CommonDialog.ActionListener {
                override fun onCancel(integer: Int?) {
                    animator?.resume()
                }
                override fun onConfirm(integer: Int?) {
                    finish()
                }
            })
            .setBackPressListener(object : CommonDialog.BackPressListener {
                override fun call() {
                    animator?.resume()
                }
            })
        titleBar.setSubPageTitle(R.string.PowerSaving)

        appsAdapter = AppsAdapter(appList)
        rvApps.adapter = appsAdapter
        rvApps.layoutManager = LinearLayoutManager(this)
        rvApps.itemAnimator = AppItemAnimator()
        vgCpuScan.startScan() // 启动扫描动画
    }

    /**
     * Resets both lists and reads the temperature before zipping the animation and app-list
     * observables. zip pairs their first items, so onScanFinished runs on the main thread only
     * after the animation has ended and the list is ready. If the animation completes without
     * emitting because the page is finishing, zip emits nothing and the results never show. Each
     * inner observable has its own subscribeOn, which takes precedence over the outer io
     * scheduler.
     */
    override fun initData() {
        L.log( "sdfsdasdfsdf:initData")

        AppCache2.isBatteryPageOpened = true
        L.log(TAG, "100000调用")
        // 获取CPU温度
        cpuTemperature = CpuTempManager.getCpuTemperature()
        tvCpuTemp.text = cpuTemperature.toString()
        // 清空数据列表
        appList.clear()
        // 清空数据列表
        selectedList.clear()

        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Only writes the flag on the first visit; later visits leave it false.
        if (KeyValueStore.getInstance().getBoolean("is_first_to_battery", true)) {
            KeyValueStore.getInstance().putBoolean("is_first_to_battery", false)
        }

        // 合并两个异步任务，动画结束且数据加载完成后显示结果
        Observable.zip(
            createAnimationObservable(),
            createAppListObservable(),
            BiFunction<Boolean, ArrayList<AppInfoDataSource>, ArrayList<AppInfoDataSource>> { _, list -> list }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list ->
                onScanFinished(list)
            }
    }

    /**
     * 设置监听器
     */
    override fun bindListeners() {
        // Which branch runs depends on isSystemMode, set while collecting apps, so this handler
        // relies on the scan having finished first.
        btnAccelerate.setOnClickListener {
            trackEvent("Battry_ScanningResult_OneClick_Click")
            if (CommonUtil.isFastTouch()) return@setOnClickListener

            AccelerateManager.markBatteryTime()

            // On devices flagged by isUnsupportedDevice, the page cleans in place with the
            // floating window showing progress. Otherwise the checked apps are copied in list
            // order and handed over through ScanCache.
            if (isSystemMode) {
                FloatWindow.showBatteryOptimizing(this)
                cleanSelectedApps()

            } else {
                val tempDataSource = ArrayList<AppInfoDataSource>()
                appList.forEach {
                    if (checkedStates[it.packageName] == true) {
                        tempDataSource.add(it)
                    }
                }
                ScanCache.batteryAppInfos = tempDataSource
                startActivity(Intent(this@BatteryScanAndListActivity, BatteryOptimizingActivity::class.java))
            }
            // Called right after either branch starts, including while the in-place cleaning
            // continues asynchronously.
            finish()
        }
    }

    /**
     * 扫描和数据加载都结束后的处理
     */
    private fun onScanFinished(list: ArrayList<AppInfoDataSource>) {
        L.log(TAG, "获取数据结束")
        vgCpuScan.stopScan()
        if (list.isEmpty()) {
            btnAccelerate.performClick()
        } else {
            // Fills the adapter's backing list; showScanResult then marks, sorts and displays it.
            appList.addAll(list)
            vgCpuScan.visibility = View.GONE
            vgResult.visibility = View.VISIBLE
            battery_scan_root?.setBackgroundResource(R.color.bg_new)
            showScanResult()
            applyStatusColor(cpuTemperature.toFloat().roundToInt())
        }
    }

    // ----------------- 异步任务 -----------------
    
    /**
     * 创建应用列表Observable
     */
    private fun createAppListObservable(): Observable<ArrayList<AppInfoDataSource>> {
        // Runs the collection on an io thread because it walks the installed-app and
        // recent-package lists.
        return Observable.create<ArrayList<AppInfoDataSource>> { emitter ->
            collectRunningApps(emitter)
        }
            .subscribeOn(Schedulers.io()) // 把逻辑放到io线程跑
    }

    /**
     * 创建扫描动画Observable
     */
    private fun createAnimationObservable(): Observable<Boolean> {
        // Subscribes on the main thread because ValueAnimator may only be started on a Looper
        // thread.
        return Observable.create<Boolean> { emitter ->
            startAnimation(emitter)
        }
            .subscribeOn(AndroidSchedulers.mainThread())
    }

    // ----------------- 第二个异步任务 -----------------
    /**
     * 收集正在运行的应用，过滤后发送给下游
     * @param emitter
     */
    private fun collectRunningApps(emitter: ObservableEmitter<ArrayList<AppInfoDataSource>>) {
        L.log(TAG, "00调用")
        // Maps package name to app record. Records with a null package name are skipped, and a
        // duplicate name keeps the later record.
        val installedAppMap = HashMap<String, AppInfoDataSource>().apply {
            loadInstalledApps().forEach { app ->
            app.packageName?.let { pkg ->
                this[pkg] = app
            } ?: return@forEach }
        }
        L.log(TAG, "11222调用")
        val packages: List<String>
        // Picks the recent-package source and sets isSystemMode, which later decides how the
        // optimize button cleans.
        if (isUnsupportedDevice(this)) {
            isSystemMode = true
            packages = getRecentPackagesWithin8Hours(this)
            L.log(TAG, "11233调用")
        } else {
            isSystemMode = false
            packages = getRecentPackagesWithin8HoursAlt(this)
        }
        L.log(TAG, "22222调用")


        // Keeps only recent packages found among installed apps for which
        // PackageFilter.isAllowedPackage is false, in recent-package order. A package listed twice
        // is added twice.
        packages.forEach { packageName ->
            installedAppMap[packageName]?.also { app ->
            if (!PackageFilter.isAllowedPackage(packageName)) selectedList.add(app) } ?: return@forEach}

        // Emits the selectedList instance itself; onScanFinished copies it into appList.
        emitter.onNext(selectedList)
        emitter.onComplete()
    }


    /**
     * 清理选中的应用列表
     */
    private fun cleanSelectedApps() {
        // The cleaning flag stays set until onComplete clears it.
        AccelerationService.setCleaning(true)

        // The before and after memory readings are only logged.
        val beforeSize: Double = AppUtils2.getMemoryUsage(this)
        Log.i(TAG, "深度清理前:$beforeSize")
        // 筛选选中的
        val list = appList.mapNotNull { it.packageName?.takeIf { pkg ->
            checkedStates[pkg] == true } }
        list.forEach { packageName -> Log.i(TAG, "需要清理的包为:$packageName") }

        // Each package is handled on an io thread in doOnNext, which opens its settings page and
        // sleeps 1.5 s, and is then passed to the main thread, where onNext counts it.
        Observable.fromIterable(list)
            .compose(bindToLifecycle())
            .observeOn(Schedulers.io())
            .doOnNext { packageName ->
                onPackageScanned(packageName = packageName)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                // Runs once all packages have been handled. The detail page opens after 2 s and
                // the overlay is dismissed after 2.5 s, so the page is up before the floating
                // window goes away.
                override fun onComplete() {
                    Log.i(TAG, "onComplete调用")
                    val finalSize: Double = AppUtils2.getMemoryUsage(this@BatteryScanAndListActivity)
                    Log.i(TAG, "深度清理完成，活动内存为:$finalSize")
                    AccelerationService.setCleaning(false)
                    mainHandler.postDelayed({
                        startActivity(Intent(this@BatteryScanAndListActivity, BatteryDetailActivity::class.java))
                    }, 2000)
                    mainHandler.postDelayed({
                        FloatWindow.dismissBatteryOptimizing(this@BatteryScanAndListActivity)
                    }, 2500)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onNext(packageName: String) {
                    Log.i(TAG, "onNext调用")
                    progressIndex++
                }

                override fun onSubscribe(d: Disposable) {}
            })
    }

    /**
     * 处理单个待清理的包：打开其设置页并更新浮窗进度
     */
    @Throws(InterruptedException::class)
    private fun onPackageScanned(packageName: String) {

        // Skipping our own package also skips the float window update and the pause, though onNext
        // still advances progressIndex.
        if (packageName == this.packageName) {
            Log.i(TAG, "自己的包，不处理")
            return
        }
        // System apps are not opened, but they still get a progress update and a pause.
        if (!isSystemApp(this, packageName)) {
            Log.i(TAG, "打开$packageName 设置页面,线程为${Thread.currentThread().name}")
            openAppSettings(this, packageName,1)
        }

        // Rebuilt on every call from the current check flags. With 3 checked apps and
        // progressIndex 2, the icon comes from element 1 and the window shows 2 of 3.
        val packagesToClean = appList.filter { checkedStates[it.packageName] == true }
        FloatWindow.updateBatteryData(progressIndex, packagesToClean.size,
            AppInstallReceiver.getAppIcon(packagesToClean[progressIndex - 1].packageName!!) ?: ColorDrawable())
        // Blocks the io thread to space the settings pages about 1.5 s apart.
        Thread.sleep(1500)
    }


    // ----------------- 辅助方法 -----------------

    private fun openAppSettings(activity: Activity, packageName: String, requestCode: Int) {
        // Any failure to start the settings screen, for example no matching activity, is caught
        // and only printed.
        try {
            val intent = Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
            }
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载已安装应用
     */
    private fun loadInstalledApps(): List<AppInfoDataSource> {
        // Keeps only package and app name from each entry for the list and the lookup map.
        return AppInstallReceiver.getAllApps().map { info ->
            AppInfoDataSource().apply {
                packageName = info.packageName
                appName = info.appName
            }
        }
    }

    /**
     * 更新 加速按钮
     */
    private fun updateAcceleratorButton() {
        // The button is enabled while at least one row is checked and disabled when every row is
        // unchecked.
        btnAccelerate.isEnabled = checkedStates.values.any { it }
        btnAccelerate.text = getString(R.string.PowerSaving_Optimization)
    }

    /**
     * 显示扫描结果
     */
    private fun showScanResult() {
        // Marks every app checked. Entries here always have a package name, because
        // collectRunningApps only keeps apps found by package name, so the non-null assertions
        // hold.
        trackEvent("Battry_ScanningResult_Show")
        appList.forEach { appInfo ->
            if (!appInfo.packageName.isNullOrEmpty()) {
                checkedStates[appInfo.packageName!!] = true
            }
        }
        appList.forEach { appInfo ->
            checkedStates[appInfo.packageName!!] = true
        }
        // Puts checked rows first. Right after the marking above every flag is true, so the
        // comparator returns 0 throughout and the stable sort keeps the collected order.
        appList.sortWith { o1, o2 ->
            val checked1 = checkedStates[o1.packageName]!!
            val checked2 = checkedStates[o2.packageName]!!
            when {
                checked1 == checked2 -> 0
                checked1 && !checked2 -> -1
                else -> 1
            }
        }
        tvTotalPrograme.text = getString(R.string.PhoneBoost_Result_RunningProgramNumber, appList.size.toString())
        updateAcceleratorButton()
        refreshAppList()
    }

    /**
     * 刷新应用列表
     */
    private fun refreshAppList() {
        // The layout animation must be set before the data change and scheduled after it, so the
        // rows slide in on the next layout.
        val controller: LayoutAnimationController = AnimationUtils.loadLayoutAnimation(
            applicationContext,
            R.anim.layout_animation_from_right_accelerate
        )
        rvApps.layoutAnimation = controller
        rvApps.adapter?.notifyDataSetChanged()
        rvApps.scheduleLayoutAnimation()
    }

    /**
     * 执行扫描动画
     */
    private fun startAnimation(emitter: ObservableEmitter<Boolean>) {
            // Animates 0 to 100 linearly. The duration is 3 s plus InterstitialAds.getRetryDelay()
            // taken as seconds; a delay of 2 gives 5000 ms.
            animator = ValueAnimator.ofFloat(0f, 100f).apply {
                duration = 3000L + (InterstitialAds.getRetryDelay() * 1000L)
                interpolator = LinearInterpolator()
                addUpdateListener {
                    onAnimationTick(emitter, it)
                }
                addListener(object : AnimatorListenerAdapter() {
                    // Also fires when the animator is cancelled, for example in onStop, so the
                    // done signal can come from a cancel.
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        // 扫描动画结束，发送完成信号
                        emitter.onNext(true)
                        emitter.onComplete()
                    }
                })
                start()
            }
    }


    /**
     * 动画进度更新回调
     */
    private fun onAnimationTick(emitter: ObservableEmitter<Boolean>, animation: ValueAnimator) {
        // Once the page is finishing, the emitter completes without a value, which stops the zip
        // before it emits; later ticks repeat a completion that has no effect.
        if (isFinishing) {
            emitter.onComplete()
            return
        }
        val value = animation.animatedValue as Float
        vgCpuScan.setProgress(value)
    }

    /**
     * 根据温度设置状态颜色
     */
    private fun applyStatusColor(tem: Int) {
        // Branches are tested in order: at or below the cool-down temperature is low, at or below
        // 50 is middle, and anything else is high. If getCpuCoolDownTemperature() returned 50 or
        // more, the middle band would never be chosen.
        when {
            tem <= getCpuCoolDownTemperature() -> {
                window.statusBarColor = ContextCompat.getColor(this, R.color.accelarate_detail_low_start)
                titleBar.setBackgroundColorResource(ContextCompat.getColor(this, R.color.accelarate_detail_low_start))
                vgStatus.background = resources.getDrawable(R.drawable.bg_accelerate_detail_low)
            }
            tem <= MEDIUM_TEMPERATURE_THRESHOLD -> {
                window.statusBarColor = ContextCompat.getColor(this, R.color.accelarate_detail_middle_start)
                titleBar.setBackgroundColorResource(ContextCompat.getColor(this, R.color.accelarate_detail_middle_start))
                vgStatus.background = resources.getDrawable(R.drawable.bg_accelerate_detail_middle)
            }
            else -> {
                window.statusBarColor = ContextCompat.getColor(this, R.color.accelarate_detail_high_start)
                titleBar.setBackgroundColorResource(ContextCompat.getColor(this, R.color.accelarate_detail_high_start))
                vgStatus.background = resources.getDrawable(R.drawable.bg_accelerate_detail_high)
            }
        }
    }

    // ----------------- 对象和生命周期 -----------------

    class AppInfoDataSource : Serializable {
        /**
         * Both fields are nullable. packageName is the key for checkedStates, icon lookup and the
         * installed-app map.
         */
        var appName: String? = null
        var packageName: String? = null
    }

    /**
     * While the scan animator runs and the dialog is hidden, back pauses the animation and asks
     * for confirmation instead of leaving. Otherwise it behaves normally.
     */
    override fun onBackPressed() {
        L.log( "sdfsdasdfsdf:onBackPressed")

        if ((interruptDialog == null || !interruptDialog!!.isVisible)
            && (animator != null && animator!!.isRunning)) {
            if (!isFinishing) {
                interruptDialog?.show(supportFragmentManager, TAG)
            }
            animator?.pause()
            return
        }
        super.onBackPressed()
    }

    /**
     * Cleans up only when the page is really finishing. Update listeners are removed before cancel
     * so no tick touches views, and the dialog is dismissed allowing state loss because this can
     * run after state is saved. Any throwable here is swallowed.
     */
    override fun onStop() {
        L.log( "sdfsdasdfsdf:onStop")
        super.onStop()
        if (isFinishing) {
            try {
                try {
                    if (nativeHandle != null) {
                        println("onDestroy native start")
                        (nativeHandle as? NativeAdHandle)?.destroy()
                    }
                } catch (e: Exception) {
                    L.log("onDestroy 异常 $e")
                }
                animator?.removeAllUpdateListeners()
                animator?.cancel()
                if (interruptDialog != null && interruptDialog!!.isVisible) {
                    interruptDialog?.dismissAllowingStateLoss()
                }
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * Delivered on the main thread, so finish runs there whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CloseEvent) {
        finish()
    }

    /**
     * 应用列表适配器
     */
    inner class AppsAdapter(data: MutableList<AppInfoDataSource>) :
        BaseQuickAdapter<AppInfoDataSource, BaseViewHolder>(R.layout.item_battery_app, data) {

        /**
         * Views are recycled, so every bind sets the name, icon, check image and click listener
         * again for the current item.
         */
        override fun convert(helper: BaseViewHolder?, item: AppInfoDataSource?) {
            if (helper != null && item != null) {
                helper.setText(R.id.tv_name, item.appName).setImageDrawable(R.id.iv_thumb,AppInstallReceiver.getAppIcon(item.packageName))

                val packageName = item.packageName
                val checkList = AppCache2.HOT_SOCIAL
                val mLockList: List<String> = checkList.asList()

                val ivChoose = helper.getView<ImageView>(R.id.iv_choose)
                if (mLockList.contains(packageName)) {
                    ivChoose.setImageResource(R.drawable.ic_un_choose)
                }
                // The check image shown reflects only the flag in checkedStates.
                if (checkedStates[packageName] == true) {
                    ivChoose.setImageResource(R.drawable.check_1)
                } else {
                    ivChoose.setImageResource(R.drawable.ic_un_choose)
                }
                // A missing flag is read as checked, so the first tap on such a row unchecks it.
                // The button state is then recomputed and only this row is rebound.
                ivChoose.setOnClickListener {
                    item.packageName?.let { pkg ->
                        checkedStates[pkg] = !(checkedStates[pkg] ?: true)
                    }
                    updateAcceleratorButton()
                    notifyItemChanged(helper.adapterPosition)
                }
            }
        }
    }

    // The battery mix ad goes into the page's ad slot and fades in once loaded.
    private fun showNativeViewIfNeeded() {
        // Returns without loading when the layout has no ad container.
        val container = findViewById<FrameLayout?>(R.id.common_native_ad) ?: return
        InterstitialAds.loadBannerAd(ADFrom.Battery_Done_Mix, container, lifecycle) {
            // The container is revealed only if the page is not already finishing when the ad
            // loads.
            if (!isFinishing) container.visibility = View.VISIBLE
        }
    }

    /**
     * MEDIUM_TEMPERATURE_THRESHOLD is the inclusive upper bound of the middle colour band in
     * applyStatusColor.
     */
    companion object {
        // 中等温度上限
        private const val MEDIUM_TEMPERATURE_THRESHOLD = 50
    }
}
