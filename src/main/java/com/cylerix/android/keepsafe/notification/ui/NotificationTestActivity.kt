/*
 * Gives a test screen whose buttons each trigger one of the app's alerts on demand: notifications
 * through NotificationHelper, install and uninstall events by starting InstallService or
 * UnInstallService with a hand-built intent, a wifi error view through RemoteViewManager, and a
 * virus notice dialog. All wiring happens in initListener and no state is kept between clicks, so
 * the buttons can be pressed any number of times and in any order.
 */
package com.cylerix.android.keepsafe.notification.ui

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepsafe.data.ThreatInfo
import com.cylerix.android.keepsafe.notification.service.InstallService
import com.cylerix.android.keepsafe.notification.service.UnInstallService
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper
import app.ads.interstitial.LambdaClickListener
import app.base.AppContextHolder
import lib.keepsafe.module.main.notify.storage.NotificationHelper

class NotificationTestActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_notification_test
    }

    /**
     * Empty, but initData calls it, so setup placed here runs when the screen's data is
     * initialised.
     */
    fun onPrepare() {
    }

    fun onDestroyHook() {
    }

    override fun initListener() {
        // Each notification button first checks notification permission and returns without
        // showing anything when it is missing; no request is made here, so with permission denied
        // the tap does nothing.
        findViewById<View>(R.id.tv_clean).setOnClickListener(LambdaClickListener{
            if(!PermissionsHelper.hasNotificationPermission(this@NotificationTestActivity))return@LambdaClickListener
            // This button and the next make the same showNotification call; the int argument (6
            // here, 7 below) is the only input that differs.
            NotificationHelper.getInstance().showNotification(this@NotificationTestActivity, 6);

        })
        findViewById<View>(R.id.tv_safe).setOnClickListener(LambdaClickListener{
            if (!PermissionsHelper.hasNotificationPermission(this@NotificationTestActivity)) return@LambdaClickListener
            NotificationHelper.getInstance().showNotification(this@NotificationTestActivity, 7)

        })
        findViewById<View>(R.id.tv_charge).setOnClickListener(LambdaClickListener{
            if (!PermissionsHelper.hasNotificationPermission(this@NotificationTestActivity)) return@LambdaClickListener
            NotificationHelper.getInstance().showChargeNotification(this@NotificationTestActivity)
        })
        // The day and month buttons pass the same long value and differ only in the boolean flag,
        // which is true for the month button.
        findViewById<View>(R.id.tv_flow_day).setOnClickListener(LambdaClickListener{
            if (!PermissionsHelper.hasNotificationPermission(this@NotificationTestActivity)) return@LambdaClickListener
            NotificationHelper.getInstance().showFlowNotification(this@NotificationTestActivity, false, 1048576L);
        })
        findViewById<View>(R.id.tv_flow_month).setOnClickListener(LambdaClickListener{
            if (!PermissionsHelper.hasNotificationPermission(this@NotificationTestActivity)) return@LambdaClickListener
            NotificationHelper.getInstance().showFlowNotification(this@NotificationTestActivity, true, 1048576L);
        })
        // The install, uninstall, wifi and virus buttons do not check notification permission.
        findViewById<View>(R.id.tv_install).setOnClickListener(LambdaClickListener{
            val intent=Intent(this@NotificationTestActivity, InstallService::class.java)
            // A freshly constructed PackageInfo has only packageName set, so any other field the
            // service reads keeps its default value.
            val packageInfo= PackageInfo()
            packageInfo.packageName="com.example.securityapp"
            // The extra keys used here and below ("install_pkg_info", "is_replace", "pkgName")
            // must match the keys each service reads; a mismatched key reaches the service as a
            // missing extra.
            intent.putExtra("install_pkg_info",packageInfo)
            intent.putExtra("is_replace",false)
            startService(intent)
        })
        findViewById<View>(R.id.tv_uninstall).setOnClickListener(LambdaClickListener{
            val intent=Intent(this@NotificationTestActivity, UnInstallService::class.java)
            intent.putExtra("pkgName","com.example.securityapp")
            startService(intent)
        })
        findViewById<View>(R.id.tv_wifi).setOnClickListener(LambdaClickListener{
            RemoteViewManager.showWifiErrorDialog(4,"wifiTest")
        })

        findViewById<View>(R.id.tv_virus).setOnClickListener(LambdaClickListener{
            // Built from fixed strings, so the dialog always shows the same sample threat.
            val threatInfo= ThreatInfo("com.example.cleanerapp","clean","sdcard/Download/unknown","unknown")
            // The dialog gets the application-wide context from AppContextHolder rather than this
            // activity, and packageName is this app's own package, read from the activity.
            AppVirusNoticeDialog.show(AppContextHolder.getInstance().getContext(), "Clean",packageName,threatInfo)

        })
    }


    /**
     * The bundle is ignored.
     */
    override fun initData(bundle: Bundle?) {
        onPrepare()
    }
}
