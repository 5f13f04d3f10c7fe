/*
 * A LinearLayout that runs a two-part security scan and shows its progress. startScan starts four
 * things: an Rx stream that checks each installed app's apk on an IO thread and reports on the
 * main thread, a coroutine that walks external storage into a blocking queue, a coroutine loop
 * that takes paths off that queue and scans them with the engine, and a one-second timer. Each
 * scan sets its completion flag and posts checkFinish, which does the finishing work once, after
 * both flags are set. canContinue pauses the file loop and the timer and holds app results, and
 * the shared counters are changed under the riskFiles lock.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Environment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.SecurityScan
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.service.RiskFile
import com.cylerix.android.keepsafe.widget.RubikTextView
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils
import app.base.scan.engine.ScanEngine
import common.util.display.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random

class SecurityFullScanView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * How the view reports to its host: setTopColor when the header turns to the risk colour or
     * back, and onScanFinished from checkFinish with the collected risks.
     */
    interface ScanCallback {
        fun setTopColor(@ColorRes colorRes: Int)
        fun onScanFinished(riskFiles: MutableList<RiskFile>?)
    }

    /**
     * Counts app results as they arrive on the main thread, null results included, and also serves
     * as the index into appFiles for the path that is shown.
     */
    @Volatile
    var hasScanAppCount = 0
    private val securityHelper by lazy { SecurityScanDaoHelper() }
    // The app stream (main thread) and the file loop (IO thread) add risks at the same time; their
    // increments of scanCount and malwareCount hold this list's lock too.
    private val riskFiles: MutableList<RiskFile> = Collections.synchronizedList(mutableListOf())
    /**
     * Label loaded in initView and placed before every path shown in txv_path.
     */
    var scaning: String = ""
    var scanEngine: ScanEngine? = null
    /**
     * Set by the file loop once nothing is left, or by stopScan; it ends the loop and is one of
     * the two flags checkFinish waits for.
     */
    var scanFileCompleter = false
    @Volatile
    var scanApkCompleter = false
    /**
     * False stops the file loop, skips timer ticks and holds app results in doOnNext.
     */
    @Volatile
    var canContinue = true
    /**
     * Set once the storage walk has queued every path; until then an empty queue does not end the
     * file loop.
     */
    var scanFileCountedCompleter = false
    @Volatile
    var animateComplete = false
    var temp: File? = null
    /**
     * Upper bound for testRiskFile; with the 0 set here, testRiskFile < riskLimit is false and the
     * file loop adds no simulated risk.
     */
    private var riskLimit = 0
    /**
     * Incremented by both scanners under the riskFiles lock, and overwritten by updateMalwareCount
     * and updateRiskCount.
     */
    @Volatile
    var malwareCount = 0
    private var finishAnimator: ObjectAnimator? = null
    var scanCallback: ScanCallback? = null

    /**
     * Single thread that runs the elapsed-time tick; release shuts it down.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private var timerFuture: ScheduledFuture<*>? = null
    /**
     * DateFormat.format takes a Number as milliseconds, so 75000 is shown as "01:15".
     */
    private var elapsedMillis: Int = 0
    // Formats a duration, so it reads the time in UTC: a local zone would add its offset's minutes.
    private val timeFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Unbounded, so put never blocks: the walk fills it and the file loop drains it.
     */
    private val fileQueue = LinkedBlockingQueue<String>()
    /**
     * The running file loop; launchFileScan cancels it before starting a new one, so a resume does
     * not leave two loops.
     */
    var job: Job? = null

    /**
     * Counts both delivered app results and files taken from the queue, and checkFinish adds it to
     * the stored "scan_file_count".
     */
    @Volatile
    var scanCount = 0

    /**
     * Ensures that updateCounts switches to the risk colour only once per view.
     */
    private val colorChanged = AtomicBoolean(false)

    init {
        initView()
    }

    /**
     * The completion flag is set even when listFiles returns null for the root, so the file loop
     * can still end with an empty queue.
     */
    private fun getFiles() {
        val path = Environment.getExternalStorageDirectory()
        CoroutineScope(Dispatchers.IO).launch {
            path?.listFiles()?.let {
                scanFiles(it)
            }
            scanFileCountedCompleter = true
        }
    }

    /**
     * Walks depth-first and queues regular files; a directory whose listing is null is skipped,
     * and an exception inside a subdirectory is caught so the walk goes on with its siblings.
     */
    fun scanFiles(files: Array<File>) {
        if (files.isNotEmpty()) {
            for (file in files) {
                if (file.isFile) {
                    enqueueFile(file.absolutePath)
                } else if (file.isDirectory) {
                    file.listFiles()?.apply {
                        try {
                            file.listFiles()?.let { scanFiles(it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    fun enqueueFile(filePath: String) {
        fileQueue.put(filePath)
    }

    /**
     * Blocks while the queue is empty; the loop calls it only after queueSize reports at least one
     * path.
     */
    fun takeFile(): String {
        return fileQueue.take()
    }

    /**
     * Marks both scans done, so the posted check finishes at once with the results found so far;
     * the file loop leaves at its next check and any held app result is released.
     */
    fun stopScan() {
        canContinue = false
        scanFileCompleter = true
        scanApkCompleter = true
        postCheckFinish()
    }

    /**
     * The apk list is built on the calling thread before the stream starts, and the packageNames
     * map ties each file back to its package.
     */
    fun scanApps() {
        val appInfos = AppInstallReceiver.getAllApps()
        val appFiles = ArrayList<File>()
        // The package of each apk: its install path need not show it.
        val packageNames = HashMap<File, String>()
        for (appInfo in appInfos) {
            // An app that cannot be looked up (removed since it was listed) is left out alone.
            try {
                val pi = context.packageManager.getApplicationInfo(appInfo.packageName, 0)
                appFiles.add(File(pi.sourceDir))
                packageNames[appFiles.last()] = appInfo.packageName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // For each apk that still exists, the stream emits null for a clean, whitelisted or
        // already-recorded app, or an AppInfo carrying a virus name for a risk.
        rx.Observable.create(rx.Observable.OnSubscribe<AppInfo> {
            for (file in appFiles) {
                if (file.exists()) {
                    // The package the apk was listed under: an install directory such as
                    // "/data/app/~~Ab-c==/com.example.app-1" does not tell it.
                    val packageName = packageNames[file]!!
                    // Whitelisted packages are reported clean without an engine scan.
                    val allowAny = VirusWhiteAndBlackUtils.isWhitelistedPackage(packageName)
                    if (allowAny) {
                        Thread.sleep(20)
                        it.onNext(null)
                        continue
                    }
                    val appInfo: AppInfo? = AppInstallReceiver.getAppInfo(packageName)
                    // A test package is reported as a risk with a fixed name and no engine scan;
                    // with no AppInfo it emits nothing.
                    val test = VirusWhiteAndBlackUtils.isTestPackage(packageName)
                    if (test) {
                        if (appInfo == null) {
                            continue
                        }
                        appInfo.setVirusName("suspicious app")
                        Thread.sleep(20)
                        it.onNext(appInfo)
                        continue
                    }
                    // A stored record for this package with this apk's lastModified means the same
                    // file was found clean earlier; a changed apk gets a new timestamp and is
                    // scanned again.
                    if (securityHelper.query(packageName, file.lastModified().toString()) != null) {
                        Thread.sleep(20)
                        it.onNext(null)
                        continue
                    }
                    // A result above 0 is a detection, and the same value is passed to
                    // getVirusName to look up the name.
                    val result = scanEngine?.scanApk(file)
                    if (result!! > 0) {
                        try {
                            val virusName = scanEngine?.getVirusName(result)!!
                            if (appInfo == null) {
                                continue
                            }
                            appInfo.setVirusName(virusName)
                            it.onNext(appInfo)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Clean apps are recorded under their package and timestamp so the next
                        // scan can skip them.
                        securityHelper.insertScanApp(
                            SecurityScan(
                                packageName,
                                packageName,
                                file.lastModified().toString()
                            )
                        )
                        Thread.sleep(20)
                        it.onNext(null)
                    }
                }
            }
            it.onCompleted()
        }).doOnNext(rx.functions.Action1<AppInfo> {
            // Hold each result until scanning may continue; a scan that stopScan or release ended
            // holds it no longer.
            while (true) {
                if (canContinue || scanApkCompleter) {
                    break
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : rx.Observer<AppInfo> {
                override fun onNext(t: AppInfo?) {
                    try {
                        // If hasScanAppCount falls outside appFiles, the exception is caught and
                        // only the path text is skipped.
                        findViewById<TextView>(R.id.txv_path).text =
                            scaning + appFiles.get(hasScanAppCount).absolutePath
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    hasScanAppCount++
                    synchronized(riskFiles) { scanCount++ }
                    // A non-null item is a risk; the first RiskFile argument is false for apps
                    // here and true for file risks.
                    t?.run {
                        synchronized(riskFiles) { malwareCount++ }
                        riskFiles.add(RiskFile(false, packageName, appName, virusName, 1))
                    }
                    updateCounts()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onCompleted() {
                    scanApkCompleter = true
                    postCheckFinish()
                }
            })
    }

    /**
     * Runs on the main thread. It recolours the header once, the first time a risk is counted, and
     * rewrites all three counters on every call.
     */
    fun updateCounts() {
        if (malwareCount > 0) {
            if (colorChanged.compareAndSet(false, true)) {
                // colorChanged 为 false，表示它是第一次将其更改为 true
                // 这里开始改变颜色的逻辑
                findViewById<View>(R.id.v_top_bg)?.setBackgroundResource(R.color.t7_new)
                scanCallback?.setTopColor(R.color.t7_new)
            }
        }
        findViewById<RubikTextView>(R.id.tv_malware_count)?.text = malwareCount.toString()
        findViewById<RubikTextView>(R.id.tv_apps_scanned)?.text = hasScanAppCount.toString()
        findViewById<RubikTextView>(R.id.tv_files_scanned)?.text = scanCount.toString()
    }

    /**
     * Called from init, so the engine is already initialized, with the cache directory as its temp
     * folder, before startScan can use it.
     */
    fun initView() {
        // The merged rows stack: side by side the full-width header leaves the counts no room.
        orientation = VERTICAL
        LayoutInflater.from(context)
            .inflate(R.layout.layout_security_full_scan, this)
        temp = File(context.cacheDir.absolutePath)
        scanEngine = ScanEngine()
        scanEngine?.apply {
            initialize(this@SecurityFullScanView.context, this@SecurityFullScanView.temp)
            setEnabled(true)
        }
        scaning = context.getString(R.string.JunkFiles_Scanning)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Only the finish animation is cancelled here; scans and the timer keep running until release
     * or stopScan.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimator()
    }

    /**
     * The file loop may start before the walk has queued anything, and it keeps looping until the
     * walk flag is set. The timer's first tick comes at delay 0, so "00:01" shows right away.
     */
    fun startScan() {
        scanApps()
        getFiles()
        launchFileScan();
        timerFuture = scheduler.scheduleAtFixedRate({
            if (canContinue) {
                elapsedMillis += 1000
                // The tick runs on the scheduler thread, so the text is set through a coroutine on
                // Main.
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<RubikTextView>(R.id.tv_time_scanned)?.text =
                        timeFormat.format(elapsedMillis)
                }
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    fun cancelAnimator() {
        finishAnimator?.cancel()
    }

    var testRiskFile = 0
    /**
     * Each pass either scans one queued path or, when the queue is empty and the walk is done,
     * marks the file scan complete; the counters are redrawn on Main after every pass.
     */
    fun launchFileScan() {
        job?.cancel()
        job = CoroutineScope(Dispatchers.IO).launch {
            try {
                while (true) {
                    // After a pause breaks the loop, the queue keeps the remaining paths for
                    // resumeScan; the postCheckFinish that follows finds scanFileCompleter false
                    // and does nothing.
                    if (!canContinue || scanFileCompleter) break
                    if (queueSize() > 0) {
                        val path = takeFile().apply {
                            // Counted when taken, so files that fail to scan are still counted.
                            synchronized(riskFiles) { scanCount++ }
                        }
                        // A file that fails to scan is skipped alone; the loop goes on to the next.
                        try {
                            val file = File(path)
                            var result = scanEngine?.scanFile(file)
                            // Reports a simulated risk while testRiskFile is below riskLimit
                            if (testRiskFile < riskLimit && Random.nextBoolean()) {
                                testRiskFile++
                                result = 1
                            }
                            if (result!! > 0) {
                                val virusName = scanEngine?.getVirusName(result)!!
                                riskFiles.add(
                                    RiskFile(
                                        true,
                                        file.absolutePath,
                                        file.name,
                                        virusName
                                    )
                                )
                                synchronized(riskFiles) { malwareCount++ }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        withContext(Dispatchers.Main) {
                            findViewById<TextView>(R.id.txv_path)?.text = "$scaning$path"
                        }
                    } else if (scanFileCountedCompleter) {
                        scanFileCompleter = true
                    }
                    withContext(Dispatchers.Main) {
                        updateCounts()
                    }
                }
                // Not reached when the loop is cancelled (release, or a resumed scan's new loop).
                postCheckFinish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun queueSize(): Int {
        return fileQueue.size
    }

    fun releaseEngine() {
        scanEngine?.release()
        scanEngine = null
    }

    /**
     * Posting to the view's message queue runs checkFinish on the main thread in order, whether
     * the caller is the IO loop or the main thread.
     */
    fun postCheckFinish() {
        post {
            checkFinish()
        }
    }

    /**
     * Each scan posts a check when it ends, so the finishing work runs once the second of the two
     * has completed; a check that arrives after the finish (both posted late) does nothing.
     */
    private fun checkFinish() {
        if (animateComplete || scanFileCompleter.not() || scanApkCompleter.not()) {
            return
        }
        // Accumulates across scans: a stored 500 plus a scanCount of 120 gives 620.
        KeyValueStore.getInstance().putLong(
            "scan_file_count",
            KeyValueStore.getInstance()
                .getLong("scan_file_count", 0) + scanCount
        )
        animateComplete = true
        // After stopScan the file loop may still be scanning a file: the engine is freed once it ends.
        job?.invokeOnCompletion { releaseEngine() } ?: releaseEngine()
        timerFuture?.cancel(true)
        findViewById<ProgressBar>(R.id.pb)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.txv_path)?.visibility = View.INVISIBLE
        // With no risks, the count is replaced by the no-threats icon and text.
        if (malwareCount == 0) {
            findViewById<RubikTextView>(R.id.tv_malware_count)?.visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_no_threats)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_malware_found_tip)
                ?.setText(R.string.No_Threats_Found)
        }
        findViewById<ConstraintLayout>(R.id.cl_malware_found_info)?.let {
            // Slides the result card down 16 dp over 500 ms.
            finishAnimator = ObjectAnimator.ofFloat(
                it, View.TRANSLATION_Y,
                DimenUtil.dpToPx(16f)
            ).apply {
                duration = 500
            }
            GlobalScope.launch(Dispatchers.Main) {
                finishAnimator?.start()
            }
        }
        // Passes the synchronized list itself, so later changes to it are visible to the host.
        scanCallback?.onScanFinished(riskFiles)
    }

    fun hasRiskFiles(): Boolean {
        return riskFiles.size > 0
    }

    /**
     * Unlike updateCounts, this can set the header back to c5_new when the count reaches 0, and it
     * switches the icon and tip either way; colorChanged is not reset.
     */
    fun updateMalwareCount(count: Int) {
        this.malwareCount = count
        findViewById<RubikTextView>(R.id.tv_malware_count)?.text =
            this.malwareCount.toString()
        if (this.malwareCount == 0) {
            findViewById<View>(R.id.v_top_bg)
                ?.setBackgroundResource(R.color.c5_new)
            scanCallback?.setTopColor(R.color.c5_new)
            findViewById<RubikTextView>(R.id.tv_malware_count)?.visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_no_threats)?.visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.tv_malware_found_tip)
                ?.setText(R.string.No_Threats_Found)
        } else {
            findViewById<View>(R.id.v_top_bg)
                ?.setBackgroundResource(R.color.t7_new)
            scanCallback?.setTopColor(R.color.t7_new)
            findViewById<RubikTextView>(R.id.tv_malware_count)?.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_no_threats)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_malware_found_tip)
                ?.setText(R.string.Malware_Found)
        }
    }

    /** True until both the app scan and the file scan have completed. */
    val isScanning: Boolean
        get() = !(scanFileCompleter && scanApkCompleter)

    /** The risk count after rows left the result list. */
    fun updateRiskCount(count: Int) {
        // updateCounts switches the colour only while colorChanged is still false, so a lower
        // count here does not restore the earlier colour.
        malwareCount = count
        updateCounts()
    }

    /** Stops taking files from the queue; the timer stops too, through canContinue. */
    fun pauseScan() {
        canContinue = false
    }

    /**
     * Starts a fresh loop over the paths still queued; launchFileScan first cancels any loop that
     * is still running.
     */
    fun resumeScan() {
        canContinue = true
        launchFileScan()
    }

    /**
     * Stops the timer and the file loop, lets go of a held app scan and frees the engine (once the
     * file loop has ended) when the page goes away.
     */
    fun release() {
        // canContinue and the flag are set before anything is cancelled, so a held app result is
        // let go and the loop and the timer stop taking work.
        canContinue = false
        scanApkCompleter = true
        timerFuture?.cancel(true)
        scheduler.shutdownNow()
        job?.cancel()
        job?.invokeOnCompletion { releaseEngine() } ?: releaseEngine()
    }
}
