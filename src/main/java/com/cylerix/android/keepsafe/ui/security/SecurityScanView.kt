/*
 * Plays the scan animations, scans the installed apps' apk files one at a time on an io thread,
 * and shows progress, the current package and a count of flagged apps. scanInstalledApps gathers
 * the apk files, trims them to a configured limit and passes them to scanFiles. scanFiles emits
 * one SecurityApp per file to a main-thread subscriber, which updates the view and collects the
 * flagged items. scanFiles reads the view's scanStopped flag, scan engine and result cache, so
 * stopScan and releaseEngine change a scan that is running. When the scan completes, the flagged
 * apps go to VirusStore and to the callback given to startScan.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.app.android.security.data.VirusStore
import com.cylerix.android.keepsafe.adapter.SecurityAdapter
import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.SecurityScan
import com.cylerix.android.keepsafe.data.net.model.Config
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsecure.R
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils
import com.pelrivik.android.base.utils.L
import app.analytics.EventTracker
import app.base.scan.engine.ScanEngine
import java.io.File
import kotlinx.android.synthetic.main.layout_security_scan3.view.*
import rx.Observable
import rx.Subscriber
import rx.Subscription

class SecurityScanView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var animator: ObjectAnimator? = null
    private var scanCallback: ScanCallback? = null
    /**
     * Written by stopScan and read by scanFiles on the io thread before each file.
     */
    private var scanStopped: Boolean = false
    private var subscription: Subscription? = null
    var temp: File? = null
    var scanEngine: ScanEngine? = null
    var scanCount = 0
    /**
     * Minimum time in milliseconds for a whole scan, shared out over the files.
     */
    private val scanDuration = 5000L
    private val securityHelper  by lazy { SecurityScanDaoHelper() }
    /**
     * One-based number of the next item in onNext, so the first item already counts toward
     * progress.
     */
    var hasScan: Int = 1
    /**
     * Starts at -1 so the call from initView shows 0. Each later call adds one flagged app.
     */
    var total = -1

    init {
        initView()
    }

    fun initAnimationViews() {
        img_ripple.setColor(Color.WHITE)
        img_ripple.setStyle(Paint.Style.FILL)
        img_ripple.start()
        shield_scan_view.startScan()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_security_scan3, this)
        initAnimationViews()
        // The engine is given the app's cache directory and is created once per view. onCompleted
        // or releaseEngine releases it.
        temp = File(context.cacheDir.absolutePath)
        scanEngine = ScanEngine()
        scanEngine?.initialize(context, temp)
        scanEngine?.setEnabled(true)

        // The hint shows only until a first scan completes, because onCompleted clears this flag.
        if (KeyValueStore.getInstance().getBoolean("FIRST_SecurityScanView", true)) {
            tv_first.visibility = View.VISIBLE
        } else {
            tv_first.visibility = View.GONE
        }
        updateScoreText()
    }

    @SuppressLint("SetTextI18n")
    private fun updateScoreText() {
        total++
        txv_risk.text = context.getString(R.string.Safety_txt_Score_19, total.toString())
    }

    interface ScanCallback {
        fun onScanFinished(list: List<SecurityAdapter.SecurityApp>)
    }

    fun stopScan() {
        scanStopped = true
        subscription?.unsubscribe()
    }

    @SuppressLint("SetTextI18n")
    fun scanInstalledApps() {
        // scanAppList collects the flagged AppInfo for VirusStore, and mList the matching items
        // for the callback. Both are filled only in onNext, on the main thread.
        val scanAppList = ArrayList<AppInfo>()
        val apkList = AppInstallReceiver.getAllApps()
        val mList = java.util.ArrayList<SecurityAdapter.SecurityApp>()
        val appFiles = ArrayList<File>()
        // The package of each apk: its install path need not show it.
        val packageNames = HashMap<File, String>()
        // A lookup that throws (the app removed since it was listed) leaves out that app alone.
        for (appInfo in apkList) {
            try {
                val applicationInfo = context.packageManager.getApplicationInfo(appInfo.packageName, 0)
                appFiles.add(File(applicationInfo.sourceDir))
                packageNames[appFiles.last()] = appInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // With no stored config, every listed app is scanned.
        KeyValueStore.getInstance().getObject("config", Config::class.java)?.let {
            try {
                // 只保留前 virus_scanning_app_limit 个应用
                for (i in appFiles.size - 1 downTo 0) {
                    // Walks from the end and stops at the first index below the limit. With 10
                    // files and a limit of 6, indexes 9 to 6 are removed and 0 to 5 are kept. A
                    // limit at or above the size removes nothing.
                    if (i < it.virus_scanning_app_limit.toInt()) {
                        break
                    }
                    appFiles.removeAt(i)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        scanCount = appFiles.size
        Log.d("lwn", "需要扫描: ")

        val start = System.currentTimeMillis()
        // Gives each file a minimum time so the scan lasts about scanDuration whatever the app
        // count. For example, 4 files give 5000 / 4 + 1 = 1251 ms each. An empty list makes
        // scanFiles complete at once.
        val duration = if (appFiles.isEmpty()) scanDuration else scanDuration / appFiles.size.toLong() + 1L
        // All view updates sit in the subscriber because scanFiles, sleeps included, runs on an io
        // thread and its items arrive on the main thread.
        subscription = Observable.create<SecurityAdapter.SecurityApp> { emitter ->
            scanFiles(appFiles, packageNames, this, duration, emitter)
            }
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SecurityAdapter.SecurityApp>() {
                override fun onStart() {
                    super.onStart()
                    Log.d("lwn", "onStart: ")
                    // Asks for one item at the start and one more after each item is handled.
                    request(1L)
                }

                override fun onNext(entity: SecurityAdapter.SecurityApp) {
                    Log.d("lwn", "onNext: ")
                    try {
                        txv_scan_path.text = entity.appInfo?.packageName ?: entity.file.absolutePath
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // hasScan counts from 1, so with 4 files the items show 25, 50, 75 and 100
                    // percent. An empty list emits no items, so scanCount is never 0 here.
                    val progress = (hasScan.toFloat() / scanCount * 100).toInt()
                    pb.progress = progress
                    txv_percentage.text = "$progress%"
                    hasScan++
                    if (entity.appInfo?.virusName?.isNotEmpty() == true) {
                        updateScoreText()
                        scanAppList.add(entity.appInfo!!)
                        mList.add(entity)
                    }
                    request(1L)
                }

                // An error is only logged. onCompleted does not run, so the callback is not
                // called.
                override fun onError(e: Throwable?) {
                    L.log("=======onError")
                    Log.d("lwn", "onError: ${e?.toString()}")
                    e?.printStackTrace()
                }

                override fun onCompleted() {
                    if (scanAppList.size > 0) {
                        EventTracker.logEvent("Safety_ Mainpage_Virus_Show")
                        VirusStore.virusApps = scanAppList
                    }
                    // The first completed scan logs its time in milliseconds and its flagged
                    // count, then clears the flag that initView reads for tv_first.
                    if (KeyValueStore.getInstance().getBoolean("FIRST_SecurityScanView", true)) {
                        val end = System.currentTimeMillis()
                        EventTracker.logEvent("Safety_FirstScan_Time", "${end - start}/${scanAppList.size}")
                        KeyValueStore.getInstance().putBoolean("FIRST_SecurityScanView", false)
                    }
                    scanEngine?.release()
                    scanCallback?.onScanFinished(mList)
                }
            })
    }

    /**
     * After this, scanFiles sees a null engine, skips scanApk and falls back to a threat code of
     * 0.
     */
    fun releaseEngine() {
        scanEngine?.release()
        scanEngine = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // Runs before super, while tv_first still has its handler. A null token removes every
        // pending callback and message on it. stopScan is not called.
        tv_first?.handler?.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
        stopAnimation()
    }

    fun startScan(isOnePageScan: Boolean, lifecycle: Lifecycle, onScanCallBack: ScanCallback) {
        // onCompleted reads this callback, so it is stored before the scan starts.
        scanCallback = onScanCallBack
        scanInstalledApps()
    }

    fun stopAnimation() {
        animator?.cancel()
        img_ripple.stop()
        shield_scan_view.stopScan()
    }

    companion object {
        /**
         * 逐个扫描安装包，每个至少耗时 duration 毫秒
         */
        private fun scanFiles(appFiles: ArrayList<File>, packageNames: Map<File, String>, view: SecurityScanView, duration: Long, emitter: Subscriber<in SecurityAdapter.SecurityApp>) {
            for (file in appFiles) {
                // Once stopScan has run, the remaining files are passed over without being
                // emitted, and the loop still ends in onCompleted.
                if (view.scanStopped) {
                    continue
                }
                // Starts with no AppInfo. A missing file or a null lookup leaves it that way, and
                // onNext then shows the file path.
                val temp = SecurityAdapter.SecurityApp(file, null)
                val start = System.currentTimeMillis()
                if (file.exists()) {
                    // The package the apk was listed under: an install directory such as
                    // /data/app/~~Ab-c==/com.example.app-1 does not tell it.
                    val name = packageNames[file]!!
                    val appInfo = AppInstallReceiver.getAppInfo(name)
                    // Whitelisted packages are emitted with their AppInfo but are never scanned.
                    // Test packages are marked suspicious without the engine.
                    if (!VirusWhiteAndBlackUtils.isWhitelistedPackage(name) && appInfo != null) {
                        if (VirusWhiteAndBlackUtils.isTestPackage(name)) {
                            appInfo.virusName = "suspicious app"
                        } else {
                            //白名单 跳过
                            if (view.securityHelper.query(name, file.lastModified().toString()) != null) {
                                temp.appInfo = appInfo
                                val spend = duration - (System.currentTimeMillis() - start)
                                if (spend > 0) {
                                    Thread.sleep(spend)
                                }
                                emitter.onNext(temp)
                                continue
                            }
                            val threatCode = view.scanEngine?.scanApk(file) ?: 0
                            // A positive code is a threat. A code of 0 or below stores the apk in
                            // the cache as clean, so the next scan skips it.
                            if (threatCode > 0) {
                                try {
                                    // The !! throws when the engine or the name is null. The catch
                                    // then leaves the app without a virus name.
                                    appInfo.virusName = view.scanEngine?.getVirusName(threatCode)!!
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else view.securityHelper.insertScanApp(SecurityScan(name, name, file.lastModified().toString()))
                        }
                    }
                    temp.appInfo = appInfo
                }
                // Sleeps out the rest of duration so each file takes at least that long. For
                // example, a 300 ms scan with a duration of 1251 sleeps 951 ms.
                val spend = duration - (System.currentTimeMillis() - start)
                if (spend > 0) {
                    Thread.sleep(spend)
                }
                emitter.onNext(temp)
            }
            emitter.onCompleted()
        }
    }

}
