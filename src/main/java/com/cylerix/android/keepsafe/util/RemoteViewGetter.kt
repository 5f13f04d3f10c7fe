/*
 * Builds the notification RemoteViews for a RemoteType. createRemoteViews stores the isSafe flag
 * in alternate, then fills in the title from typeTitles, a description chosen by getDesc, a
 * per-type icon and a randomly picked background. For speed-up, trash and safety, getDesc uses
 * alternate to choose between a fixed string and one filled with live numbers from CleanUtils,
 * TrashCleanGlobalManager or KeepLiveService. The CPU and battery texts pick a random template on
 * each call.
 */
package com.cylerix.android.keepsafe.util

import android.app.Application
import android.widget.RemoteViews
import com.cylerix.android.keepsafe.service.KeepLiveService
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.StorageUtil
import java.util.Locale

class RemoteViewGetter {
    private val context: Application = BaseApp.getInstance().getApplication()

    /**
     * Set by createRemoteViews on every call and read by getDesc during that same call. It must be
     * assigned before getDesc runs, or the description follows the previous call's flag.
     */
    private var alternate: Boolean = false

    private val backgrounds = arrayOf(
        R.layout.remoteview_action_big,
        R.layout.remoteview_action_normal
    )

    private val bgDrawables = arrayOf(
        R.drawable.bg_remote_1,
        R.drawable.bg_remote_2,
        R.drawable.bg_remote_3
    )
    private val typeTitles: Map<RemoteType, Int> = mapOf(
        RemoteType.SPEED_UP to R.string.Notification_txt_speedup_0,
        RemoteType.CPU to R.string.Notification_txt_cpu_0,
        RemoteType.BATTERY to R.string.Notification_txt_battery_0,
        RemoteType.SAFE to R.string.safety_txt_Virusscan,
        RemoteType.TRASH to R.string.Notification_txt_clean_0
    )
    private val trashDescs = arrayOf(
        R.string.Notification_txt_clean_2,
        R.string.Notification_txt_clean_3,
        R.string.Notification_txt_clean_4
    )
    private val typeDescs: Map<RemoteType, Int> = mapOf(
        RemoteType.SPEED_UP to R.string.Notificationbar_RemainingMemory_SpeedUp,
        RemoteType.CPU to R.string.home_txt_cooldown,
        RemoteType.BATTERY to R.string.PowerSaving_Save_Now,
        RemoteType.SAFE to R.string.Home_Ball_ButtonScan,
        RemoteType.TRASH to R.string.CleanRecords_lean_Rightnow
    )
    private val cpuDescs = arrayOf(
        R.string.Notification_txt_cpu_1,
        R.string.Notification_txt_cpu_2,
        R.string.Notification_txt_cpu_3
    )
    private val batteryDescs = arrayOf(
        R.string.Notification_txt_battery_1,
        R.string.PowerSaving_Notification
    )

    private fun getTitle(type: RemoteType): String {
        val res = typeTitles[type]
        // Falls back to an empty title for a type that has no entry in typeTitles.
        return if (res != null) context.getString(res) else ""
    }

    private fun getDesc(type: RemoteType): String =
        when (type) {
            RemoteType.SPEED_UP -> getSpeedUpText(alternate)
            RemoteType.CPU -> getCpuText()
            RemoteType.BATTERY -> getBatteryText()
            RemoteType.TRASH -> getTrashText(alternate)
            RemoteType.SAFE -> getSafetyText(alternate)
        }

    private fun getIconRes(type: RemoteType): Int =
        when (type) {
            RemoteType.SPEED_UP -> R.drawable.ic_remote_speedup
            RemoteType.CPU -> R.drawable.ic_remote_cpu
            RemoteType.BATTERY -> R.drawable.ic_remote_battery
            RemoteType.TRASH -> R.drawable.ic_remote_trash
            RemoteType.SAFE -> R.drawable.ic_remote_scan
        }

    /**
     * Picks one of the three backgrounds at random on each build, so two notifications of the same
     * type can look different.
     */
    private fun getBackgroundRes(): Int = bgDrawables.random()

    private fun getCpuText(): String = context.getString(cpuDescs.random())

    private fun getBatteryText(): String {
        // Formats the stored battery level, so 57 becomes "57%". That string is passed as the
        // format argument of a randomly chosen template.
        val level = "${KeepLiveService.batteryPercent}%"
        return context.getString(batteryDescs.random(), level)
    }

    private fun getTrashText(isSpace: Boolean): String {
        return if (isSpace) {
            context.getString(R.string.Notification_txt_clean_1)
        } else {
            val trashMgr = TrashCleanGlobalManager.getInstance()
            val totalSize = StorageUtil.toStorageSize(trashMgr.getTotalSize())
            // Locale.ENGLISH keeps the decimal separator a dot. For example, a size value of 3.14
            // with unit GB yields "3.1GB".
            val trashSize =
                "${String.format(Locale.ENGLISH, "%.1f", totalSize.value)}${totalSize.unit}"
            context.getString(trashDescs.random(), trashSize)
        }
    }

    private fun getSpeedUpText(isTemp: Boolean): String {
        return if (isTemp) {
            context.getString(R.string.Notification_txt_speedup_2)
        } else {
            // The rounded RAM percentage becomes the template argument, so 72 is passed as "72%".
            val memory: Int = CleanUtils.getInstance().getRamPercentRounded(true)
            context.getString(R.string.Notification_txt_speedup_1, "$memory%")
        }
    }

    private fun getSafetyText(isSafe: Boolean): String {
        return if (isSafe) {
            context.getString(R.string.Notification_txt_safety_2)
        } else {
            context.getString(R.string.Notification_txt_safety_1)
        }
    }

    fun createRemoteViews(type: RemoteType, isSafe: Boolean): RemoteViews {
        alternate = isSafe
        val packageName = context.packageName
        // Always uses the normal layout, so the view ids set below must exist in it.
        val remoteView = RemoteViews(packageName, R.layout.remoteview_action_normal)
        remoteView.setTextViewText(R.id.tv_title, getTitle(type))
        remoteView.setTextViewText(R.id.tv_desc, getDesc(type))
        remoteView.setImageViewResource(R.id.iv_icon, getIconRes(type))
        remoteView.setImageViewResource(R.id.iv_bg, getBackgroundRes())
        return remoteView
    }

    companion object

}
