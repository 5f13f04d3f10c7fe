/*
 * Persists small pieces of state in SPHelper: the last scan's Security list as Gson JSON, the time
 * a SecurityActivity run last finished, and a per-day MainActivity open counter stored as
 * TodayCount JSON. Readers return null or 0 instead of throwing when stored JSON is unparsable.
 */
package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.Security
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelrivik.android.base.utils.SPHelper
import java.util.concurrent.TimeUnit

class SharedPrefsUtil {
    companion object {
        private const val MAINACTIVITY_OPEN_COUNT_TODAY_JSON = "MAINACTIVITY_OPEN_COUNT_TODAY_JSON"
        private const val SECURITY_ACTIVITY_RESULT_JSON = "security_activity_result_json"

        // 本次安全扫描检测结果
        fun saveSecurityData(securityList: List<Security>?) {
            // If serialization throws, null is written in place of the old JSON.
            val securityListJson = try {
                Gson().toJson(securityList)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            SPHelper.getInstance().putString(SECURITY_ACTIVITY_RESULT_JSON, securityListJson)
        }

        fun getSecurityData(): List<Security>? {
            val securityListJson = SPHelper.getInstance().getString(SECURITY_ACTIVITY_RESULT_JSON, "")
            return try {
                // A parse failure yields null rather than an exception, so callers must handle a
                // missing list.
                Gson().fromJson(
                    securityListJson,
                    object : TypeToken<List<Security>>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        private const val LAST_FINISH_TIME = "security_activity_last_finish_time"

        // 标记为已经执行过完成，与时间key相关
        fun markSecurityActivityFinished() {
            SPHelper.getInstance().putLong(LAST_FINISH_TIME, System.currentTimeMillis())
        }

        // 已验证最近5分钟 SecurityActivity 已执行完成
        fun isRecentlyFinished(): Boolean {
            val lastFinishTime = SPHelper.getInstance().getLong(LAST_FINISH_TIME, 0L)
            // With no stored time the default 0 makes the gap huge, so the result is false. A
            // finish 4 minutes ago gives 240000 < 300000, which is true.
            return System.currentTimeMillis() - lastFinishTime < TimeUnit.MINUTES.toMillis(5)
        }

        // 记录今日 MainActivity 打开次数
        fun recordMainActivityOpen() {
            // getTodayOpenCount already returns 0 for a previous day, so rewriting with today's
            // date restarts the counter each day without a separate reset.
            val openCountToday = getTodayOpenCount()
            val todayCountStruct = TodayCount(DateUtil.getTodayDate(), openCountToday + 1)
            SPHelper.getInstance()
                .putString(MAINACTIVITY_OPEN_COUNT_TODAY_JSON, Gson().toJson(todayCountStruct))
        }

        fun getTodayOpenCount(): Int {
            val mainOpenCountJson = SPHelper.getInstance().getString(MAINACTIVITY_OPEN_COUNT_TODAY_JSON, "")
            val todayCount: TodayCount? = try {
                Gson().fromJson(
                    mainOpenCountJson,
                    object : TypeToken<TodayCount>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            // Data stored on another day, or unparsable JSON, counts as zero opens.
            return if (DateUtil.getTodayDate() == todayCount?.today) {
                todayCount?.count ?: 0
            } else {
                0
            }
        }
    }
}
