/*
 * Reads tuning values for alarms, notifications, cleaning intervals and feature switches from a
 * Config object stored under the "config" key in SPHelper, and turns each value into a typed
 * result with a built-in fallback. Every getter goes through getConfig, which keeps the last
 * loaded Config in a file-level variable and reuses it while isLongQuickClick reports a recent
 * reload. Most fields are strings parsed with parseIntOr, so a missing config, a null field and
 * unparsable text all lead to the getter's default. Several fields pack two numbers as "a/b",
 * split on the slash.
 */
package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.PowerConfig
import com.cylerix.android.keepsafe.data.net.model.Config
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.base.utils.model.StorageSize
import java.util.concurrent.TimeUnit

/**
 * Last Config read from SPHelper. Every getter here shares it, and each reload replaces it, even
 * with null.
 */
private var cachedConfig: Config? = null

/**
 * The first call finds no cache and reads SPHelper without touching the timer. The next call sees
 * the timer at 0, so isLongQuickClick records the time and returns false, and the config is read
 * again. Calls within 999,999 ms after that use the cache. The first call after the window reloads
 * and starts a new window. A null cache always rereads.
 */
fun getConfig(): Config? {
    val ret: Config?
    if (cachedConfig != null && isLongQuickClick()) {
        ret = cachedConfig
    } else {
        val config = SPHelper.getInstance().getObject("config", Config::class.java)
        cachedConfig = config
        ret = config
    }
    return ret
}

/**
 * storage_space_notify_threshold holds "threshold/count", and this takes the part before the first
 * slash. For example, "300/3" gives 300, while "abc/3" or a missing field gives 200.
 */
fun getStorageSpaceNotifyThreshold(): Int {
    var threshold = 200
    val config = getConfig()
    if (config != null) {
        val thresholds = config.storage_space_notify_threshold
        if (thresholds != null) {
            val split = thresholds.split("/")
            if (split.isNotEmpty()) {
                threshold = parseIntOr(split[0], 200)
            }
        }
    }
    return threshold
}

/**
 * Second part of the same "threshold/count" field. A value with no slash, such as "300", splits
 * into one part, so the count stays 5.
 */
fun getStorageSpaceNotifyCount(): Int {
    var count = 5
    val config = getConfig()
    if (config != null) {
        val thresholds = config.storage_space_notify_threshold
        if (thresholds != null) {
            val split = thresholds.split("/")
            if (split.size > 1) {
                count = parseIntOr(split[1], 5)
            }
        }
    }
    return count
}


fun getCpuTemperatureAlarmThreshold(): Int {
    var temperature = 42
    val config = getConfig()
    if (config != null) {
        val threshold = config.cpu_temperture_alarm_threshold
        if (threshold != null) {
            temperature = parseIntOr(threshold, 42)
        }
    }
    return temperature
}

fun getJunkFilesAlarmThreshold(): StorageSize {
    // The configured value is in megabytes: 500 gives 500 × 1024 × 1024 = 524,288,000 bytes.
    // Unparsable text parses to 0 and, like a missing field, takes the default.
    val threshold = getConfig()?.junkfiles_alarm_threshold?.run { parseIntOr(this, 0) }
    // Default threshold of about 0.3 GB when nothing is configured
    return when {
        threshold == null -> StorageUtil.toStorageSize(3.2212256E8f.toLong())
        threshold == 0 -> StorageUtil.toStorageSize(3.2212256E8f.toLong())
        else -> StorageUtil.toStorageSize(threshold.toLong() * 1024L * 1024L)
    }
}

fun getLowPowerAlarmThreshold(): Int {
    // Parsed with toLong rather than parseIntOr, catching any exception, then narrowed with toInt.
    // Missing or unparsable values give 30.
    return getConfig()?.lowpower_alarm_threshold?.run {
        var value = 30L
        try {
            value = toLong()
        } catch (e: Exception) {
        }
        value
    }?.toInt() ?: 30
}


fun getMemoryUsageRefreshInterval(): Long {
    // Minutes converted to milliseconds, so the default 60 gives 3,600,000.
    return TimeUnit.MINUTES.toMillis(getConfig()?.memory_usage_refresh_interval?.toLong() ?: 60L)
}



fun getPwnedAccounts(): String {
    // Empty string when there is no config or no value.
    return getConfig()?.pwned_accounts.orEmpty()
}

fun getPwnedWebsites(): String {
    return getConfig()?.pwned_websites.orEmpty()
}

fun getRealJunkFilesNotifyThresholdForPeriod(): Int {
    // Zero is treated like a missing value, so both "0" and unparsable text give 10.
    return getConfig()?.real_junkfiles_notify_threshold_for_period?.run { parseIntOr(this, 0) }
            ?.run { if (this == 0) 10 else this }
            ?: 10
}

fun getSpeedtest1stDownloadFileUrl(): String? {
    // Null when the config or the URL is absent, and callers must handle that.
    return getConfig()?.speedtest_1st_download_file_url
}

fun getSpeedtest2ndDownloadFileUrl(): String? {
    return getConfig()?.speedtest_2nd_download_file_url
}

