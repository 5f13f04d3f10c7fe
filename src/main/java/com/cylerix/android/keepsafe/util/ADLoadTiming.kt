package com.cylerix.android.keepsafe.util

/**
 * When an ad load was started: app launch, splash, home page, entering a feature, after the
 * cached ad was used, from a push, or from the resident notification.
 */
enum class ADLoadTiming {
    Launch,
    Splash,
    HomePage,
    EnterFeature,
    Used,
    Push,
    Resident
}
