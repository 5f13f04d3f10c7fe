/*
 * Watches common download folders on shared storage and scans each new file with a ScanEngine,
 * collecting results for later pickup and raising a threat notice. startMonitoring creates one
 * DownloadObserver per existing folder. Each create or move-in event waits one second on an IO
 * thread, then scanFile scans the file and records a RiskFile. A detected threat starts a
 * three-second timer whose notifyThreat moves the records into pendingRiskFiles and shows the
 * notice, and drainRiskFiles hands them out. The watching flag gates every stage, so
 * stopMonitoring also silences scans already queued.
 */
package app.scan.monitor

import android.Manifest
import android.content.Context
import android.os.Environment
import android.os.FileObserver
import android.util.Log
import app.base.scan.engine.ScanEngine
import app.storage.FileUtil
import app.storage.KeyValueStore
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.data.ThreatInfo
import com.cylerix.android.keepsafe.service.RiskFile
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 下载目录监听
 */
object DownloadMonitor {
    private val TAG = "FileObsService"

    /**
     * Paths relative to the external storage root; any that is not an existing directory when
     * monitoring starts is skipped until the next start.
     */
    private val downloadDirs = arrayListOf(
            "Downloads", "Download", "UCDownloads", "SHAREit/apps",
            "SHAREit/download", "SHAREit/files", "Bluetooth"
    )
    private val observers = mutableListOf<FileObserver>()
    private val virusEngine = ScanEngine()
    private val riskFiles = mutableListOf<RiskFile>()

    //保存发现的可能有风险的文件文件
    val pendingRiskFiles = mutableListOf<RiskFile>()

    private var subscription: Disposable? = null

    /**
     * Runs on first access to the object, so the engine is initialized with the app cache
     * directory and enabled before any observer can scan.
     */
    init {
        val application = AppContextHolder.getInstance().context
        val cashDir = File(application.cacheDir.absolutePath)
        virusEngine.initialize(application, cashDir)
        virusEngine.setEnabled(true)
    }

    /**
     * Returns a copy and clears the source, so each entry is handed out once; a second call with
     * no new threats returns an empty list.
     */
    fun drainRiskFiles(): List<RiskFile> {
        val res = pendingRiskFiles.toList()
        pendingRiskFiles.clear()
        return res
    }

    /**
     * Everything in riskFiles, clean files included, is moved to pendingRiskFiles, but the notice
     * carries only the path and virus name that started the timer.
     */
    private fun notifyThreat(filePath: String, virusName: String, context: Context, aLong: Long?) {
        if (!watching) {
            return
        }
        if (riskFiles.isNotEmpty()) {
            synchronized(riskFiles) {
                pendingRiskFiles.addAll(riskFiles)
                riskFiles.clear()
            }
            Log.d(TAG, "readyToSend: ${pendingRiskFiles.size}")

            val threatInfo = ThreatInfo("", "", filePath, virusName)
            RemoteViewManager.instance.showVirusNotice(context, "", "", threatInfo)
        }
    }

    /**
     * Only one timer runs at a time; once it fires, its disposable reports disposed and a new one
     * may start. Threats found at 0 s and 1 s give one notice at 3 s naming the first file, while
     * both records reach pendingRiskFiles.
     */
    private fun scheduleNotify(context: Context, filePath: String, virusName: String) {
        val sub = subscription
        if (sub != null && !sub.isDisposed) {
            return
        } else {
            subscription = Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { notifyThreat(filePath, virusName, context, it) }
        }
    }

    /**
     * Written on the caller's thread and read from FileObserver and IO threads.
     */
    @Volatile
    private var watching: Boolean = false

    /**
     * Nothing starts without both storage permissions, when FILE_DOWNLOAD_NO_LONGER_REMAIN is set,
     * or when already watching, so a repeated call adds no duplicate observers.
     */
    fun startMonitoring() {
        var application = AppContextHolder.getInstance().context
        if (!PermissionsHelper.hasPermissions(application, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return
        }

        //1.是否已经扫完
        if (KeyValueStore.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)) {
            return
        }

        if (watching) {
            return
        }

        watching = true
        Log.d(TAG, "start: ")
        val path = Environment.getExternalStorageDirectory().canonicalPath
        if (!path.isNullOrEmpty()) {
            for (dir in downloadDirs) {
                val fullDir = "$path/$dir"
                if (!File(fullDir).isDirectory) continue
                Log.d(TAG, "start: $fullDir")
                val downloadObserver = DownloadObserver(fullDir)
                observers.add(downloadObserver)
                downloadObserver.startWatching()
            }
        }
    }

    fun stopMonitoring() {
        Log.d(TAG, "stop: ")
        watching = false
        observers.forEach {
            it.stopWatching()
        }
        observers.clear()
    }

    class DownloadObserver(private val dirPath: String) : FileObserver(dirPath,
            FileObserver.CREATE or FileObserver.MOVED_TO) {

        private val tempSuffixes = listOf(".tmp", ".temp", ".Crdownload")

        override fun onEvent(event: Int, path: String?) {
            Log.d(TAG, "onEvent: $event")

            // Checked per event, so setting this flag stops new scans without stopping the
            // observers.
            if (KeyValueStore.getInstance().getBoolean("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)) {
                return
            }
            if (path != null) {
                val fullPath = "$dirPath/$path"
                checkFile(fullPath)
            }
        }

        private fun checkFile(path: String) {
            val file = File(path)
            if (file.exists() && !file.isDirectory) {
                // 延迟1s后扫描文件
                Observable.timer(1, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe {
                            scanFile(path, file, this@DownloadObserver, it)
                        }
            }
        }


        companion object {
            fun scanFile(path: String, file: File, downloadObserver: DownloadObserver, it: Long?) {
                if (!watching) {
                    return
                }
                val result: Int = if (path.endsWith(".apk", true)) {
                    Log.d(TAG, "scanApk: $path")
                    virusEngine.scanApk(file)
                } else {
                    Log.d(TAG, "scanFile: $path")
                    virusEngine.scanFile(file)
                }

                val count = KeyValueStore.getInstance().getLong("scan_file_count", 0).plus(1)
                KeyValueStore.getInstance().putLong("scan_file_count", count)
                // A positive engine result means a threat and is also the key passed to
                // getVirusName; zero or a negative result counts as clean with an empty name.
                val isDanger = result > 0
                Log.d(TAG, "scan result: $result")
                val virusName =  if (isDanger) {
                    Log.d(TAG, "find virus: $path")
                    virusEngine.getVirusName(result)
                } else {
                    ""
                }
                // Clean files that are hidden or still downloading are not recorded: .nomedia or
                // report.pdf.crdownload are dropped, while a clean photo.jpg is recorded with
                // isDanger false.
                if (!isDanger) {
                    val fileName = FileUtil.getFileName(path)
                    //隐藏文件
                    val isPrivateFile = fileName.startsWith(".")
                    val isTempDownloadedFile = downloadObserver.tempSuffixes.any { path.endsWith(it, true) }
                    if (isPrivateFile || isTempDownloadedFile) {
                        return
                    }
                }
                synchronized(riskFiles) { riskFiles.add(RiskFile(isDanger, path, file.name, virusName)) }
                if (isDanger) {
                    scheduleNotify(AppContextHolder.getInstance().context, path, virusName)
                }
            }

        }
    }
}
