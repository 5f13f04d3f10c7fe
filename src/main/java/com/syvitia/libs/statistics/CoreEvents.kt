package com.syvitia.libs.statistics

import com.android.pelrivik.statistics.UpEventUtil

/**
 * Named statistics events of the app's core flows: the ad show funnel per ad kind (should show,
 * shown, clicked, each with its position) and notifications shown.
 */
object CoreEvents {

    /** A notification (push or local) was shown; the id tells which one. */
    fun pushShow(pushId: String?) {
        UpEventUtil.reportSubBehavior("Push_Show", pushId ?: "")
    }

    object Ad {
        object InterstitialAd {
            fun shouldShow(position: String) = UpEventUtil.reportSubBehavior("Ads_Insert_ShouldShow", position)
            fun show(position: String) = UpEventUtil.reportSubBehavior("Ads_Insert_Show", position)
            fun click(position: String) = UpEventUtil.reportSubBehavior("Ads_Insert_Click", position)
        }

        object CompoundAd {
            fun shouldShow(position: String?) = UpEventUtil.reportSubBehavior("Ads_Mix_ShouldShow", position ?: "")
            fun show(position: String) = UpEventUtil.reportSubBehavior("Ads_Mix_Show", position)
            fun click(position: String) = UpEventUtil.reportSubBehavior("Ads_Mix_Click", position)
        }
    }
}
