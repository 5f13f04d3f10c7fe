package com.chartboost.heliumsdk.impl

import java.util.HashMap

/**
 * Refresh rates by banner placement, defaulting to 30.
 */
internal class BannerPlacements {

    /**
     * Unlisted placements read 30 only through getValue. containsKey still reports them as absent.
     */
    companion object {
        @JvmField
        val placementLimits : Map<String, Int> =
            HashMap<String, Int>().withDefault {
                30
            }
    }
}
