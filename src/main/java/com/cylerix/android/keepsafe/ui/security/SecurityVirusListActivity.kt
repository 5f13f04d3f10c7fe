/*
 * Lists the apps flagged by the last scan, held in VirusStore.virusApps, under a header whose text
 * UiConfig picks. Tapping an item opens the system app-details screen for that package. Each
 * PackageRemovedEvent for an uninstalled package removes it from the stored list and refreshes the
 * adapter. The page closes once no app is left.
 */
package com.cylerix.android.keepsafe.ui.security

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.android.security.data.VirusStore
import lib.app.main.feature.event.PackageRemovedEvent
import com.app.android.security.util.UiConfig
import com.cylerix.android.keepsafe.adapter.SecurityVirusAdapter
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_security_risk_list.*

class SecurityVirusListActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_security_risk_list
    }

    // Set in initPage. loadData and onVirusRemoved use it, so they depend on initPage running
    // first.
    private lateinit var virusAdapter: SecurityVirusAdapter

    override fun loadData() {
        // A null or empty store leaves the adapter without data.
        if (VirusStore.virusApps != null && VirusStore.virusApps.size > 0) {
            virusAdapter.setNewData(VirusStore.virusApps)
        }
    }

    override fun subscribeEvents() {
        // Events are handled on the main thread and stop with the activity's lifecycle.
        // ignoreError takes any stream error, so it does not reach the default error handler.
        RxBus.getInstance()
                .toObservable(PackageRemovedEvent::class.java)
                .compose(bindToLifecycle())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ event -> onVirusRemoved(event) }, { ignoreError(it) })
    }

    override fun initPage(savedInstanceState: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(R.string.Safety_Safety)
        val headerView = LayoutInflater.from(this).inflate(R.layout.layout_security_risk_header, null)
        val txv: TextView = headerView.findViewById(R.id.txv)
        txv.text = if (UiConfig.useVirusDetectText()) getString(R.string.safety_txt_virusDetect3) else getString(R.string.safety_txt_Threatsfiles)
        virusAdapter = SecurityVirusAdapter()
        virusAdapter.addHeaderView(headerView)
        virusAdapter.setOnItemClickListener { adapter, vi, position ->
            openAppDetails(adapter, vi, position)
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = virusAdapter
    }

    override fun onPostInit() {
    }


    /**
     * 卸载后刷新
     */
    private fun onVirusRemoved(event: PackageRemovedEvent) {
        // Only an uninstall changes the list. Every entry with the same package name is removed
        // through the iterator, which allows removal while looping.
        if (!event.isInstalled) {
            //被删除 去除数据
            val appInfoList = VirusStore.virusApps
            if (appInfoList != null) {
                val iterator = appInfoList.iterator()
                while (iterator.hasNext()) {
                    val appInfo = iterator.next()
                    if (TextUtils.equals(appInfo.packageName, event.packageName)) {
                        iterator.remove()
                    }
                }
            }
        }
        // Closes the page once the last flagged app is gone.
        if (VirusStore.virusApps.size <= 0) {
            finish()
        }
        virusAdapter.notifyDataSetChanged()
    }

    private fun openAppDetails(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        try {
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            // The click position indexes VirusStore.virusApps directly. A bad index, or no screen
            // to handle the intent, is caught and only printed.
            intent.data = Uri.fromParts("package", VirusStore.virusApps[position].packageName, null)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun ignoreError(throwable: Throwable) {
    }
}
