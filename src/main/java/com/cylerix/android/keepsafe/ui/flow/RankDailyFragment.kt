/*
 * Shows one day's per-app traffic list for either mobile or Wi-Fi, switched from outside through
 * setMobileMode. initData loads the mobile total and app list on an io thread, then on the main
 * thread reports the total to FlowMonitoringActivity, fills the list and starts loadWifiFlow,
 * which repeats the work for Wi-Fi. The two loads share the totals, app lists and dataLoaded flag
 * with updateAppList, which toggles the empty view and the content and rewrites the adapter for
 * the current network. A native banner ad is shown whenever a NativeAdDailyCommand arrives on
 * RxBus.
 */
package com.cylerix.android.keepsafe.ui.flow

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.pelrivik.statistics.UpEventUtil
import com.cylerix.android.keepsafe.R as KeepSafeR
import com.cylerix.android.keepsafe.adapter.FlowAppInfoAdapter
import com.cylerix.android.keepsafe.command.NativeAdDailyCommand
import com.cylerix.android.keepsafe.data.FlowAppInfo
import com.cylerix.android.keepsafe.statistics.event.PkgTrafficEvent
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.util.ScanFlowMonitoringCallback
import com.cylerix.android.keepsafe.util.getTotalFlowBytes
import com.cylerix.android.keepsafe.util.scanFlowApps
import com.cylerix.android.keepsafe.widget.CommonNativeBannerAdView
import com.cylerix.android.keepsafe.widget.EmptyView
import com.cylerix.android.keepsecure.R
import com.syvitia.android.ad.ServerApi
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.TimeUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * rank daily
 */

class RankDailyFragment : BaseFragment() {

    private var adapter: FlowAppInfoAdapter? = null
    /**
     * Created only when the mobile total is nonzero and stays null otherwise, which updateAppList
     * treats as having no rows to add.
     */
    private var mobileAppList: ArrayList<FlowAppInfo>? = null
    private var wifiAppList: ArrayList<FlowAppInfo>? = null
    /**
     * First holds the getTotalFlowBytes result, then is reset to 0 and replaced by the total
     * passed to the scan callback.
     */
    private var mobileTotal = 0L
    private var wifiTotal = 0L
    /**
     * Cleared when loadWifiFlow starts and set when its emission reaches the main thread; initData
     * never sets it.
     */
    private var dataLoaded = false
    // 所有数据是否都加载完成
    var isDataLoaded: Boolean
        // 有移动网络数据时, 移动网络数据进度必定在 Wi-Fi 之前, 因此本字段仅在用户切换到 Wi-Fi 页面时生效
        get() = dataLoaded
        set(dataLoaded) {
            this.dataLoaded = dataLoaded
        }

    // 该页默认为移动网络, 后由外部设置.
    private var isMobile = true

