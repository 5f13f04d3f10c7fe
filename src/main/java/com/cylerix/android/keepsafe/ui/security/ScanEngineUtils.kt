/*
 * Scans one installed package with a ScanEngine that each instance creates, initializes with the
 * app cache directory and enables at construction. scanPackage resolves the APK on the calling
 * thread, runs runScan on an io thread and hands results to a ScanResultObserver on the main
 * thread. runScan emits null when nothing needs reporting and an AppInfo carrying a virus name
 * otherwise. Clean results are stored with the APK's modification time so an unchanged APK is not
 * scanned again.
 */
package com.cylerix.android.keepsafe.ui.security

import android.content.Context
import android.text.TextUtils
import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.SecurityScan
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.pelrivik.android.base.utils.L
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils
import app.base.AppContextHolder
import app.base.scan.engine.ScanEngine
import rx.Observable
import rx.Subscriber
import java.io.File

class ScanEngineUtils {

    private val context: Context
    private val cacheDir: File
    internal val scanEngine: ScanEngine

    private val securityHelper: SecurityScanDaoHelper by lazy { SecurityScanDaoHelper() }

    init {
        context = AppContextHolder.getInstance().context

        cacheDir = File(context.cacheDir.absolutePath)
        scanEngine = ScanEngine()
        scanEngine.initialize(context, cacheDir)
        scanEngine.setEnabled(true)
    }

    companion object PackageFileFinder {

        /**
         * Returns the installed APK for packageName, or null when the name is empty or the
         * package-manager lookup throws, such as for a package that is not installed.
         */
        fun getApkFile(packageName: String): File? {
            if (TextUtils.isEmpty(packageName)) {
                return null
            }
            var apkFile: File? = null
            try {
                val pm = AppContextHolder.getInstance().context.packageManager
                apkFile = File(pm.getApplicationInfo(packageName, 0).sourceDir)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return apkFile
        }
    }

    fun scanPackage(packageName: String, callback: SecurityScanAppView.ScanCallback) {
        var apkFile: File? = null
        kotlin.run {
            apkFile = PackageFileFinder.getApkFile(packageName)
        }
        Observable.create<AppInfo> { emitter ->
            runScan(apkFile, emitter)
        }.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ScanResultObserver(callback, this))
    }

    private fun runScan(apkFile: File?, emitter: Subscriber<in AppInfo>) {
        if (apkFile != null) {
            // The package name comes from the APK's directory: for
            // /data/app/com.example-1/base.apk the parent splits at "-" to /data/app/com.example,
            // whose last segment com.example is used. A result of three characters or fewer falls
            // back to the APK file name up to its first "-".
            val name = apkFile.parent?.split("-")?.get(0) ?: ""

            var packageName = File(name).name
            if (packageName.length <= 3) {
                packageName = apkFile.name.split("-")[0]
            }

            // The whitelist, test-package and history checks each emit once and call onCompleted
            // before returning, so the engine is not consulted for them.
            if (VirusWhiteAndBlackUtils.isWhitelistedPackage(packageName)) {
                Thread.sleep(20)
                emitter.onNext(null)
                emitter.onCompleted()
                return
            }
            var appInfo = AppInstallReceiver.getAppInfo(packageName)
            if (VirusWhiteAndBlackUtils.isTestPackage(packageName)) {
                if (appInfo != null) {
                    appInfo.virusName = "suspicious app"
                    Thread.sleep(20)
                    emitter.onNext(appInfo)
                    emitter.onCompleted()
                    return
                }
            }

            // The history record is keyed by package name and the APK's lastModified, so an
            // updated APK is scanned again.
            val securityScan = securityHelper.query(packageName, apkFile.lastModified().toString())
            if (securityScan != null) {
                L.d("=====扫过了", packageName)
                Thread.sleep(20)
                emitter.onNext(null)
                emitter.onCompleted()
                return
            }

            // 扫描病毒
            val result = scanEngine.scanFile(apkFile)
            // A positive result is a virus code; it is reported only when AppInfo for the package
            // exists, otherwise nothing is emitted before completion.
            if (result > 0) {
                try {
                    var virusName = scanEngine.getVirusName(result)
                    if (appInfo != null) {
                        appInfo!!.virusName = virusName
                        emitter.onNext(appInfo)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                L.d("=====添加了", packageName)
                var security = SecurityScan(packageName, packageName, apkFile.lastModified().toString())
                securityHelper.insertScanApp(security)
                Thread.sleep(20)
                emitter.onNext(null)
            }
        }

        // Also reached for a null APK, which completes the stream without any onNext.
        L.d("=====")
        emitter.onCompleted()
    }


}
