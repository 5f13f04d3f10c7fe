/*
 * A floating report view that gathers app clean data and cache information whenever show() is
 * called. It clears the report manager and then shows itself only if the current top package is a
 * home package. Once shown, it binds the content view, sends tracking events and wires its
 * listeners. The close button and the root area dismiss the view. The content area and the detail
 * text both open CleanReportListActivity with the same extras. A checkbox writes a timestamp, or
 * 0, under "user_report_time".
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.keepsecure.R.id
import com.cylerix.android.keepsafe.service.AlarmReceiver
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView
import com.pelrivik.android.base.utils.L

import app.analytics.EventTracker
import app.base.AppContextHolder
import com.pelrivik.android.base.utils.DeviceUtils
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.data.UseReportManager
import com.cylerix.android.keepsafe.util.CleanUtils
import app.ads.interstitial.getHomePackages
import app.ads.interstitial.getTopAppPackage

import java.util.concurrent.TimeUnit

/**
 * When no context is passed, the application context from AppContextHolder is used.
 */
class UserReportView @JvmOverloads constructor(context: Context? = AppContextHolder.getInstance().application) : BaseFloatView(context) {

    val TAG = "UserReportView"

    override fun getLayoutResourceId(): Int {
        return R.layout.view_use_report
    }

    override fun onCloseRequested() {
        dismiss()
    }

    /**
     * The report data is read before UseReportManager.clear(), and the clear runs even when the
     * home check below stops the view from showing.
     */
    override fun show() {
        val context = AppContextHolder.getInstance().application
        L.log("UseReport show")
        val reportData = UseReportManager.getSortedAppCleanData()
        val cache = CleanUtils.getInstance().getAppCache(DeviceUtils.getAppInfoMap(context), false)
        // data is null whenever the manager returns null, and that null is then what the click
        // handlers put in the intent.
        val data = reportData?.let { UseReportView.buildReportData(cache, it, true) }
        UseReportManager.clear()
        // 验证
        val topApp = getTopAppPackage(context)
        // The shared top package is updated only when a top package is known.
        if (!TextUtils.isEmpty(topApp)) {
            // This writes a shared static field. When no top package is found, the check below
            // uses whatever value was stored earlier.
            AlarmReceiver.CURRENT_TOP_PACKAGE = topApp
        }
        // If the stored package is not a home package, the method returns before super.show(), so
        // nothing is displayed and no listeners are set.
        if (!getHomePackages(context).contains(AlarmReceiver.CURRENT_TOP_PACKAGE)) {
            L.log(TAG, "UserReportView,第二层校验失败")
            return
        }
        super.show()
        // The content data is read after the clear above.
        findViewById<UseReportContentView>(R.id.viewUserReportContent).bindData(UseReportManager.getContentData())
        EventTracker.onEvent("CleanRecord_Show")
        EventTracker.flush()

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            L.log("UseReport close")
            EventTracker.onEvent("CleanRecord_Close_Click")
            EventTracker.flush()
            this.dismiss()
        }
        findViewById<RelativeLayout>(R.id.vgRootUserReport).setOnClickListener {
            this.dismiss()
        }

        // The content area and the detail text do the same thing: dismiss, then start the list
        // activity with the report data and the total cache size. FLAG_ACTIVITY_NEW_TASK is
        // required because the context is the application, not an Activity.
        findViewById<UseReportContentView>(R.id.viewUserReportContent).setOnClickListener {
            L.log("UseReport clickreport")
            val intent = Intent(
                context,
                com.cylerix.android.keepsafe.ui.cleanreport.CleanReportListActivity::class.java
            )
            this.dismiss()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("intent_param_report_data", data)
            intent.putExtra("intent_param_app_cache_size", cache.getTotalSize())
            context.startActivity(intent)
        }
        findViewById<TextView>(R.id.tvViewDetail).setOnClickListener {
            L.log("UseReport clickdetail")
            val intent = Intent(
                context,
                com.cylerix.android.keepsafe.ui.cleanreport.CleanReportListActivity::class.java
            )
            this.dismiss()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(
                "intent_param_report_data",
                data
            )
            intent.putExtra("intent_param_app_cache_size", cache.getTotalSize())
            context.startActivity(intent)
        }
        // The listeners are set again on every successful show() call.
        findViewById<CheckBox>(R.id.cbNotdisturb).setOnCheckedChangeListener { _, isChecked ->
            L.log("UseReport cbNotdisturb")
            if (isChecked) {
                // The stored time is now plus three days plus half a day, which is 302,400,000 ms
                // ahead. Unchecking the box stores 0.
                KeyValueStore.getInstance().putLong("user_report_time", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3) + TimeUnit.DAYS.toMillis(1)/2)
            } else {
                KeyValueStore.getInstance().putLong("user_report_time", 0)
            }
        }
    }
}
