/*
 * Shows a ranked list of apps with their cleanable sizes and when each was last used. initData
 * takes the report list from the intent, or rebuilds it from UseReportManager and CleanUtils when
 * the intent has none. It then sums the values into the header and turns each named entry into a
 * ReportItem in reportItems, the list handed to the adapter. refreshAdapter then fills each row's
 * last-used text on an io thread and rebinds the rows on the main thread.
 */
package com.cylerix.android.keepsafe.ui.cleanreport

import android.animation.ObjectAnimator
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.pelrivik.android.base.EventBus
import app.ads.config.UsageConfig
import core.app.safe.main.event.ApkDeleteEvent
import app.ads.interstitial.UsageTimeText
import lib.app.module.feature.util.ad.NativeAdHandle
import com.cylerix.android.keepsafe.data.UseReportManager
import com.cylerix.android.keepsafe.util.CleanUtils
import app.browser.util.NoChangeItemAnimator as AppItemAnimator
import com.pelrivik.android.base.utils.DeviceUtils
import app.storage.FileSizeFormatter
import app.storage.KeyValueStore
import app.storage.model.Measurement
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.clean.TrashListActivity
import com.cylerix.android.keepsafe.ui.view.recylerview.CommonLinearManager
import com.cylerix.android.keepsafe.widget.UseReportData
import com.cylerix.android.keepsafe.widget.UseReportView
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_report_list.*

class CleanReportListActivity : BaseActivity() {

