package app.ads.interstitial

import com.cylerix.android.keepsafe.util.RemoteConfigUtils
import com.cylerix.android.keepsafe.util.getCpuCoolDownTemperature
import com.cylerix.android.keepsafe.util.isScoreFeedbackEntryEnabled

/** Timing settings read from Remote Config (RemoteConfigUtils), and the notification limits. */
object RetryConfig {

    /** Delay before the ads are tried again: Remote Config's InterstitialAd_load_interval. */
    @JvmStatic
    fun getRetryDelay(): Int = RemoteConfigUtils.interstitialAdLoadInterval

    /** A battery level at which the battery notification is shown. */
    class BatteryRule(private val level: Int) {
        fun level(): Int = level
    }

    /** Used storage above which a fresh install gets the storage alert, in MB. */
    @JvmField
    var recentInstallLimitMb = 100

    /** Used storage above which the storage alert is shown, in MB (1.5 GB). */
    @JvmField
    var romLimitMb = 1536

    /** Free storage, in percent of the total, at or below which the storage alert is shown. */
    @JvmField
    var romPercentLimit = 10

    @JvmStatic
    fun batteryLow(): BatteryRule = BatteryRule(10)

    @JvmStatic
    fun batteryMid(): BatteryRule = BatteryRule(30)

    @JvmStatic
    fun isRomOverLimit(bytes: Long): Boolean = bytes > romLimitMb * 1048576L

    /** Battery-drain rule: a drop of at least value percent within interval minutes. */
    class PowerRule(private val interval: Int, private val value: Int) {
        fun getInterval(): Int = interval
        fun getValue(): Int = value
    }

    @JvmStatic
    fun getPowerRule1(): PowerRule = PowerRule(30, 10)

    @JvmStatic
    fun getPowerRule2(): PowerRule = PowerRule(60, 20)

    /** Hours between two battery tips. */
    @JvmField
    var batteryTipHours = 24

    @JvmStatic
    fun getHours(): Int = batteryTipHours

    /** Temperature (°C) at or below which a battery optimisation counts as done: remote cpu_cool_down_temperature. */
    @JvmStatic
    fun getThreshold(): Int = getCpuCoolDownTemperature()

    /** The rating prompt (GradeView): remote score_feedback_entry_switch. */
    @JvmStatic
    fun isEnabled(): Boolean = isScoreFeedbackEntryEnabled()
}