    /**
     * Fills wifiTotal and wifiAppList off the main thread; the view is refreshed from here only if
     * the page is in Wi-Fi mode, otherwise setMobileMode uses the stored results later.
     */
    private fun loadWifiFlow() {
        dataLoaded = false
        context?.let { context ->
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                val start = System.currentTimeMillis()
                wifiTotal = getTotalFlowBytes(context, 1, false)
                // A negative total is clamped to 0, which skips the scan and sends updateAppList
                // to the empty view.
                if (wifiTotal < 0L) {
                    wifiTotal = 0L
                }

                if (0L != wifiTotal) {
                    wifiAppList = ArrayList()
                    // Reset so the shown total comes from the scan callback; if the callback never
                    // fires, the total stays 0 and the empty view is shown.
                    wifiTotal = 0
                    scanFlowApps(context, false, 1, false,
                            object : ScanFlowMonitoringCallback {
                                // Appends to the list rather than replacing it, and each call
                                // overwrites the total with the latest value.
                                override fun onScanResult(list: ArrayList<FlowAppInfo>?, total: Long) {
                                    list?.let { wifiAppList?.addAll(list) }
                                    wifiTotal = total
                                }
                            })
                    try {
                        // Sorts by flow, largest first: apps with 500 and 200 bytes come out as
                        // 500 then 200.
                        wifiAppList?.sortWith(kotlin.Comparator { b1: FlowAppInfo, b2: FlowAppInfo -> if (b1.flow < b2.flow) 1 else if (b1.flow > b2.flow) -1 else 0 })
                        UpEventUtil.reportEvent(PkgTrafficEvent(wifiAppList, "day", "wifi"))
                    } catch (e: Exception) {
                        // Code goes on to the onNext below, but once onError has been delivered an
                        // RxJava create emitter ignores later onNext calls, so the subscriber's
                        // success path does not run.
                        emitter.onError(Throwable("sortData"))
                    }
                }
                // emit no earlier than 3 seconds after the load started
                val elapsed = System.currentTimeMillis() - start
                if (TimeUtil.secondsFromMillis(elapsed) <= 3) {
                    // Example: a load that took 1200 ms posts the emission after a further 1800
                    // ms.
                    BaseApp.postDelayed(Runnable { emitter.onNext("") }, 3000 - elapsed)
                } else {
                    emitter.onNext("")
                }
            }).compose((activity as BaseActivity).bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    Consumer<String> {
                        // Set even in mobile mode, so a later switch to Wi-Fi shows the stored
                        // list instead of the empty view.
                        dataLoaded = true
                        if (!isMobile) {
                            // The activity's reloadFragments runs before this page refreshes its
                            // own total and list.
                            if (activity is FlowMonitoringActivity) {
                                (activity as FlowMonitoringActivity).reloadFragments()
                            }
                            notifyActivityTotal()
                            updateAppList()
                        }
                    }
                    , Consumer { throwable -> L.error(throwable.message) }
            )
        }

    }

    private fun notifyActivityTotal() {
        // Sends the current network's total with -1L as the second value, the same pattern
        // initData uses with onFlowLoaded.
        val total = if (isMobile) mobileTotal else wifiTotal
        (activity as? FlowMonitoringActivity)?.let { it.onFlowRefreshed(total, -1L) }
    }


    @SuppressLint("StringFormatMatches")
    private fun updateAppList() {
        val total = if (isMobile) mobileTotal else wifiTotal
        // A zero total covers both no traffic and a clamped negative reading.
        if (0L == total) {
            showEmptyView()
        } else {
            view?.findViewById<View>(KeepSafeR.id.emptyview)?.let { it.visibility = View.GONE }
            view?.findViewById<View>(KeepSafeR.id.ll_content)?.let { it.visibility = View.VISIBLE }
            adapter?.let {
                // an empty adapter gets a placeholder entry first
                if (it.isEmpty()) {
                    val icon = resources.getDrawable(R.drawable.ic_app)
                    // Because later refreshes remove only the contents of the two app lists, this
                    // entry stays at the head of the adapter.
                    val flowAppInfo = FlowAppInfo("", icon, -1, "", "type_flow_app_month", 0)
                    it.add(flowAppInfo)
                } else {
                    // drop both networks' entries before adding this one's
                    (if (!isMobile) mobileAppList else wifiAppList)?.let { list -> it.removeAll(list) }
                    (if (isMobile) mobileAppList else wifiAppList)?.let { list -> it.removeAll(list) }
                }
                // The adapter is given the current network's total on every refresh, before the
                // app rows are added.
                it.setAllFlow(total)
                (if (isMobile) mobileAppList else wifiAppList)?.let { list ->
                    view?.findViewById<TextView>(KeepSafeR.id.tv_count)?.let { tv ->
                        tv.text = getString(R.string.DataMonitoring_AppItems, list.size)
                    }
                    // Both networks' lists were removed above, so the adapter holds the
                    // placeholder plus only this network's apps.
                    it.addAll(list)
                }
            }
        }
    }

    private fun showEmptyView() {
        logEvent("DataMonitoring_DayNone_Show")
        // Mobile and Wi-Fi each get their own picture and text.
        val resId = if (isMobile) R.drawable.blankpage_3 else R.drawable.blankpage_2
        val txtId = if (isMobile) R.string.DataMonitoring_NoneContent else R.string.DataMonitoring_NoWifi
        view?.findViewById<EmptyView>(KeepSafeR.id.emptyview)?.let { it.setPicAndTxt(resId, txtId) }
        view?.findViewById<EmptyView>(KeepSafeR.id.emptyview)?.let { it.visibility = View.VISIBLE }
        view?.findViewById<View>(KeepSafeR.id.ll_content)?.let { it.visibility = View.GONE }
    }

    private fun loadNativeAd() {
        // The same number is passed to closeAdUnit in onDestroy.
        ServerApi.reportAgentEventDirect(context, 100710072)
        // The container is made visible only when showBannerAd returns true; otherwise it keeps
        // its layout visibility.
        if (AdManager.showBannerAd(ADFrom.PLACE_DAILY_NB, requireView().findViewById<CommonNativeBannerAdView>(KeepSafeR.id.common_native_banner_view))) {
            requireView().findViewById<FrameLayout>(KeepSafeR.id.common_native_banner_view).visibility = View.VISIBLE
        }
    }

    /**
     * If Wi-Fi is chosen before loadWifiFlow finishes, the empty view is shown; when that load
     * finishes while still in Wi-Fi mode, it refreshes the page itself.
     */
    fun setMobileMode(isMobile: Boolean) {
        this.isMobile = isMobile
        if (!this.isMobile && !dataLoaded) {
            showEmptyView()
        } else {
            view?.findViewById<TextView>(KeepSafeR.id.tv_tip)?.let { it.text = getString(if (this.isMobile) R.string.DataMonitoring_App else R.string.DataMonitoring_WifiContent) }
            notifyActivityTotal()
            updateAppList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_daily
    }

    override fun initData() {
        // Forces mobile mode at the start of every data load, overriding any mode set earlier.
        isMobile = true
        context?.let { context ->
            Observable.create(ObservableOnSubscribe<String> { emitter ->
                val start = System.currentTimeMillis()
                mobileTotal = getTotalFlowBytes(context, 0, false)
                if (mobileTotal < 0L) {
                    mobileTotal = 0L
                }

                // With a zero mobile total the scan is skipped and mobileAppList keeps its
                // previous value.
                if (0L != mobileTotal) {
                    mobileAppList = ArrayList()
                    mobileTotal = 0
                    scanFlowApps(context, false, 0, false,
                            object : ScanFlowMonitoringCallback {
                                override fun onScanResult(list: ArrayList<FlowAppInfo>?, total: Long) {
                                    list?.let {
                                        mobileAppList?.addAll(it)
                                    }
                                    mobileTotal = total
                                }
                            })

                    try {
                        mobileAppList?.sortWith(kotlin.Comparator { b1: FlowAppInfo, b2: FlowAppInfo -> if (b1.flow < b2.flow) 1 else if (b1.flow > b2.flow) -1 else 0 })
                        UpEventUtil.reportEvent(PkgTrafficEvent(mobileAppList, "day", "mobile"))
                    } catch (e: Exception) {
                        emitter.onError(Throwable("sortData"))
                    }
                }

                // emit no earlier than 3 seconds after the load started
                val elapsed = System.currentTimeMillis() - start
                if (TimeUtil.secondsFromMillis(elapsed) <= 3) {
                    BaseApp.postDelayed(Runnable { emitter.onNext("") }, 3000 - elapsed)
                } else {
                    emitter.onNext("")
                }
            }).compose((activity as BaseActivity).bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<String> {
                        // Mobile results reach the activity through onFlowLoaded, while Wi-Fi
                        // results go through reloadFragments and onFlowRefreshed.
                        if (activity is FlowMonitoringActivity) {
                            (activity as FlowMonitoringActivity).onFlowLoaded(mobileTotal, -1L)
                        }
                        updateAppList()
                        // Wi-Fi loading starts only after the mobile emission arrives, so the two
                        // loads run one after the other, never at once.
                        loadWifiFlow()
                    }, Consumer {
                        L.error(it.message)
                    })
        }

    }

    override fun initListener() {
        // The subscription ends with this fragment's lifecycle; its error consumer is empty, so
        // errors are dropped without logging.
        RxBus.getInstance().toObservable(NativeAdDailyCommand::class.java).compose(bindToLifecycle()).subscribe(Consumer {
            loadNativeAd()
        }, Consumer {
        })
    }

    override fun onDestroy() {
        // Closes the ad unit reported in loadNativeAd before the base class tears down.
        AdManager.closeAdUnit(100710072)
        super.onDestroy()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The initial tip text matches the default mobile mode.
        requireView().findViewById<TextView>(KeepSafeR.id.tv_tip)?.let {
            it.text = getString(R.string.DataMonitoring_App)
        }

        val llm = LinearLayoutManager(context)
        // The layout manager is set before the adapter, and both must be in place before
        // initData's results reach updateAppList.
        requireView().findViewById<RecyclerView>(KeepSafeR.id.recyclerview).layoutManager = llm

        // Until this runs the adapter field is null, and updateAppList then only toggles
        // visibility without touching the list.
        adapter = FlowAppInfoAdapter()
        requireView().findViewById<RecyclerView>(KeepSafeR.id.recyclerview).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
