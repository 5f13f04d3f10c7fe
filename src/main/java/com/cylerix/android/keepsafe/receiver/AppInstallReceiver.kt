package com.cylerix.android.keepsafe.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.command.AppInstallCommand
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.pelrivik.android.base.RxBus
import lib.app.main.feature.event.PackageRemovedEvent

/**
 * Tells the app about installs and removals (AppInstallCommand and PackageRemovedEvent on the RxBus), and looks up the
 * installed user apps for the scans and lists.
 */
class AppInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val pkg = intent.data?.schemeSpecificPart ?: return
        val command = AppInstallCommand()
        command.packageName = pkg
        command.installed = intent.action == Intent.ACTION_PACKAGE_ADDED
        command.appInfo = if (command.installed) getAppInfo(pkg) else null
        RxBus.getInstance().post(command)
        // the security lists drop a removed app (and skip the removal half of an update)
        RxBus.getInstance().post(PackageRemovedEvent(pkg, command.installed, intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)))
    }

    companion object {
        private val context: Context get() = AppContextHolder.getInstance().context

        /** Listens for app installs and removals for as long as the process lives. */
        @JvmStatic
        fun register(context: Context) {
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            filter.addDataScheme("package")
            context.applicationContext.registerReceiver(AppInstallReceiver(), filter)
        }

        /** The installed app, or null when it is not installed. */
        @JvmStatic
        fun getAppInfo(packageName: String?): AppInfo? {
            if (packageName.isNullOrEmpty()) return null
            return try {
                toAppInfo(context.packageManager.getPackageInfo(packageName, 0))
            } catch (e: Exception) {
                null
            }
        }

        /** Installed apps other than system apps and this app. */
        @JvmStatic
        fun getAllApps(): List<AppInfo> = context.packageManager.getInstalledPackages(0)
            .filter { it.applicationInfo != null && it.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
            .filter { it.packageName != context.packageName }
            .map { toAppInfo(it) }

        /** The app's label, or the package name when it is not installed. */
        @JvmStatic
        fun getAppName(packageName: String?): String = getAppInfo(packageName)?.appName ?: (packageName ?: "")

        @JvmStatic
        fun getAppIcon(packageName: String?): Drawable? = try {
            context.packageManager.getApplicationIcon(packageName ?: "")
        } catch (e: Exception) {
            null
        }

        @JvmStatic
        fun isInstalled(packageName: String?): Boolean = getPackage(packageName) != null

        /** Version code of the installed app, or -1 when it is not installed. */
        @JvmStatic
        fun getInstalledVersionCode(packageName: String?): Long = getPackage(packageName)?.let {
            if (android.os.Build.VERSION.SDK_INT >= 28) it.longVersionCode else @Suppress("DEPRECATION") it.versionCode.toLong()
        } ?: -1L

        private fun getPackage(packageName: String?): PackageInfo? = try {
            if (packageName.isNullOrEmpty()) null else context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            null
        }

        @JvmStatic
        fun getIcon(packageName: String?): Drawable? = getAppIcon(packageName)

        private fun toAppInfo(info: PackageInfo): AppInfo {
            val pm = context.packageManager
            val app = AppInfo(info.packageName, info.applicationInfo?.loadLabel(pm)?.toString() ?: info.packageName)
            app.firstInstallTime = info.firstInstallTime
            app.from = try {
                @Suppress("DEPRECATION") pm.getInstallerPackageName(info.packageName)
            } catch (e: Exception) {
                null
            }
            app.fromName = app.from?.let { installer ->
                try {
                    pm.getApplicationLabel(pm.getApplicationInfo(installer, 0)).toString()
                } catch (e: Exception) {
                    null
                }
            }
            return app
        }

        /** The installed apps (as getAllApps), newest install first. */
        @JvmStatic
        fun getRecentInstalledApps(): List<AppInfo> = getAllApps().sortedByDescending { it.firstInstallTime }

        /** Installed user apps that ask for at least one of the listed dangerous permissions. */
        @JvmStatic
        fun getRiskApps(): List<AppInfo> = getAllApps().filter {
            com.cylerix.android.keepsafe.util.AppPermissionUtils.getDangerousPermissionCount(context, it.packageName) > 0
        }
    }
}
