/*
 * Draws a pie chart of per-app sizes inside a frame layout. buildReportData merges cached-app and
 * cleaned-app records by package name into entries sorted by value, and can fold the tail into a
 * fourth slice. setData stores those entries and calls buildChart. buildChart throws away the
 * previous child chart and adds a new one built from the stored list, so each setData call
 * rebuilds the chart rather than updating it.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat

import com.cylerix.android.keepsafe.data.AppCleanData
import com.cylerix.android.keepsafe.data.model.AppCache
import com.cylerix.android.keepsecure.R
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.PieData
import com.pelrivik.android.base.model.AppInfo


/**
 * 饼图view
 */
class UseReportView : FrameLayout {

    /**
     * Four colors, one per slice; with more than four entries the palette repeats in order.
     */
    private val colors = intArrayOf(
            getColorCompat(R.color.bg_usereport_first),
            getColorCompat(R.color.bg_usereport_second),
            getColorCompat(R.color.bg_usereport_third),
            getColorCompat(R.color.bg_usereport_others)
    )

    /**
     * Holds the entries that are drawn, in slice order. setData and setDefaultData fill it, and
     * buildChart only reads it.
     */
    private val dataList = ArrayList<UseReportData>()

    /**
     * Property initializers, including the palette lookup, run after the super call, so the
     * context is already available. dataList is still empty at this point, so the first chart has
     * no slices.
     */
    constructor(context: Context?) : super(context!!) {
        buildChart()
    }

    constructor(context: Context?, set: AttributeSet?) : super(context!!, set) {
        buildChart()
    }

    private fun buildChart() {
        val chart = PieChart(context)
        val values = ArrayList<PieEntry>()
        dataList.forEach {
            // Each slice value is the entry's value divided by 10000 as a float, so 25000 becomes
            // 2.5. A pie shows proportions, so this scaling leaves the slice shares unchanged.
            values.add(PieEntry(it.value.toFloat() / 10000))
        }

        val dataSet = PieDataSet(values, null)
        // one color per slice, taken in order from the palette
        dataSet.setColors(dataList.indices.map { colors[it % colors.size] })
        dataSet.setSliceSpace(2.3f)
        // Lets the library drop the 2.3 gap when slices are too small to show it.
        dataSet.setAutomaticallyDisableSliceSpacing(true)
        val data: PieData = PieData(dataSet)
        data.setDrawValues(false)
        chart.data = data
        chart.description.setText("")
        chart.legend.setEnabled(false)
        chart.setDrawHoleEnabled(false)//绘制饼图中间的圆
        chart.setDrawCenterText(false)
        // Clearing the children first keeps exactly one chart in the layout, even though
        // buildChart runs on every setData call.
        removeAllViews()
        addView(chart, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Entries replace those already held. An empty list draws four equal placeholder
     * slices instead.
     */
    fun setData(shanXinViewDatas: ArrayList<UseReportData>) {
        dataList.clear()
        if (shanXinViewDatas.size == 0) {
            setDefaultData()
        } else {
            dataList.addAll(shanXinViewDatas)
        }

        buildChart()
        invalidate()
    }

    /**
     * 默认数据
     */
    fun setDefaultData() {
        // Appends four entries of value 1 without clearing dataList or rebuilding the chart.
        // setData clears the list before calling this and calls buildChart afterwards.
        val data1 = UseReportData()
        data1.value = 1
        dataList.add(data1)
        val data2 = UseReportData()
        data2.value = 1
        dataList.add(data2)
        val data3 = UseReportData()
        data3.value = 1
        dataList.add(data3)
        val data4 = UseReportData()
        data4.value = 1
        dataList.add(data4)
    }

    companion object {
        /**
         * Returns -1 when data1 is larger, so sorting with this comparator puts the largest values
         * first.
         */
        private fun compareByValue(data1: UseReportData, data2: UseReportData): Int {
            return when {
                data1.value == data2.value -> 0
                data1.value > data2.value -> -1
                else -> 1
            }
        }

        /**
         * 构建数据
         */
        fun buildReportData(appCacheModel: AppCache, appCleanedDataList: ArrayList<AppCleanData>, isAll: Boolean): ArrayList<UseReportData> {
            val list = ArrayList<UseReportData>()

            val cacheData = HashMap<String, AppInfo>()
            val cleanData = HashMap<String, AppCleanData>()
            // Package names from both sources are collected in one set, so a package that appears
            // in both sources yields a single entry.
            val pkgNameList = HashSet<String>()
            appCacheModel.cacheApps.forEach {
                // If a package name repeats within one source, the later record replaces the
                // earlier one in the map.
                cacheData[it.packageName] = it
                pkgNameList.add(it.packageName)
            }

            appCleanedDataList.forEach {
                cleanData[it.packageName] = it
                pkgNameList.add(it.packageName)
            }

            pkgNameList.forEach {
                val reportData = UseReportData()
                var totalValue = 0L
                // A package's value is its cache size plus its cleaned size, and a missing term
                // counts as zero; for example, 300 cached and 200 cleaned give 500.
                if (cacheData.containsKey(it)) {
                    totalValue += cacheData[it]!!.cacheSize
                }

                if (cleanData.containsKey(it)) {
                    totalValue += cleanData[it]!!.size
                }

                reportData.value = totalValue
                // The cache record's name is used when both sources have the package. Otherwise
                // the cleaned record supplies appName; it must exist, because every name in the
                // set came from one of the two maps.
                if (cacheData.containsKey(it)) {
                    reportData.appName = cacheData[it]!!.name
                } else {
                    reportData.appName = cleanData[it]!!.appName
                }
                reportData.packageName = it
                list.add(reportData)
            }

            list.sortWith(Comparator { o1, o2 -> compareByValue(o1, o2) })
            // When isAll is false and there are at least four entries, the top three are kept and
            // the fourth entry absorbs every smaller entry.
            if (!isAll) {
                if (list.size < 4) {
                    return list
                } else {
                    val newList = ArrayList<UseReportData>()
                    newList.add(list[0])
                    newList.add(list[1])
                    newList.add(list[2])
                    // Index 3 is the base entry, so the loop skips it. Its value is increased in
                    // place, so the same object inside list changes too. For example, sorted
                    // values 50, 40, 30, 20, 10, 5 become 50, 40, 30, 35.
                    val last = list[3]
                    for (index in 3 until list.size) {
                        if (index != 3) {
                            last.value = last.value.plus(list[index].value)
                        }
                    }
                    newList.add(last)
                    return newList
                }
            }
            return list
        }
    }
}

/**
 * Resolves a color resource through this view's context.
 */
private fun android.view.View.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
