/*
 * Lists risky files as RiskFileEntity rows, taken from DownloadMonitor when EXTRA_KEY_FROM is 0
 * and from the serialized EXTRA_KEY_LIST otherwise, with a footer showing the scanned-file total
 * and an empty-state layout. Lifecycle-bound event-bus subscriptions turn a posted RiskFile into a
 * system uninstall request, drop the matching row when a package is removed, and refresh the empty
 * view after scan updates.
 */
package com.cylerix.android.keepsafe.ui.security

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.adapter.RiskFileAdapter
import com.cylerix.android.keepsafe.data.model.RiskFileEntity
import com.cylerix.android.keepsafe.service.RiskFile
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_risk_file.*
import lib.app.main.feature.event.PackageRemovedEvent
import app.scan.monitor.DownloadMonitor
import lib.app.core.main.scan.ScanUpdatedEvent
import app.ads.interstitial.InterstitialAds
import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore

class RiskFileActivity : BaseActivity() {

    /**
     * initView treats type 0 as the monitor list and any other value as a list read from
     * EXTRA_KEY_LIST.
     */
    companion object Launcher {
        const val EXTRA_KEY_FROM = "extra_key_from"
        const val EXTRA_KEY_LIST = "extra_key_list"
        const val REQ = 10011
        fun start(context: Context, type: Int) {
            val intent = Intent(context, RiskFileActivity::class.java)
            intent.putExtra(EXTRA_KEY_FROM, type)
            context.startActivity(intent)
        }
    }

    val adapter: RiskFileAdapter = RiskFileAdapter()
    var emptyLayout: LinearLayout? = null
    var pendingPackage = ""
    /**
     * Filled only from EXTRA_KEY_LIST; it stays empty for the monitor list.
     */
    val riskFiles = ArrayList<RiskFile>()

    override fun getLayoutId(): Int {
        return R.layout.activity_risk_file
    }

    override fun initEvent() {

        // Handlers touch the adapter and views, hence main-thread delivery; bindToLifecycle ends
        // each subscription with the activity.
        EventBus.getInstance().toObservable(RiskFile::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(Consumer<RiskFile> { file -> onRiskFileClicked(file) })
        EventBus.getInstance().toObservable(PackageRemovedEvent::class.java).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(Consumer<PackageRemovedEvent> { event -> onFileDeleted(event) })
        EventBus.getInstance().toObservable(ScanUpdatedEvent::class.java).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(Consumer<ScanUpdatedEvent> { event -> onScanUpdated(event) })
    }

    /**
     * Only a removal (isInstalled false) of a fileType 1 row whose path equals the package name
     * drops that row; the empty view is refreshed either way.
     */
    private fun onFileDeleted(event: PackageRemovedEvent) {
        if (!event.isInstalled) {
            var index = 0
            var positionToFind = -1
            adapter.data.forEach {
                // index is raised before the check, so it is one-based: a match in the third row
                // gives 3 and remove(2). return@forEach only moves on to the next item, and the -1
                // guard keeps the first match.
                index++
                val riskFile = (it as RiskFileEntity).riskFile
                // only the first matching entry is removed
                if (positionToFind == -1 && riskFile.fileType == 1 && TextUtils.equals(riskFile.path, event.packageName)) {
                    positionToFind = index
                    return@forEach
                }
            }
            if (positionToFind != -1) {
                adapter.remove(positionToFind - 1)
            }
        }
        updateEmptyView()
    }

    private fun onScanUpdated(event: ScanUpdatedEvent?) {
        updateEmptyView()
    }

    fun updateEmptyView() {
        // Visibility is changed only for lists from EXTRA_KEY_LIST; for the monitor list it is
        // left as inflated.
        if (intent.getIntExtra(EXTRA_KEY_FROM, 0) == 1) {
            if (adapter.data.size == 0) {
                emptyLayout?.visibility = View.VISIBLE
            } else {
                emptyLayout?.visibility = View.GONE
            }
        }
    }

    override fun initListener() {

    }

    override fun initView(saveInstanceState: Bundle?) {
        trackEvent("scandownload_notification_click")
        trackEvent("intoapp_fromnotification")
        initTitleBar()
        titleBar.setSubPageTitle(R.string.Noticebar_Safety_Detection)
        InterstitialAds.load(100710071)

        if (intent.getIntExtra(EXTRA_KEY_FROM, 0) == 0) {

            val list = DownloadMonitor.drainRiskFiles().map {
                RiskFileEntity(it)
            }.toMutableList()
            adapter.setNewData(list)
        } else {
            // The extra must be present and hold an ArrayList of RiskFile for this cast to
            // succeed.
            val list = intent.getSerializableExtra(EXTRA_KEY_LIST) as ArrayList<RiskFile>
            riskFiles.addAll(list)
            val appEntityList = riskFiles.map {
                RiskFileEntity(it)
            }.toMutableList()
            adapter.setNewData(appEntityList)
        }

        rv_file.layoutManager = LinearLayoutManager(this)
        rv_file.adapter = adapter
        val foot = layoutInflater.inflate(R.layout.item_scan_risk_file_footer, null)
        // Falls back to 0 when scan_file_count was never stored.
        val totalCount = KeyValueStore.getInstance().getLong("scan_file_count", 0L).toString()
        foot.findViewById<TextView>(R.id.tv_count).text = getString(R.string.safety_txt_scanfiles, totalCount)
        // The empty-state layout sits in the footer, so it appears with the footer even when the
        // list has no rows.
        emptyLayout = foot.findViewById(R.id.vgOK)
        loadNativeAd(foot.findViewById(R.id.common_native_ad))
        adapter.setFooterView(foot)

        // Called after the footer exists so emptyLayout is set.
        updateEmptyView()

    }

    override fun initOther() {
    }

    private fun onRiskFileClicked(file: RiskFile) {
        pendingPackage = file.path
        startActivityForResult(createUninstallIntent(pendingPackage), REQ)
    }

    /**
     * ACTION_DELETE with a package: URI asks the system to uninstall that package;
     * onRiskFileClicked starts it with request code REQ.
     */
    fun createUninstallIntent(packageName: String): Intent {
        return Intent(Intent.ACTION_DELETE).apply {
            data = Uri.parse("package:$packageName")
        }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun loadNativeAd(viewGroup: ViewGroup) {
    }

}
