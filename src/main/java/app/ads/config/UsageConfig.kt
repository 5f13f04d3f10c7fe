package app.ads.config

/**
 * Settings of the usage report list: which window of usage stats gives each app's last use.
 */
object UsageConfig {
    /** When set, the report reads the last 30 days of usage stats; otherwise the last 60. */
    @JvmStatic
    var isLongRange: Boolean = false
}
