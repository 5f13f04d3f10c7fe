package app.base.scan.engine

import android.Manifest
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.cylerix.android.keepsafe.util.VirusWhiteAndBlackUtils
import java.io.File
import java.util.zip.ZipFile

/**
 * The app's virus engine. It classifies an APK by its package name (the white and black lists in
 * VirusWhiteAndBlackUtils) and the permissions it asks for, and any other file by its name and
 * content. scanFile/scanApk return a threat code: above 0 a threat (getVirusName names it), 0 clean,
 * -1 not scanned (engine off, released, or the file unreadable).
 */
class ScanEngine {

    private var context: Context? = null
    private var enabled = false

    fun initialize(context: Context, cacheDir: File?) {
        this.context = context.applicationContext ?: context
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun release() {
        context = null
        enabled = false
    }

    /** Any file: an APK (by suffix or content) goes to scanApk, others are judged by name. */
    fun scanFile(file: File): Int {
        if (!enabled || !file.isFile || !file.canRead()) return NOT_SCANNED
        if (file.name.endsWith(".apk", true)) return scanApk(file)
        if (containsDex(file)) return HIDDEN_APK
        val parts = file.name.lowercase().split(".")
        if (parts.size >= 3 && parts.last() in EXECUTABLES && parts[parts.size - 2] in DOCUMENTS) {
            return DISGUISED_EXECUTABLE
        }
        return CLEAN
    }

    /** An APK file: read from the archive, or else the installed package whose sourceDir it is. */
    fun scanApk(file: File): Int {
        val pm = context?.packageManager
        if (!enabled || pm == null || !file.isFile) return NOT_SCANNED
        val flags = PackageManager.GET_PERMISSIONS
        val info = pm.getPackageArchiveInfo(file.path, flags)
            ?: pm.getInstalledPackages(flags).firstOrNull { it.applicationInfo?.sourceDir == file.path }
            ?: return NOT_SCANNED
        return classify(info)
    }

    fun getVirusName(code: Int): String = NAMES[code] ?: throw IllegalArgumentException("no threat code $code")

    companion object {
        const val NOT_SCANNED = -1
        const val CLEAN = 0
        const val BLACKLISTED = 1
        const val SMS_TROJAN = 2
        const val LOCKER = 3
        const val SPYWARE = 4
        const val DISGUISED_EXECUTABLE = 5
        const val HIDDEN_APK = 6

        private val NAMES = mapOf(
            BLACKLISTED to "Android.Riskware.Blacklisted",
            SMS_TROJAN to "Android.Trojan.SmsSender",
            LOCKER to "Android.Ransom.Locker",
            SPYWARE to "Android.Spyware.Monitor",
            DISGUISED_EXECUTABLE to "Trojan.DisguisedExecutable",
            HIDDEN_APK to "Android.Dropper.HiddenApk"
        )
        private val EXECUTABLES = setOf("exe", "scr", "bat", "cmd", "com", "pif", "vbs", "js", "apk")
        private val DOCUMENTS = setOf("pdf", "doc", "docx", "xls", "xlsx", "txt", "jpg", "jpeg", "png", "mp3", "mp4", "zip")
        private val SPY_PERMISSIONS = setOf(
            Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA
        )

        /** Whitelist first, then the black list, then the permission rules in order. */
        fun classify(info: PackageInfo): Int {
            val pkg = info.packageName ?: return CLEAN
            if (VirusWhiteAndBlackUtils.isWhitelistedPackage(pkg)) return CLEAN
            if (VirusWhiteAndBlackUtils.isTestPackage(pkg)) return BLACKLISTED
            val perms = info.requestedPermissions?.toSet() ?: emptySet()
            if (Manifest.permission.SEND_SMS in perms &&
                (Manifest.permission.RECEIVE_SMS in perms || Manifest.permission.READ_SMS in perms)) return SMS_TROJAN
            if (Manifest.permission.SYSTEM_ALERT_WINDOW in perms && Manifest.permission.BIND_DEVICE_ADMIN in perms) return LOCKER
            if (perms.count { it in SPY_PERMISSIONS } >= 5 && Manifest.permission.RECEIVE_BOOT_COMPLETED in perms) return SPYWARE
            return CLEAN
        }

        private fun containsDex(file: File): Boolean = try {
            ZipFile(file).use { it.getEntry("classes.dex") != null }
        } catch (e: Exception) {
            false
        }
    }
}
