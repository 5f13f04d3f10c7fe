/*
 * Watches a fixed set of download folders under external storage and scans each file created in or
 * moved into them with a ScanEngine. One observer per existing folder hands each event to a scan
 * delayed by one second on an io thread. Results collect in pendingRisks, and readyToSend batches
 * them into readyRisks on the main thread after three seconds and shows one notification. The
 * volatile scanning flag, set by startWatching and cleared by stopWatching, gates each delayed
 * step, so queued work is skipped after a stop. Callers read results by copying, filtering or
 * draining readyRisks.
 */
package com.cylerix.android.keepsafe.service

import android.Manifest
import android.os.Environment
import android.os.FileObserver
import android.util.Log

import app.base.scan.engine.ScanEngine
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.pelrivik.android.base.BaseApp
import app.storage.FileUtil as FileUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

object FileObsService {

    private var tag = "FileObsService"
    /**
     * Folder paths relative to the external storage root; startWatching skips any that is not an
     * existing directory.
     */
    private val downloadDirNames = listOf("Downloads", "Download", "UCDownloads", "SHAREit/apps", "SHAREit/download", "SHAREit/files", "Buletooth")
    /**
     * Live observers, kept so stopWatching can stop and drop every one.
     */
    private val observers = mutableListOf<FileObserver>()


    private var scanEngine = ScanEngine()

    /**
     * Scan results waiting for the next batch; writes lock on the list itself.
     */
    private val pendingRisks = mutableListOf<RiskFile>()

    /**
     * Batched results, read through the copy, filter and drain methods below.
     */
    private val readyRisks = mutableListOf<RiskFile>()

    /**
     * Returns a new list of only the flagged entries and leaves readyRisks unchanged.
     */
    fun getVirusFiles(): List<RiskFile> {
        return readyRisks.filter { it.risk }
    }

    fun copyReadyFiles(): List<RiskFile> = readyRisks.toList()

    /**
     * Takes a snapshot and then empties readyRisks, so each batch is handed out once.
     */
    fun drainReadyFiles(): List<RiskFile> {
        val list = readyRisks.toList()
        readyRisks.clear()
        return list
    }

    private var readyDisposable: Disposable? = null

    /**
     * Written by start and stop and read on io and main threads, hence volatile.
     */
    @Volatile
    private var scanning = false

    class SafeFileObs(
        private val dirPath: String
    ) : FileObserver(dirPath, FileObserver.CREATE or FileObserver.MOVED_TO) {

        /**
         * Matched case-insensitively, so a clean file ending in .crdownload or .TMP is dropped.
         */
        val ignoredSuffixes = listOf(".tmp", ".temp", ".Crdownload")

        override fun onEvent(event: Int, path: String?) {
            Log.d(tag, "onEvent: $event")
            path?.let {
                val fullPath = "$dirPath/$path"
                scheduleScan(fullPath)
            } ?: return
        }
        /**
         * Files already gone when the event arrives, and directories, are not scanned.
         */
        private fun scheduleScan(path: String) {
            val file = File(path)
            if (!file.exists() || file.isDirectory) {
                return
            }

            Observable.timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // A stopWatching during the one-second delay cancels this scan.
                    if (!scanning) return@subscribe
                    val r = if (path.endsWith(".apk", true)) {
                        Log.d(tag, "scanApk: $path")
                        scanEngine.scanApk(file)
                    } else {
                        Log.d(tag, "scanFile: $path")
                        scanEngine.scanFile(file)
                    }
                    // The counter is read and then written under a lock, so two concurrent scans
                    // cannot both store the same count.
                    synchronized(FileObsService) {
                        val scanFileCount = SPHelper.getInstance().getLong("scan_file_count", 0L)
                        SPHelper.getInstance().putLongMmkv("scan_file_count", scanFileCount + 1)
                    }
                    val isVirus = r > 0
                    Log.d(tag, "scan result: $r")
                    val virusName = if (isVirus) {
                        Log.d(tag, "find virus: $path")
                        scanEngine.getVirusName(r)
                    } else ""

                    // Only clean files are filtered. A clean .hidden or report.tmp is dropped,
                    // while a flagged file is kept whatever its name.
                    if (!isVirus) {
                        val name = FileUtils.getFileName(path)
                        if (name.startsWith(".")) return@subscribe
                        for (suffix in ignoredSuffixes) {
                            if (path.endsWith(suffix, true)) {
                                return@subscribe
                            }
                        }
                    }
                    synchronized(pendingRisks) {
                        pendingRisks.add(RiskFile(isVirus, path, file.name, virusName))
                    }
                    readyToSend()
                }
        }
    }


    fun startWatching() {
        if (!PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return
        }
        if (SPHelper.getInstance().checkFlag("FILE_DOWNLOAD_NO_LONGER_REMAIN", false)) {
            return
        }
        // The flag also guards against starting twice; a repeat call does nothing until
        // stopWatching.
        if (scanning) return
        scanning = true
        Log.d(tag, "start: ")
        val rootDir = Environment.getExternalStorageDirectory().canonicalPath ?: return
        if (rootDir.isEmpty()) return
        for (name in downloadDirNames) {
            val path = "$rootDir/$name"
            if (!File(path).isDirectory) continue
            Log.d(tag, "start: $path")
            SafeFileObs(path)
                .also { observers.add(it) }
                .startWatching()
        }
    }

    fun stopWatching() {
        Log.d(tag, "stop: ")
        scanning = false
        observers.forEach { it.stopWatching() }
        observers.clear()
    }

    /**
     * Synchronized so that at most one three-second timer is pending, and results arriving during
     * it join the same batch. For example, scans finishing at 0 s, 1 s and 2.5 s produce one
     * notification at about 3 s.
     */
    @Synchronized
    private fun readyToSend() {
        if (readyDisposable != null && !readyDisposable!!.isDisposed) return

        readyDisposable = Observable.timer(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!scanning) return@subscribe
                if (pendingRisks.isNotEmpty()) {
                    synchronized(pendingRisks) {
                        readyRisks += pendingRisks
                        pendingRisks.clear()
                    }
                    Log.d(tag, "readyToSend: ${readyRisks.size}")

                    RemoteViewManager.showRiskFileNotification()

                }
            }

    }

    /**
     * Runs once, on first access to the object, and prepares the engine with the app cache
     * directory before any observer exists.
     */
    init {
        BaseApp.getInstance().apply{
            scanEngine.initialize(getContext(), File(getContext().cacheDir.absolutePath))
            scanEngine.setEnabled(true)
        }
    }


}
