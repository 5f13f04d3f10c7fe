package com.cylerix.android.keepsafe.data

/**
 * One day's usage counters, stored as JSON under "use_report_content". The date field marks the
 * day they belong to, and UseReportManager resets them when it is not today.
 */
class UseReportContentData {
    //记录日期
    var date: Long = 0L
    //用户首次使用时间
    var startTime: Long = 0L
    //总使用时长
    var usageTime: Long = 0L
    //屏幕时长
    var totalTime: Long = 0L
    //点亮屏幕次数
    var screenTime: Long = 0L
    //总打开次数
    var openCount: Int = 0
    //前台驻留
    var foregroundTime: Long = 0L
    //后台驻留
    var backgroundTime: Long = 0L
    //总会话个数
    var sessionCount: Int = 0
    //使用次数
    var usageCount: Int = 0
    //分享次数
    var shareCount: Int = 0
    //扫描次数
    var scanCount: Int = 0
    //清理次数
    var cleanCount: Int = 0
    //搜索次数
    var searchCount: Int = 0

    // Per-feature figures of the usage report (bytes and counts) and its picture-cleanup records.
    var junkSize: Long = 0L
    var junkCount: Int = 0
    var boostSize: Long = 0L
    var boostCount: Int = 0
    var appSize: Long = 0L
    var appCount: Int = 0
    var largeFileSize: Long = 0L
    var largeFileCount: Int = 0
    var softwareSize: Long = 0L
    var softwareCount: Int = 0
    var summaryFirst: lib.feature.core.data.model.PictureCleanData? = null
    var summarySecond: lib.feature.core.data.model.PictureCleanData? = null
    var summaryThird: lib.feature.core.data.model.PictureCleanData? = null
}
