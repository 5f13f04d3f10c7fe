/*
 * Lists stored battery health records, with a chart of them at the top, or shows an empty view.
 * initData first builds the item lists from BatteryRecordDao, then hands them to RecordAdapter,
 * which picks a layout per item type. The list holds one ChartItem followed by one RecordItem per
 * record. These item classes and the adapter are inner classes, so they read the fragment's type
 * constants. Nothing is loaded unless the "is_estimate_health" preference is nonzero.
 */
package com.cylerix.android.battery.ui.loss

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.battery.R
import com.cylerix.android.battery.data.local.BatteryRecord
import com.cylerix.android.battery.data.local.dao.BatteryRecordDao
import com.cylerix.android.battery.util.TimeUtils
import com.cylerix.android.battery.widget.chart.RecordChart
import com.cylerix.android.battery.widget.chart.model.ChartEntry
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelrivik.android.base.utils.SPHelper

class HistoryRecordFragment: BaseFragment() {
    private lateinit var recordAdapter: RecordAdapter
    /**
     * recordItems and charDatas are filled one record at a time; datas is the combined list the
     * adapter shows.
     */
    private var recordItems = ArrayList<RecordItem>()
    private var charDatas = ArrayList<ChartEntry>()
    private var datas = ArrayList<MultiItemEntity>()
    private var records = arrayListOf<BatteryRecord>()
    private lateinit var helper: BatteryRecordDao
    /**
     * These two values are the item types that convert branches on and addItemType maps to
     * layouts, so they must stay distinct.
     */
    private var LIST_ITEM_TYPE_CHART = 0
    private val LIST_ITEM_TYPE_RECORD = 1
    override fun getCreateViewLayoutId(): Int {
        return R.layout.fragment_history_record
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        hideStatusBar()
    }

    override fun initData() {
        initRecordData()
        // initRecordData must run first so datas is filled before it reaches the adapter; with no
        // records it stays empty and the empty view below is shown.
        recordAdapter = RecordAdapter(datas)
        val view = LayoutInflater.from(context).inflate(R.layout.view_record_empty, null, false)
        recordAdapter.setEmptyView(view)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = recordAdapter
    }



    override fun initListener() {
    }

    private fun initRecordData() {

        // A missing value reads as 0, so with the key unset nothing is loaded and only the empty
        // view shows.
        if (SPHelper.getInstance().getInt("is_estimate_health", 0) == 0) {
            return
        }
        helper = BatteryRecordDao()
        // The cast throws unless queryAll returns an ArrayList; the loop appends without clearing,
        // so each run of this method adds to the lists.
        records = helper.queryAll() as ArrayList<BatteryRecord>
        for (i in records.indices) {
            val record = records[i]
            val item = RecordItem()
            item.capacity = record.capacity
            item.health = record.health
            item.recharge = record.recharge
            item.consume = record.consume
            item.time = record.time
            recordItems.add(item)

            // Each chart point pairs the net drain with the capacity, e.g. consume 60 and recharge
            // 15 give 45 for a record of capacity 3000.
            charDatas.add(ChartEntry(
                    (record.consume-record.recharge), record.capacity))
        }
        // The chart item is added only when there are records, and always before them, so it sits
        // at position 0.
        if (records.size > 0) {
            datas.add(ChartItem(charDatas))
            datas.addAll(recordItems)
        }
    }

    override fun onResume() {
        super.onResume()
        onClickEvent("BatteryDoctor_Healthy_HistoryRecord_Show")
    }

    private inner class RecordAdapter internal constructor(data: List<MultiItemEntity>) :
            BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(LIST_ITEM_TYPE_CHART, R.layout.item_record_chart)
            addItemType(LIST_ITEM_TYPE_RECORD, R.layout.item_health)
        }

        override fun convert(helper: BaseViewHolder?, entity: MultiItemEntity?) {
            when (entity?.itemType) {
                LIST_ITEM_TYPE_CHART -> {
                    val item = entity as ChartItem
                    // Here helper is the view holder, shadowing the fragment's DAO field of the
                    // same name.
                    val chart = helper?.getView<RecordChart>(R.id.chart) as RecordChart
                    chart.setData(item.items)
                }
                LIST_ITEM_TYPE_RECORD -> {
                    val item = entity as RecordItem
                    helper?.setText(R.id.tv_health_percent, "${item.health}%")
                    helper?.setText(R.id.tv_time, TimeUtils.formatTime(item.time))
                    helper?.setText(R.id.charge_percent, getString(R.string.BatteryProtection_Consume_Recharge_Quantity, item.recharge.toString(),item.consume.toString()))
                    helper?.setText(R.id.tv_volume, getString(R.string.BatteryProtection_Consume_Estimated_Capacity, item.capacity.toString()))
                    helper?.getView<ProgressBar>(R.id.progress_health)?.progress = item.health
                }
            }
        }

    }

    private inner class RecordItem: MultiItemEntity {

        var health: Int = 0
        var recharge: Int = 0
        var consume: Int = 0
        var capacity: Int = 0
        var time: Long = 0

        override fun getItemType(): Int {
            return  LIST_ITEM_TYPE_RECORD
        }

    }

    private inner class ChartItem(val items: ArrayList<ChartEntry>): MultiItemEntity {

        override fun getItemType(): Int {
            return LIST_ITEM_TYPE_CHART
        }

    }
}
