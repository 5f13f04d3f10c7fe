/*
 * Shows a monthly ranking of apps by data usage, switchable between mobile and Wi-Fi. refreshData
 * loads mobile usage on an io thread; on the main thread it reports the total to the host
 * activity, fills the list and only then starts the Wi-Fi load. The Wi-Fi result sets loaded and
 * redraws only if Wi-Fi is the selected mode. Both loads write into shared total and list fields,
 * which refreshList, updateActivityFlow and showEmptyView read according to the mobile flag. A
 * native banner is shown when the view is set up, retried on NativeAdMonthlyCommand while none is
 * shown, and released in onDestroy.
 */
package com.cylerix.android.keepsafe.ui.flow

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.android.keepsafe.adapter.FlowAppInfoAdapter
import com.cylerix.android.keepsafe.command.NativeAdMonthlyCommand
import com.cylerix.android.keepsafe.data.FlowAppInfo
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.ADLoadTiming
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.getTotalFlowBytes
import com.cylerix.android.keepsafe.util.scanFlowApps
import lib.app.module.feature.util.ad.NativeAdHandle
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_rank_monthly.*

class RankMonthlyFragment : BaseFragment() {

    private var adapter: FlowAppInfoAdapter? = null
    private var wifiTotal: Long = 0
    private var wifiList: ArrayList<FlowAppInfo>? = null
    private var mobileTotal: Long = 0
    private var mobileList: ArrayList<FlowAppInfo>? = null
    // true once the Wi-Fi ranking has been loaded
    var loaded: Boolean = false
    // Set to whatever showAd returns; loadAdIfEmpty treats null as "no banner yet", and onDestroy
    // destroys it only when it is a NativeAdHandle.
    var adHolder: Any? = null
        private set
    // Selects which total, list, tip text and empty-view artwork are used; starts true and
    // refreshData resets it to true because the mobile load runs first.
    private var mobile: Boolean = true

    override fun getLayoutId() = R.layout.fragment_rank_monthly

    override fun registerEvents() {
        EventBus.getInstance().toObservable(NativeAdMonthlyCommand::class.java)
            .compose(bindToLifecycle())
            .subscribe({ command -> loadAdIfEmpty(command) }, { ignoreError(it) })
    }

    override fun refreshData() {
        mobile = true
        context?.let {
            // Bound to the activity's lifecycle, so the fetch is disposed with the activity; the
            // work runs on Schedulers.io and the result callbacks run on the main thread.
            Observable.create(FetchMobileFlow(it))
                .compose((activity as BaseActivity).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onMobileDataLoaded() }, { logMobileError(it) })
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        tv_tip?.text = getString(R.string.DataMonitoring_App)
        with(recyclerview) {
            layoutManager = LinearLayoutManager(this@RankMonthlyFragment.context)
            // Inside with(recyclerview) the name adapter means the RecyclerView's property, so
            // apply keeps the same instance in the fragment field for refreshList.
            adapter = FlowAppInfoAdapter().apply { this@RankMonthlyFragment.adapter = this }
        }

        //广告
        run {
            AdManager.loadAd(ADLoadTiming.EnterFeature)
            loadBannerAd()
        }
    }

    fun setMobile(m: Boolean) {
        mobile = m
        // Choosing Wi-Fi before its load has finished shows the empty view only; onWifiDataLoaded
        // redraws later if Wi-Fi is still selected.
        if (!mobile && !loaded) {
            showEmptyView()
            return
        }
        tv_tip?.text = getString(if (mobile) R.string.DataMonitoring_App else R.string.DataMonitoring_WifiContent)
        updateActivityFlow()
        refreshList()
    }

    private fun onWifiDataLoaded() {
        loaded = true
        if (!mobile) {
            (activity as? FlowMonitoringActivity)?.reloadFragments()
            updateActivityFlow()
            refreshList()
        }
    }

    private fun loadBannerAd() {
        adHolder = AdManager.instance.showAd(requireActivity(), ADFrom.PLACE_MONTHLY_NB, common_native_banner_view, true)
        if (adHolder != null) {
            common_native_banner_view.visibility = View.VISIBLE
        }
    }

    private fun updateActivityFlow() {
        // Sends the selected mode's byte total to the host activity, so switching modes updates
        // the activity's figure without reloading.
        val total = if (mobile) mobileTotal else wifiTotal
        (activity as? FlowMonitoringActivity)?.onFlowRefreshed(-1, total)
    }

    private fun refreshList() {
        val total = if (mobile) mobileTotal else wifiTotal
        // A zero total shows the empty view; the fetchers clamp negative totals to 0, so those end
        // up here as well.
        if (0L == total) {
            showEmptyView()
            return
        }

        emptyview?.visibility = android.view.View.GONE
        ll_content?.visibility = android.view.View.VISIBLE
        val adapter = adapter ?: return
        // The first fill adds one header row (flow -1, type "type_flow_app_month"). Later fills
        // remove the entries of the mode not shown, so the header stays and only the app rows
        // change.
        if (adapter.isEmpty()) {
            adapter.add(FlowAppInfo("", resources.getDrawable(R.drawable.ic_app), -1, "", "type_flow_app_month", 0))
        } else {
            val list = if (!mobile) mobileList else wifiList
            list?.let { adapter?.removeAll(it) }
        }
        adapter.setAllFlow(total)
        val list = if (mobile) mobileList else wifiList
        // A null list happens when the fetch for this mode never filled one; the header and total
        // remain but no app rows or count.
        if (list == null) {
            return
        }

        tv_count?.text = getString(R.string.DataMonitoring_AppItems, list.size)
        adapter.addAll(list)
    }

