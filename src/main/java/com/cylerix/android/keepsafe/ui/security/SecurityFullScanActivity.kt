/*
 * Runs a full security scan screen. The scan starts once SecurityFullScanView is laid out, and the
 * files it finds come back through its ScanCallback into a multi-type RecyclerView adapter; when
 * there is nothing to list, a recommendation panel is shown instead. Row clicks either delete a
 * file on the spot or post its RiskFile on EventBus, which this activity turns into a system
 * uninstall request. Package-removed and risk-changed events then prune the list and recount it.
 * While the scan runs, back presses go through an interrupt dialog that pauses or resumes
 * scanning.
 */
package com.cylerix.android.keepsafe.ui.security

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import app.storage.FileUtil
import app.config.AppCache2
import lib.app.main.feature.event.PackageRemovedEvent
import app.ads.interstitial.AppendAdHelper
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.PlacementIds
import app.core.main.safe.message.RiskFileChangedEvent
import app.toolkit.display.DimenUtil
import com.android.pelrivik.baseui.CommonDialog
import com.cylerix.android.keepsafe.R as KeepSafeR
import com.cylerix.android.keepsafe.data.model.RiskFileEntity
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.service.RiskFile
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.widget.CommonAdContainerView
import com.cylerix.android.keepsafe.widget.commonresult.CommonResultCardInfo
import com.cylerix.android.keepsafe.widget.commonresult.CommonResultRecommendView
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SecurityFullScanActivity : BaseActivity() {
    
    /**
     * Built in initView; onBackPressed dereferences it with !!, so initView must run before any
     * back press.
     */
    private var interruptDialog: CommonDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_security_full_scan
    }

    private val riskAdapter = RiskFileListAdapter()
    /**
     * Set to false when scan results are dispatched.
     */
    private var isFirstScan = true

    override fun initData() {
        // Records in the shared AppCache2 that a full scan has started, before the scan view is
        // wired up.
        AppCache2.fullScanStarted = true
        findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view).scanCallback = object : SecurityFullScanView.ScanCallback {
            override fun setTopColor(colorRes: Int) {
                setStatusBarColor(colorRes)
                // The status bar and the page background both follow the color the scan view
                // reports, so the header changes color together with the scan.
                pageHelper.setBackgroundResource(colorRes)
            }

            override fun onScanFinished(riskFiles: MutableList<RiskFile>?) {
                trackEvent("FullScan_Scan_Over")
                // A null or empty result tracks only Scan_Over, but it is still dispatched, so an
                // empty scan ends on the recommendation panel.
                if (riskFiles?.isNotEmpty() == true) {
                    trackEvent("FullScan_Scan_FindVirus")
                }
                dispatchRiskFiles(riskFiles)
            }
        }

        findViewById<CommonAdContainerView>(KeepSafeR.id.ad_view_container)?.layoutAd?.let { ad ->
            InterstitialAds.loadBannerAd(ADFrom.FullScan_Scan_Mix, ad, lifecycle) {
                if (!isDestroyed) {
                    // The banner may finish loading after the scan ends; if the list or the
                    // recommendations are already visible it stays hidden, because showRiskList
                    // has already hidden the container.
                    if (findViewById<RecyclerView>(KeepSafeR.id.rv_file)?.visibility == View.VISIBLE
                        || findViewById<NestedScrollView>(KeepSafeR.id.sv_recommend)?.visibility == View.VISIBLE) {
                        return@loadBannerAd
                    }
                    findViewById<CommonAdContainerView>(KeepSafeR.id.ad_view_container)?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initListener() {
        // Receives RiskFile objects posted by the adapter for non-zero fileType rows and treats
        // the path as a package name to uninstall.
        EventBus.getDefault().toObservable(RiskFile::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).subscribe(Consumer { riskFile ->
                    startActivityForResult(buildUninstallIntent(riskFile.path), 10011)
                })

        EventBus.getDefault().toObservable(PackageRemovedEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).subscribe(Consumer { event ->
                    // drop the risk item of the removed package
                    if (!event.isReplacing) {
                        // Stops at the first match, so removing a row never shifts the indices
                        // still to be visited; e.g. a match at index 2 removes that one row and
                        // exits.
                        for (i in 0..riskAdapter.data.size - 1) {
                            if (riskAdapter.data[i].riskFile.fileType == 1
                                    && TextUtils.equals(riskAdapter.data[i].riskFile.path, event.packageName)) {
                                riskAdapter.remove(i)
                                break
                            }
                        }
                    }
                    // Runs on every non-replacing removal, even when no row matched.
                    refreshRiskCount()
                })

        EventBus.getDefault().toObservable(RiskFileChangedEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(Consumer {
                    // Posted by the adapter after a direct file deletion, so the count and the
                    // empty-state switch follow that deletion.
                    refreshRiskCount()
                })
    }

    /**
     * Counts every entry whose itemType is not 4 (the type the adapter renders with the ad layout)
     * and pushes the count to the scan view; e.g. three risk rows plus one type-4 row gives 3.
     */
    private fun refreshRiskCount() {
        var count = 0
        riskAdapter.data.forEach { entity ->
            if (entity.itemType != 4) {
                count++
            }
        }
        findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.updateRiskCount(count)

        // Reaching 0 by deletions or uninstalls swaps the list for the recommendation panel, the
        // same end state as an empty scan.
        if (count == 0) {
            findViewById<RecyclerView>(KeepSafeR.id.rv_file)?.visibility = View.GONE
            showRecommend()
        }
    }

    override fun bindClickListeners() {
    }

    private fun showRecommend() {
        findViewById<NestedScrollView>(KeepSafeR.id.sv_recommend)?.visibility = View.VISIBLE

        findViewById<CommonResultRecommendView>(KeepSafeR.id.result_recommend_view)?.show(this, CommonResultCardInfo.SECURITY, ADFrom.Fullscan_Done_Mix)
    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("Sum_FullScan_Use")
        AppendAdHelper.resetAdCount()
        setStatusBarColor(R.color.c5_new)
        pageHelper.setBackgroundResource(R.color.c5_new)
        pageHelper.setSubPageTitle(R.string.home_txt_discscan)

        // Cancel lets the scan continue and resumes it. Confirm pauses the scan if it is still
        // running; otherwise it closes the screen.
        interruptDialog = CommonDialog()
            .setContentRes(R.string.InterruptScanCheckContent)
            .setConfirmTextRes(R.string.InterruptScan)
            .setCancelTextRes(R.string.permission_cancel)
            .setListener(object : CommonDialog.ActionListener {
                override fun onCancel(value: Int?) {
                    // canContinue is cleared by onBackPressed when this dialog opens, so it must
                    // be restored before resumeScan.
                    findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.canContinue = true
                    findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.resumeScan()
                }

                override fun onConfirm(value: Int?) {
                    trackEvent("FullScan_Scan_Stop")
                    if (findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.isScanning == true) {
                        findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.pauseScan()
                    } else {
                        finish()
                    }
                }
            })

        // Queued with post so the scan starts after the current layout pass rather than inside
        // initView.
        findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.post {
            findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.startScan()
        }

        InterstitialAds.onAdStatusChanged(PlacementIds.getInterstitialPosition())
    }

    private fun dispatchRiskFiles(riskFiles: List<RiskFile>?) {
        // The list update is queued through AppContextHolder.post instead of running directly
        // inside the scan callback.
        AppContextHolder.post {
            isFirstScan = false
            showRiskList(riskFiles)
        }
    }

    private fun showRiskList(riskFiles: List<RiskFile>?) {
        // Hides the scan-time banner once results replace the scan; the banner callback in
        // initData checks the same two views.
        findViewById<CommonAdContainerView>(KeepSafeR.id.ad_view_container)?.visibility = View.GONE
        AppendAdHelper.showAdIfAllowed(this, ADFrom.FullScan_List_Insert)
        if (riskFiles?.isNotEmpty() == true) {
            findViewById<RecyclerView>(KeepSafeR.id.rv_file)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(KeepSafeR.id.rv_file)?.layoutManager = LinearLayoutManager(this)
            val space = DimenUtil.dp2px(14f)
            findViewById<RecyclerView>(KeepSafeR.id.rv_file)?.addItemDecoration(BottomSpaceDecoration(space))
            findViewById<RecyclerView>(KeepSafeR.id.rv_file)?.adapter = riskAdapter

            var riskList = riskFiles.map { RiskFileEntity(it) }.toMutableList()
            // extra entry inserted at position 1 of the list
            riskList.add(1, RiskFileEntity(RiskFile(false, "", "", "", -1)))
            // Replaces the adapter's whole data set, so later index-based removals operate on this
            // list.
            riskAdapter.setNewData(riskList)
        } else {
            showRecommend()
        }
    }

    /**
     * The dialog appears only when it is not already showing and the scan animation has not
     * completed. Otherwise an interstitial may be shown before leaving. canContinue is cleared on
     * both paths of the first branch.
     */
    override fun onBackPressed() {
        if (!interruptDialog!!.isVisible) {
            if (!isFinishing
                    && !findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.animateComplete!!) {
                interruptDialog!!.show(supportFragmentManager, className)
            } else {
                AppendAdHelper.showAdIfAllowed(this, ADFrom.Fullscan_BackEnd_Insert)
                super.onBackPressed()
            }
            findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view).canContinue = false
        } else {
            AppendAdHelper.showAdIfAllowed(this, ADFrom.Fullscan_BackEnd_Insert)
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        if (isFirstScan) {
            isFirstScan = false
        }
        super.onDestroy()

        findViewById<SecurityFullScanView>(KeepSafeR.id.scan_view)?.release()
    }

    /**
     * Gives every row the same bottom offset (14dp as used in showRiskList), including the last
     * one.
     */
    class BottomSpaceDecoration(private val bottomSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = bottomSpace
        }
    }

    /**
     * The "package:" URI with ACTION_DELETE asks the system to uninstall that package; the result
     * comes back under request code 10011.
     */
    private fun buildUninstallIntent(packageName: String): Intent {
        return Intent(Intent.ACTION_DELETE).apply {
            data = Uri.parse("package:" + packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Maps itemType to layout: 2 is a risk file, 1 is a safe row, 3 is a risk app and 4 is an ad
     * row.
     */
    private inner class RiskFileListAdapter
        : BaseMultiItemQuickAdapter<RiskFileEntity, BaseViewHolder>(null) {

        init {
            addItemType(2, R.layout.item_full_scan_risk_file)
            addItemType(1, R.layout.item_scan_risk_file_safe)
            addItemType(3, R.layout.item_full_scan_risk_app)
            addItemType(4, R.layout.item_full_scan_ad)

            // Fires only for child views registered in convert: tv_delete on type 2 rows and
            // tv_repair on type 3 rows. fileType 0 deletes the file at its path, drops the row and
            // posts RiskFileChangedEvent to trigger a recount. Any other fileType posts the
            // RiskFile itself to the uninstall subscriber.
            setOnItemChildClickListener { _, _, position ->
                if (data[position].riskFile.fileType == 0) {
                    FileUtil.deleteFile(data[position].riskFile.path)
                    remove(position)
                    EventBus.getDefault().post(RiskFileChangedEvent())
                } else {
                    EventBus.getDefault().post(data[position].riskFile)
                }
            }
        }

        // Null guards cover the nullable parameters in the adapter's signature.
        override fun convert(holder: BaseViewHolder?, item: RiskFileEntity?) {
            if (item == null || holder == null) {
                return
            }
            when (item.itemType) {
                1 -> {
                    holder.setText(R.id.tv_title, item.riskFile.name)
                }
                2 -> {
                    holder.addOnClickListener(R.id.tv_delete)
                    holder.setText(R.id.tv_title, item.riskFile.name)
                    // The description is the localized risk label followed directly by the virus
                    // name.
                    holder.setText(R.id.tv_desc, mContext.getString(R.string.safety_txt_risk) + item.riskFile.virus)
                }
                3 -> {
                    holder.addOnClickListener(R.id.tv_repair)
                    holder.setText(R.id.tv_title, item.riskFile.name)
                    holder.setText(R.id.tv_bom, mContext.getString(R.string.safety_txt_risk) + item.riskFile.virus)
                    // The path doubles as the package name when looking up the app icon.
                    holder.setImageDrawable(R.id.iv_pic, AppInstallReceiver.getAppIcon(item.riskFile.path))
                }
                4 -> {
                    val commonAdView = holder.getView<CommonAdContainerView>(R.id.ad_view_container)
                    // Each type-4 row starts hidden and is shown only after its banner loads,
                    // provided the activity is still alive.
                    commonAdView.visibility = View.GONE
                    commonAdView.layoutAd?.let { ad ->
                        InterstitialAds.loadBannerAd(ADFrom.Fullscan_List_Mix, ad, lifecycle) {
                            if (!isDestroyed) {
                                commonAdView.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

}
