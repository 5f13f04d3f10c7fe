package app.keepsafe.android.core.config

/**
 * Page-level flags shared by the screens: vipEnabled mirrors whether the user was VIP when the
 * VIP page last loaded its items.
 */
object PagerConfig {
    @JvmField
    var vipEnabled: Boolean = false
}