fun getToolbarPromptIntervalMillis(): Int {
    val intervalMinutes = getConfig()?.toolbar_prompt_cd?.run { parseIntOr(this, 60) } ?: 60
    // Minutes converted to Int milliseconds: 60 gives 3,600,000.
    return intervalMinutes * 60 * 1000
}

fun getWaitingPageDelay(): Int {
    var delay = 3
    getConfig()?.waiting_page_delay?.let {
        delay = parseIntOr(it, 3)
    }
    return delay
}

/**
 * Configured in minutes, so the default 15 gives 900,000 ms.
 */
fun getScreenOnAutoCheckIntervalMillis(): Int {
    var interval = 15
    getConfig()?.screen_on_auto_check_interval?.let {
        interval = parseIntOr(it, 15)
    }
    return interval * 60 * 1000
}

fun getClientNotificationRemoveCd(): Long {
    var hour = 8
    getConfig()?.client_notification_remove_cd?.let {
        hour = parseIntOr(it, 8)
    }
    // The 1000L makes the product a Long. The default of 8 hours gives 28,800,000 ms.
    return hour * 60 * 60 * 1000L
}

fun getClientNotificationUsageCd(): Long {
    var hour = 1
    getConfig()?.client_notification_usage_cd?.let {
        hour = parseIntOr(it, 1)
    }
    return hour * 60 * 60 * 1000L
}



fun getMemoryAlarmThreshold(): Int {
    var threshold = 80
    getConfig()?.memory_alarm_threshold?.let {
        threshold = parseIntOr(it, 80)
    }
    return threshold
}

fun isJunkFilesAboveThreshold(junkSize: Long): Boolean {
    return StorageUtil.toStorageSize(junkSize).value > getJunkFilesAlarmThreshold().value
}

fun getBatteryUseAlarmRule1(): PowerConfig {
    // The field holds two numbers as "a/b", and each part falls back to its own default when
    // unparsable. Fewer than two parts gives both defaults. The return inside run leaves the whole
    // function.
    return getConfig()?.battery_use_alarm_rule1?.split("/")?.run {
        if (size >= 2) {
            return PowerConfig(parseIntOr((get(0)), 30), parseIntOr(get(1), 30))
        }
        PowerConfig(30, 30)
    } ?: PowerConfig(30, 30)
}

fun getBatteryUseAlarmRule2(): PowerConfig {
    // Same "a/b" layout as rule 1, with defaults 50 and 60, so "70/x" gives PowerConfig(70, 60).
    return getConfig()?.battery_use_alarm_rule2?.split("/")?.run {
        if (size >= 2) {
            return PowerConfig(parseIntOr(get(0), 50), parseIntOr(get(1), 60))
        }
        PowerConfig(50, 60)
    } ?: PowerConfig(50, 60)
}

fun getBatteryUseAlarmRule3(): PowerConfig {
    return getConfig()?.battery_use_alarm_rule3?.split("/")?.run {
        if (size >= 2) {
            return PowerConfig(parseIntOr((get(0)), 30), parseIntOr(get(1), 24))
        }
        PowerConfig(30, 24)
    } ?: PowerConfig(30, 24)
}

fun getBatteryLowAlarmThreshold(): Int {
    var threshold = 20
    getConfig()?.battery_low_alarm_threshold?.let {
        threshold = parseIntOr(it, 20)
    }
    return threshold
}

fun isAdPreloadEnabled(): Boolean {
    // Any nonzero integer enables preloading. "0", unparsable text or a missing field disables it.
    return getConfig()?.ad_preload_switch?.run { parseIntOr(this, 0) != 0 } ?: false
}

fun isScoreFeedbackEntryEnabled(): Boolean {
    // Only the exact string "1" enables the entry, so "true" or " 1" do not.
    return getConfig()?.score_feedback_entry_switch == "1"
}

fun isVipFeedbackEntryEnabled(): Boolean {
    return getConfig()?.vip_feedback_entry_switch == "1"
}

/**
 * Only NumberFormatException is caught, which String.toInt throws for empty, non-numeric or
 * out-of-range text. For example, parseIntOr("12a", 5) gives 5.
 */
fun parseIntOr(freq: String, defaultValue: Int): Int {
    var result = defaultValue
    try {
        result = freq.toInt()
    } catch (e: NumberFormatException) {
    }
    return result
}

fun getTrashCleanInterval(): Long {
    // Minutes; the default of 20 matches the home guide's 20-minute clean interval.
    return TimeUnit.MINUTES.toMillis(getConfig()?.trash_clean_interval?.run { parseIntOr(this, 20) }?.toLong() ?: 20L)
}

fun getRamCleanInterval(): Long {
    // Same minutes-to-milliseconds conversion as the trash interval: 20 gives 1,200,000 ms.
    return TimeUnit.MINUTES.toMillis(getConfig()?.ram_clean_interval?.run { parseIntOr(this, 20) }?.toLong() ?: 20L)
}

fun getCpuCoolDownTemperature(): Int {
    return getConfig()?.cpu_cool_down_temperature?.run { parseIntOr(this, 40) } ?: 40
}

fun isTicketFeedbackEnabled(): Boolean {
    return getConfig()?.ticket_feedback_entry_switch == "1"
}
