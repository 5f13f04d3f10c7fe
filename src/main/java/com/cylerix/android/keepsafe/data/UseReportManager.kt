/*
 * Keeps one day's usage report as a UseReportContentData stored as JSON under use_report_content.
 * Each record method reads the stored model or a new one, then lets checkDate zero the daily
 * counters when the date is not today. It then adds its figures and writes the whole model back.
 * Per-app clean records use a separate key built from today's formatted date.
 */
package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.util.DateUtil
import com.cylerix.android.keepsafe.util.JsonUtil
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.TimeUtil

object UseReportManager {
    /**
     * Adds the duration to usageTime and one use, so a stored usageTime of 300 plus 120 becomes
     * 420.
     */
    fun recordUsage(usageTime: Long) {
        val data = SPHelper.getInstance()
            .getString("use_report_content", "")
        val model = JsonUtil.parseObject(UseReportContentData::class.java, data) ?: UseReportContentData()
        checkDate(model)
        model.usageTime += usageTime
        model.usageCount += 1
        val content = JsonUtil.toJson(model)
        SPHelper.getInstance().putStringMmkv("use_report_content", content)
    }

    fun getSortedAppCleanData(): ArrayList<AppCleanData>? {
        // The key includes today's formatted date, so only today's records are read.
        val key = String.format("%s_usereport_daily_data", TimeUtil.formatDate(System.currentTimeMillis()))
        val cleanData = SPHelper.getInstance().getString(key, "")
        val result = JsonUtil.parseList(AppCleanData::class.java, cleanData)
        // Puts the largest size first, so sizes 5, 9, 2 become 9, 5, 2; nothing is sorted when
        // parsing gave null.
        result?.sortWith(Comparator { o1, o2 ->
            when {
                o1.size == o2.size -> 0
                o1.size > o2.size -> -1
                else -> 1
            }
        })
        return result
    }

    /**
     * Returns the stored model without checkDate, so a report from an earlier day is not zeroed
     * here.
     */
    fun getContentData(): UseReportContentData {
        val data = SPHelper.getInstance().getString("use_report_content", "")
        return JsonUtil.parseObject(UseReportContentData::class.java, data) ?: UseReportContentData()
    }


    fun recordShare(foregroundTime: Long) {
        val data = SPHelper.getInstance().getString("use_report_content", "")
        val model = JsonUtil.parseObject(UseReportContentData::class.java, data)
            ?: UseReportContentData()
        // On the first call of a new day the counters start at zero, so the result is just this
        // duration and a cleanCount of 1.
        checkDate(model)
        model.foregroundTime += foregroundTime
        model.cleanCount += 1
        val content = JsonUtil.toJson(model)
        SPHelper.getInstance().putStringMmkv("use_report_content", content)
    }


    fun recordBackground(backgroundTime: Long) {
        val data = SPHelper.getInstance().getString("use_report_content", "")
        val model = JsonUtil.parseObject(UseReportContentData::class.java, data) ?: UseReportContentData()
        checkDate(model)
        model.backgroundTime += backgroundTime
        model.searchCount += 1
        val content = JsonUtil.toJson(model)
        SPHelper.getInstance().putStringMmkv("use_report_content", content)
    }

    /**
     * openCount can grow by several at once, while scanCount grows by exactly one per call.
     */
    fun recordScreen(screenTime: Long, openCount: Int) {
        val data = SPHelper.getInstance().getString("use_report_content", "")
        val model = JsonUtil.parseObject(UseReportContentData::class.java, data) ?: UseReportContentData()
        checkDate(model)
        model.screenTime += screenTime
        model.openCount += openCount
        model.scanCount += 1

        val content = JsonUtil.toJson(model)
        SPHelper.getInstance().putStringMmkv("use_report_content", content)

    }

    /*检查日期是否有效*/
    fun checkDate(model: UseReportContentData) {
        // Stamps the model with the current time, zeroes the counters and removes the stored
        // entry.
        if (!DateUtil.isToday(model.date)) {
            model.date = System.currentTimeMillis()
            model.usageTime = 0
            model.usageCount = 0
            model.foregroundTime = 0
            model.cleanCount = 0
            model.backgroundTime = 0
            model.searchCount = 0
            model.screenTime = 0
            model.openCount = 0
            model.scanCount = 0
            // Callers write the model back right after, so the removed entry is replaced by the
            // zeroed one; shareCount, totalTime and the per-feature figures keep their stored
            // values.
            SPHelper.getInstance().remove("use_report_content")
        }
    }

    /**
     * Unlike checkDate, replaces an outdated report with a new model whose fields are all default
     * except date; a report dated today is left unchanged.
     */
    fun resetIfExpired() {
        val data = SPHelper.getInstance().getString("use_report_content","")
        val model = JsonUtil.parseObject(UseReportContentData::class.java,data) ?: UseReportContentData()
        if(!DateUtil.isToday(model.date)){
            val tempModel = UseReportContentData()
            tempModel.date = System.currentTimeMillis()
            val content = JsonUtil.toJson(tempModel)
            SPHelper.getInstance().putStringMmkv("use_report_content",content)
        }
    }

    /** Drops today's per-app clean records, which the usage report has just read. */
    fun clear() {
        SPHelper.getInstance().remove(String.format("%s_usereport_daily_data", TimeUtil.formatDate(System.currentTimeMillis())))
    }
}