    private var adapter: ReportAdapter? = null
    // Filled once in initData. loadUsageStats later rewrites each item's time field on an io
    // thread, and the adapter is notified only afterwards, on the main thread.
    private val reportItems: ArrayList<ReportItem> = ArrayList()
    // Only two things about this field matter here: when it is non-null, showBannerAd fades the
    // banner in, and when it is a NativeAdHandle, onDestroy destroys it.
    var bannerAd: Any? = null
    // This single view type (0) is read both by ReportItem.getItemType and by the adapter's layout
    // registration, so every row uses item_clean_report.
    private var itemViewType: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_report_list
    }

    override fun initData() {
        showBannerAd()
        // Defaults to 0 when the extra is absent. In the fallback path below it is replaced by the
        // computed cache total, and it later decides whether btnClean is shown.
        var totalSize: Long = intent.getLongExtra("intent_param_app_cache_size", 0)
        var reportData: Serializable? = intent.getSerializableExtra("intent_param_report_data")
        if (reportData == null) {
            val useReportList = UseReportManager.getSortedAppCleanData()
            val appMap = DeviceUtils.getAppInfoMap(this)
            val appCacheModel = CleanUtils.getInstance().getAppCache(appMap, false)
            // If getSortedAppCleanData returns null, reportData stays null and replaceList below
            // ends up empty, which leads to the empty view.
            reportData = useReportList?.let { UseReportView.buildReportData(appCacheModel, it, true) }
            totalSize = appCacheModel.totalSize
        }
        // A null payload, or one that is not an ArrayList, becomes an empty list rather than
        // failing.
        val replaceList = (reportData as? ArrayList<UseReportData>) ?: ArrayList()

        // The header total counts every entry, including entries with an empty appName that get no
        // row below.
        var sum: Long = 0
        replaceList.forEach {
            sum += it.value
        }
        val measurement: Measurement = FileSizeFormatter.toMeasurement(sum)
        // Locale.ENGLISH keeps a dot as the decimal separator on every device locale, so an amount
        // of 1.25 shows as "1.3".
        tvTotalNum.text = String.format(Locale.ENGLISH, "%.1f", measurement.amount)
        tvUnit.text = measurement.unit

        for (useReportData: UseReportData in replaceList) {
            if(!TextUtils.isEmpty(useReportData.appName)) {
                val reportItem = ReportItem()
                reportItem.appName = useReportData.appName
                // packageName is set before the icon lookup. If getApplicationIcon throws, for
                // example for a package that is not installed, the row is still added, with no
                // icon and an empty size.
                try {
                    reportItem.packageName = useReportData.packageName
                    reportItem.icon = packageManager.getApplicationIcon(useReportData.packageName)
                    reportItem.size = FileSizeFormatter.convertStorage(useReportData.value)
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
                reportItems.add(reportItem)
            }
        }

        if (reportItems.size == 0) {
            trackEvent("CleanRecord_None_Show")
            vgResult.visibility = View.GONE
            vgEmptyView.setPicAndTxt(R.drawable.ic_empty_report_list, R.string.PictureCleanup_None)
            vgEmptyView.visibility = View.VISIBLE
        } else {
            vgEmptyView.visibility = View.GONE
            vgResult.visibility = View.VISIBLE
            // A zero cache total hides the clean button but still lists the rows.
            if (totalSize == 0L) {
                btnClean.visibility = View.GONE
                trackEvent("CleanRecord_Result2_Show")
            } else {
                trackEvent("CleanRecord_Result1_Show")
            }
            adapter?.notifyDataSetChanged()
            // At this point rows show an empty time. refreshAdapter fills the time in
            // asynchronously.
            refreshAdapter()
        }
    }

    private fun ignoreError(th: Throwable) {}

    override fun bindEvents() {
        btnClean.setOnClickListener { this.onCleanClick(it) }
        // The subscription is tied to the activity through bindLifecycle. Errors from the bus are
        // swallowed by ignoreError.
        EventBus.getInstance().toObservable(ApkDeleteEvent::class.java).compose(bindLifecycle())
            .subscribe({ onBannerLoaded(it) }, { ignoreError(it) })
    }

    // A single dummy "" item carries the work: loadUsageStats runs on Schedulers.io, then
    // notifyDataSetChanged runs on the main thread. onError is empty, so a failure leaves every
    // time text blank.
    fun refreshAdapter() {
        Observable.just("").observeOn(Schedulers.io()).doOnNext { loadUsageStats(it) }
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<String> {

            override fun onNext(t: String) {
                    adapter?.notifyDataSetChanged()
                    }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {}

            override fun onComplete() {}
            })
    }

    override fun initPresenter() {
    }

    override fun initView(bundle: Bundle?) {
        // Opening this screen clears the first-use flag.
        KeyValueStore.getInstance().putBooleanMmkv("is_first_to_use_report", false)
        initToolbar()
        titleBar.setPageRightBtn(this, R.drawable.ic_notification_clean_setting, -1)
        initPay.setBackgroundColor(ContextCompat.getColor(this, R.color.c3))
        titleBar.setBackgroundColorResource(
            ContextCompat.getColor(
                this,
                R.color.c3
            )
        )
        titleBar.setSubPageTitle(R.string.ApplicationReport)
        // The adapter is built over reportItems itself, so rows that initData adds appear once the
        // adapter is notified.
        adapter = ReportAdapter(reportItems)
        rvCleanReport.adapter = adapter
        rvCleanReport.layoutManager = CommonLinearManager(this)
        rvCleanReport.itemAnimator = AppItemAnimator()
    }

    // Does nothing while bannerAd is null. Otherwise it fades the banner view from fully
    // transparent to opaque over 500 ms.
    fun showBannerAd() {
        if (bannerAd != null) {
            common_native_banner_view.visibility = View.VISIBLE
            common_native_banner_view.alpha = 0f
            val alpha =
                ObjectAnimator.ofFloat(common_native_banner_view, View.ALPHA, 0f, 1f)
            alpha.duration = 500
            alpha.start()
        }
    }

    // The event's contents are unused. Any ApkDeleteEvent just retries showing the banner.
    private fun onBannerLoaded(event: ApkDeleteEvent) {
        if (bannerAd != null) {
            showBannerAd()
        }
    }

    override fun onDestroy() {
        // The ad is destroyed before super.onDestroy runs.
        val ad = bannerAd
        if (ad is NativeAdHandle) {
            ad.destroy()
        }
        super.onDestroy()
    }

    // The argument is ignored. The method builds a map from package to its latest lastTimeUsed and
    // then sets each row's time. On SDK 21 and below the map stays empty, so every row gets the
    // ApplicationReport_Used string.
    private fun loadUsageStats(value: String) {
        val map: HashMap<String, Long> = HashMap()
        if (android.os.Build.VERSION.SDK_INT > 21) {
            val mUsageStatsManager =
                this.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val now = System.currentTimeMillis()
            var startTime: Long
            // isLongRange true looks back 30 days and false looks back 60 days. For example, with
            // now at day 100 and isLongRange false, the window starts at day 40.
            if (UsageConfig.isLongRange) {
                startTime = now - TimeUnit.DAYS.toMillis(30)
            } else {
                startTime = now - TimeUnit.DAYS.toMillis(60)
            }

            //根据时间区间，查询应用事件
            val usageEvents =
                mUsageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY,
                    startTime,
                    now
                )
            // Daily buckets can repeat a package; the latest lastTimeUsed among them is kept.
            for (usageStats in usageEvents) {
                //返回给定区间内最后一次使用应用
                map[usageStats.packageName] = maxOf(map[usageStats.packageName] ?: 0L, usageStats.lastTimeUsed)
            }
        }

        // Packages with no usage record in the window fall back to the generic
        // ApplicationReport_Used text.
        for (reportItem in reportItems) {
            val useTime = map[reportItem.packageName]
            if (useTime != null) {
                reportItem.time = UsageTimeText.getLastUsedText(this, useTime)
            } else {
                reportItem.time = getString(R.string.ApplicationReport_Used)
            }
        }
    }

    private fun onCleanClick(view: View) {
        trackEvent("CleanRecord_Result_Clean_Click")
        // The Clean button opens TrashListActivity without extras.
        startActivity(Intent(this, TrashListActivity::class.java))
    }

    override fun onTitleRightTipPressed() {
        trackEvent("CleanReport_Setting_Click")
        startActivity(Intent(this, CleanReportSettingActivity::class.java))
    }

    inner class ReportAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            this.addItemType(
                this@CleanReportListActivity.itemViewType,
                R.layout.item_clean_report
            )
        }

        /**
         * The index shown is the adapter position plus one, so the first row reads "1". A null
         * entity fails at the !! assertion.
         */
        public override fun convert(baseViewHolder: BaseViewHolder?, multiItemEntity: MultiItemEntity?) {
            if (multiItemEntity!!.itemType == this@CleanReportListActivity.itemViewType) {
                val reportItem = multiItemEntity as ReportItem
                baseViewHolder?.setImageDrawable(R.id.ivIcon, reportItem.icon)
                baseViewHolder?.setText(
                    R.id.tvIndex,
                    (baseViewHolder.adapterPosition + 1).toString()
                )
                baseViewHolder?.setText(R.id.tvAppName, reportItem.appName)
                baseViewHolder?.setText(R.id.tvSize, reportItem.size)
                baseViewHolder?.setText(R.id.tvTime, reportItem.time)
            }
        }
    }

    // An inner class, so getItemType can read the activity's itemViewType. Icon and size keep
    // their defaults when the lookup in initData fails.
    inner class ReportItem : MultiItemEntity {

        var appName: String = ""
        var packageName: String = ""
        var icon: Drawable? = null
        var size: String = ""
        var time: String = ""

        override fun getItemType(): Int {
            return this@CleanReportListActivity.itemViewType
        }
    }

    companion object {
    }
}
