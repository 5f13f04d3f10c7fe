package com.cylerix.android.keepsafe.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.ads.interstitial.hasReadPhoneStatePermission
import app.ads.interstitial.isBackgroundPopAllowed
import app.ads.interstitial.isUsageStatsPermissionGranted
import app.storage.KeyValueStore
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper

/**
 * One row of the permission management list: the permission's name and use, and "Turn on" while it
 * is missing ("Turned on" once granted). Usage access, accessibility and notification access open
 * their settings page from here; every tap is also reported to [onOpen], which handles the rest.
 * [isFlagSet] marks the vendor ROMs (MIUI, Vivo) whose notification access lives under their own path.
 */
class PermissionControllView(
    context: Context,
    val permissionType: Int,
    private val isFlagSet: Boolean,
    private val onOpen: (PermissionControllView, Int) -> Unit
) : LinearLayout(context) {

    private val tvOpen: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_permission_controll, this, true)
        findViewById<TextView>(R.id.tv_permission_name).text = context.getString(nameRes())
        findViewById<TextView>(R.id.tv_permission_desc).text = context.getString(descRes())
        tvOpen = findViewById(R.id.tv_permission_open)
        tvOpen.setOnClickListener {
            openSettings()
            onOpen(this, permissionType)
        }
        updatePermissionState(null)
    }

    /** Reads the grant state again and shows it; [permission] names the permission the caller checked. */
    fun updatePermissionState(permission: String?) {
        val granted = isGranted()
        tvOpen.setText(if (granted) R.string.Selfstarting_PermissionCheckDialoge_Opened else R.string.Permissionmanagement_PermissionOpen)
        tvOpen.isEnabled = !granted
    }

    fun isGranted(): Boolean = when (permissionType) {
        TYPE_USAGE_STATS -> isUsageStatsPermissionGranted(context)
        TYPE_ACCESSIBILITY -> PermissionsHelper.isAccessibilitySettingOn(context)
        TYPE_NOTIFICATION -> PermissionsHelper.hasPermission(context, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)
        TYPE_AUTO_START -> KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false)
        TYPE_STORAGE -> PermissionsHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        TYPE_BACKGROUND_POP -> isBackgroundPopAllowed(context)
        TYPE_USAGE_PHONE_STATE -> isUsageStatsPermissionGranted(context) && hasReadPhoneStatePermission(context)
        TYPE_BATTERY_OPTIMIZATION -> (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)
        TYPE_LOCATION -> PermissionsHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        else -> true
    }

    private fun openSettings() {
        val activity = context as? Activity ?: return
        when (permissionType) {
            TYPE_USAGE_STATS -> PermissionsHelper.requestUsageStatsPermission(activity, 0)
            TYPE_ACCESSIBILITY -> PermissionsHelper.openAccessibilitySettings(activity, 0)
            TYPE_NOTIFICATION -> activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }
    }

    private fun nameRes(): Int = when (permissionType) {
        TYPE_USAGE_STATS -> R.string.PhoneBoost_OpenAccessPermission
        TYPE_ACCESSIBILITY -> R.string.PhoneBoost_OpenAccessibilityPermission
        TYPE_NOTIFICATION -> R.string.NotifyaccessPermission
        TYPE_AUTO_START -> R.string.Selfstarting_PermissionApplication
        TYPE_STORAGE -> R.string.s6sec_permission_storage
        TYPE_BACKGROUND_POP -> R.string.PhoneBoost_HouTaiPermission
        TYPE_USAGE_PHONE_STATE -> R.string.READ_PHONE_STATE
        TYPE_BATTERY_OPTIMIZATION -> R.string.s6sec_permission_battery
        else -> R.string.ACCESS_FINE_LOCATION
    }

    private fun descRes(): Int = when (permissionType) {
        TYPE_USAGE_STATS -> R.string.s6sec_permission_usage_desc
        TYPE_ACCESSIBILITY -> R.string.s6sec_permission_accessibility_desc
        TYPE_NOTIFICATION -> if (!isFlagSet) R.string.NotifyaccessPermission_Detail
            else if (DeviceUtils.isMiui()) R.string.Permissionmanagement_Accessnotifications_MI
            else R.string.Permissionmanagement_Accessnotifications_VIVO
        TYPE_AUTO_START -> R.string.Selfstarting_SelfstartingPermissionSuming
        TYPE_STORAGE -> R.string.JunkFiles_PermissionApplication
        TYPE_BACKGROUND_POP -> R.string.s6sec_permission_background_desc
        TYPE_USAGE_PHONE_STATE -> R.string.READ_PHONE_STATE1
        TYPE_BATTERY_OPTIMIZATION -> R.string.s6sec_permission_battery_desc
        else -> R.string.ACCESS_FINE_LOCATION1
    }

    companion object {
        const val TYPE_USAGE_STATS = 1
        const val TYPE_ACCESSIBILITY = 2
        const val TYPE_NOTIFICATION = 3
        const val TYPE_AUTO_START = 4
        const val TYPE_STORAGE = 5
        const val TYPE_BACKGROUND_POP = 6
        const val TYPE_USAGE_PHONE_STATE = 7
        const val TYPE_BATTERY_OPTIMIZATION = 8
        const val TYPE_LOCATION = 9
    }
}
