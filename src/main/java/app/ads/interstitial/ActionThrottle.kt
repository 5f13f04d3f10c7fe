/*
 * Decides, separately for each kind of action, whether a call comes too soon after the last
 * accepted one. Each check reads the clock and compares it with its own timestamp. It stores the
 * new time only when the call passes, so a rejected call never extends the wait. The five
 * timestamps are independent state shared by every caller of the singleton.
 */
package app.ads.interstitial

/**
 * 防抖节流管理器
 *
 * 每种操作类型有独立的时间间隔限制：
 * - 显示：500ms
 * - 请求：500ms
 * - 加载：5000ms
 * - 点击：1000000ms
 * - 开屏：500ms
 */
object ActionThrottle {

    private var lastShowTime: Long = 0L
    private var lastRequestTime: Long = 0L
    private var lastTapTime: Long = 0L
    private var lastSplashTime: Long = 0L
    private var lastLoadTime: Long = 0L

    fun isShowThrottled(): Boolean {
        val now = System.currentTimeMillis()
        val elapsed = now - lastShowTime
        // Only a gap of 1 to 499 ms blocks. The first call sees a huge gap because the timestamp
        // starts at 0, and a gap of zero or below also passes and resets the mark. Example: last
        // 1000, now 1300 gives 300, which is blocked.
        if (elapsed in 1..499) return true
        lastShowTime = now
        return false
    }

    fun isRequestThrottled(): Boolean {
        val now = System.currentTimeMillis()
        val elapsed = now - lastRequestTime
        if (elapsed in 1..499) return true
        lastRequestTime = now
        return false
    }

    fun isLoadThrottled(): Boolean {
        val now = System.currentTimeMillis()
        val elapsed = now - lastLoadTime
        // 加载防抖时间 5 秒
        if (elapsed in 1..4999) return true
        lastLoadTime = now
        return false
    }

    fun isTapThrottled(): Boolean {
        val now = System.currentTimeMillis()
        val elapsed = now - lastTapTime
        // 点击防抖时间约 16 分钟
        if (elapsed in 1..999999) return true
        lastTapTime = now
        return false
    }

    fun isSplashThrottled(): Boolean {
        val now = System.currentTimeMillis()
        val elapsed = now - lastSplashTime
        // 开屏防抖时间 500 毫秒
        if (elapsed in 1..499) return true
        lastSplashTime = now
        return false
    }
}
