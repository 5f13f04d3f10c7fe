/*
 * Shows the stored battery health records as a list topped by a chart. initData calls loadRecords,
 * which queries BatteryHealthHelper and rebuilds three shared lists: one RecordItem per record,
 * one ChartEntry per record, and listItems, which is the adapter's data and holds a single
 * ChartItem followed by the RecordItems. RecordAdapter maps each entry's item type to a layout
 * (chart or health row), and convert fills that row. ChartItem and RecordItem are inner classes,
 * so their types come from the fragment's chartItemType and healthItemType. When the store flag is
 * off or no records exist, listItems stays empty and the adapter shows the empty layout.
 */
package app.battery.ui.loss

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.battery.widget.chart.model.ChartEntry
import app.battery.core.module.monitor.data.BatteryRecord
import app.battery.core.module.monitor.data.manager.BatteryHealthHelper
import com.cylerix.android.battery.util.CommonUtils
import app.storage.KeyValueStore
import com.cylerix.android.battery.R
import com.cylerix.android.battery.widget.chart.RecordChart
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

class HistoryRecordFragment : BaseFragment() {

    /**
     * Created in loadRecords only when the estimate flag is set, so it stays uninitialised
     * otherwise.
     */
    lateinit var helper: BatteryHealthHelper
    /**
     * The two item types must differ, since RecordAdapter registers one layout per type and
     * convert branches on them.
     */
    val healthItemType = 1
    var chartItemType = 0
    lateinit var recordAdapter: RecordAdapter
    /**
     * Data list handed to RecordAdapter; loadRecords refills this same instance rather than
     * replacing it.
     */
    var listItems = arrayListOf<MultiItemEntity>()
    var recordItems = arrayListOf<RecordItem>()
    var records = arrayListOf<BatteryRecord>()
    var chartData = arrayListOf<ChartEntry>()

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        hideStatusBar()
    }

    fun loadRecords() {
        // A flag of 0, which is also the default when the key is unset, returns before any query
        // and leaves the lists as they were, so on the first call they stay empty.
        if (KeyValueStore.getInstance().getIntWithDefault("is_estimate_health", 0) == 0) {
            return
        }
        helper = BatteryHealthHelper()
        records = helper.queryRecords() as ArrayList<BatteryRecord>
        // The lists are cleared first, so each call rebuilds them from the queried records.
        recordItems.clear()
        chartData.clear()
        listItems.clear()
        records.forEach {
            val record = RecordItem()
            record.capacity = it.capacity
            record.healthPercent = it.health
            // rechargeCount takes the record's startPercent and rechargeAmount takes its
            // endPercent; convert prints both into the recharge string.
            record.rechargeCount = it.startPercent
            record.rechargeAmount = it.endPercent
            record.timestamp = it.time
            recordItems.add(record)

            // Each chart point pairs the charged span with the capacity: startPercent 20 and
            // endPercent 80 give 60.
            chartData.add(ChartEntry(it.endPercent - it.startPercent, it.capacity))
        }
        // The chart goes first, followed by one row per record
        if (records.size > 0) {
            listItems.add(ChartItem(chartData))
            listItems.addAll(recordItems)
        }
    }

    override fun initData() {
        loadRecords()

        // loadRecords runs first so the adapter is built over the already filled list.
        recordAdapter = RecordAdapter(listItems)
        val empty = LayoutInflater.from(context).inflate(R.layout.view_record_empty, null, false)
        // Shown by the adapter whenever listItems is empty.
        recordAdapter.emptyView = empty

        view!!.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = recordAdapter
        }
    }

    override fun initListener() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_history_record
    }

    override fun onResume() {
        super.onResume()
        // Logs the show event on every resume, not only on first display.
        onClickEvent("BatteryDoctor_Healthy_HistoryRecord_Show")
    }

    inner class RecordAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            addItemType(chartItemType, R.layout.item_record_chart)
            addItemType(healthItemType, R.layout.item_health)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
            // A null item matches neither branch and leaves the row untouched.
            when (item?.itemType) {
                chartItemType -> {
                    val chart = (item as ChartItem)
                    helper!!.getView<RecordChart>(R.id.chart).setData(chart.chartData)
                }

                healthItemType -> {
                    val record = item as RecordItem
                    // healthPercent drives both the percent text, e.g. 85 shown as "85%", and the
                    // progress bar below.
                    helper?.setText(R.id.tv_health_percent, "${record.healthPercent}%")
                    helper?.setText(R.id.tv_time, CommonUtils.formatDateTime(record.timestamp))
                    helper?.setText(
                        R.id.charge_percent,
                        this@HistoryRecordFragment.getString(
                            R.string.BatteryProtection_Consume_Recharge_Quantity,
                            record.rechargeCount.toString(),
                            record.rechargeAmount.toString()
                        )
                    )
                    helper?.setText(
                        R.id.tv_volume,
                        this@HistoryRecordFragment.getString(
                            R.string.BatteryProtection_Consume_Estimated_Capacity,
                            record.capacity.toString()
                        )
                    )
                    helper?.getView<ProgressBar>(R.id.progress_health)?.progress =
                        record.healthPercent
                }
            }
        }

    }

    inner class ChartItem(val chartData: ArrayList<ChartEntry>) : MultiItemEntity {
        override fun getItemType(): Int {
            return chartItemType
        }
    }

    inner class RecordItem : MultiItemEntity {
        public var healthPercent: Int = 0
        public var rechargeAmount: Int = 0
        public var rechargeCount: Int = 0
        public var timestamp: Long = 0
        public var capacity: Int = 0

        override fun getItemType(): Int {
            return healthItemType
        }

    }
}