    private fun showEmptyView() {
        logEvent("DataMonitoring_DayNone_Show")
        val imgResource = if (mobile) R.drawable.blankpage_3 else R.drawable.blankpage_2
        val stringResource = if (mobile) R.string.DataMonitoring_NoneContent else R.string.DataMonitoring_NoWifi

        emptyview?.setPicAndTxt(imgResource, stringResource)
        emptyview?.visibility = android.view.View.VISIBLE
        ll_content?.visibility = android.view.View.GONE
    }

    override fun onDestroy() {
        (adHolder as? NativeAdHandle)?.destroy()
        // Closes this ad unit before the fragment is torn down, after the banner handle is
        // destroyed.
        AdManager.closeAdUnit(100710072)
        super.onDestroy()
    }

    private fun loadWifiData() {
        // Cleared first, so setMobile(false) shows the empty view until this load finishes.
        loaded = false
        context?.let {
            Observable.create(FetchWifiFlow(it))
                .compose((activity as BaseActivity).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onWifiDataLoaded() }, { logWifiError(it) })
        }
    }

    private fun onMobileDataLoaded() {
        (activity as? FlowMonitoringActivity)?.onFlowLoaded(-1, mobileTotal)
        refreshList()
        // The Wi-Fi fetch starts only after the mobile result is handled, so the two loads never
        // write their fields at the same time.
        loadWifiData()
    }

    private inner class FetchWifiFlow(private val context: Context) : ObservableOnSubscribe<String> {
        @Throws(Exception::class)
        override fun subscribe(observableEmitter: ObservableEmitter<String>) {
            // A negative total is clamped to 0. When the total is nonzero, the total is zeroed and
            // replaced by the total scanFlowApps passes to its callback, while the apps go into a
            // fresh list. When it is zero, the previous list is kept.
            wifiTotal = getTotalFlowBytes(context, 1, true)
            if (wifiTotal < 0) {
                wifiTotal = 0
            }
            if (0L != wifiTotal) {
                wifiList = ArrayList()
                wifiTotal = 0
                scanFlowApps(context, false, 1, true
                ) { list, total ->
                    if (null != list) {
                        wifiList?.addAll(list)
                    }
                    wifiTotal = total
                }
                try {
                    // Sorts apps by flow, highest first; a sort exception is reported as onError
                    // with message "sortData", which logWifiError logs.
                    wifiList?.sortWith(Comparator { info, otherInfo -> compareWifiFlow(info, otherInfo) })
                } catch (e: Exception) {
                    observableEmitter.onError(Throwable("sortData"))
                }

            }
            // Emits one empty string as a "done" signal; the subscriber ignores the value and
            // onComplete is never called.
            observableEmitter.onNext("")
        }
    }

    private inner class FetchMobileFlow(private val context: Context) : ObservableOnSubscribe<String> {
        @Throws(Exception::class)
        override fun subscribe(observableEmitter: ObservableEmitter<String>) {
            // Same steps as the Wi-Fi fetch, but for the mobile total and list.
            mobileTotal = getTotalFlowBytes(context, 0, true)
            if (mobileTotal < 0) {
                mobileTotal = 0
            }
            if (0L != mobileTotal) {
                mobileList = ArrayList()
                mobileTotal = 0
                scanFlowApps(context, false, 0, true
                ) { list, total ->
                    if (null != list) {
                        val current = mobileList
                        current?.let { current.addAll(list) }
                    }
                    mobileTotal = total
                }
                try {
                    mobileList?.sortWith(Comparator { appInfo, otherAppInfo -> compareMobileFlow(appInfo, otherAppInfo) })
                } catch (e: Exception) {
                    observableEmitter.onError(Throwable("sortData"))
                }

            }
            // The single signal that triggers onMobileDataLoaded on the main thread.
            observableEmitter.onNext("")
        }
    }

    companion object {
        private fun compareWifiFlow(appInfo: FlowAppInfo, otherAppInfo: FlowAppInfo): Int {
            // Orders by flow, highest first: for flows 5 and 9 it returns 1, so the 9 entry sorts
            // before the 5 entry; equal flows return 0.
            return if (appInfo.flow < otherAppInfo.flow) 1 else if (appInfo.flow > otherAppInfo.flow) -1 else 0
        }

        private fun compareMobileFlow(appInfo: FlowAppInfo, otherAppInfo: FlowAppInfo): Int {
            return if (appInfo.flow < otherAppInfo.flow) 1 else if (appInfo.flow > otherAppInfo.flow) -1 else 0
        }
    }

    private fun loadAdIfEmpty(command: NativeAdMonthlyCommand) {
        // Any NativeAdMonthlyCommand retries the banner, but only while none has been shown. The command's
        // content is not read.
        if (adHolder == null) {
            loadBannerAd()
        }
    }

    private fun logWifiError(e: Throwable) {
        // Logs only the message; the stack trace is dropped and the Wi-Fi view is left as it was.
        L.e(e.message)
    }

    private fun logMobileError(e: Throwable) {
        L.e(e.message)
    }

    // Errors from the ad command stream are ignored so that the subscription does not crash the
    // fragment.
    private fun ignoreError(e: Throwable) = Unit
}
