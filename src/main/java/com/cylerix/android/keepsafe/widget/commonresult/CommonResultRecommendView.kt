/*
 * Fills a result screen's recommendation area: it inflates one layout, then `show` fills up to
 * four recommendation cards with the entries of `cardInfoList` other than the current one, hides
 * the unused cards, sets up the grade view, may reveal an auto-start card and loads a banner ad.
 * Call `show` after construction, since the constructor only finds the views.
 */
package com.cylerix.android.keepsafe.widget.commonresult

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import app.ads.interstitial.AutoStartChecker
import com.cylerix.android.keepsafe.util.GradeViewUtils
import app.ads.interstitial.InterstitialAds
import app.storage.KeyValueStore

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.widget.CommonAdContainerView
import com.cylerix.android.keepsafe.widget.GradeView
import com.cylerix.android.keepsecure.R

class CommonResultRecommendView : LinearLayout {

    private val gradeView: GradeView

    private val autoStartCard: CommonResultRecommendCard

    private val adContainer: CommonAdContainerView

    private val recommendCard1: CommonResultRecommendCard

    private val recommendCard2: CommonResultRecommendCard

    private val recommendCard3: CommonResultRecommendCard

    private val recommendCard4: CommonResultRecommendCard

    /**
     * Slot order used by `show`, which fills from index 0 and hides the rest.
     */
    private val recommendCards: List<CommonResultRecommendCard>

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    /**
     * Runs for every constructor, so each path inflates the layout before the child views are
     * looked up.
     */
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_common_result_recommend, this)
        gradeView = findViewById(R.id.gradeview)
        autoStartCard = findViewById(R.id.recommend_card_auto_start)
        adContainer = findViewById(R.id.ad_view_container)
        recommendCard1 = findViewById(R.id.recommend_card_1)
        recommendCard2 = findViewById(R.id.recommend_card_2)
        recommendCard3 = findViewById(R.id.recommend_card_3)
        recommendCard4 = findViewById(R.id.recommend_card_4)
        recommendCards = listOf(recommendCard1, recommendCard2, recommendCard3, recommendCard4)
    }

    fun show(activity: FragmentActivity, currentInfo: CommonResultCardInfo, adFrom: ADFrom) {
        // An entry not found gives -1 and falls back to 0, so the first entry is then left out.
        var index = cardInfoList.indexOf(currentInfo)
        if (index < 0 || index >= cardInfoList.size) {
            index = 0
        }
        // Fill the cards with the other entries, starting after the current one
        index++
        val end = cardInfoList.size + index - 1
        var cardIndex = 0
        while (index < end) {
            recommendCards[cardIndex].setCardInfo(cardInfoList[index % cardInfoList.size])
            cardIndex++
            index++
        }
        // Hide the cards left without info
        while (cardIndex < 4) {
            recommendCards[cardIndex].visibility = View.GONE
            cardIndex++
        }
        GradeViewUtils.setupGradeView(gradeView, activity)

        // Shown only when grade setup left the grade view hidden, auto start is available and the
        // stored flag is still false.
        if (gradeView.visibility == View.GONE && AutoStartChecker.isAutoStartAvailable() && !KeyValueStore.getInstance().getBoolean("background_auto_start_is_allowed", false)) {
            autoStartCard.setAutoStar(activity)
            autoStartCard.visibility = View.VISIBLE
        }
        val layoutAd = adContainer.layoutAd
        if (layoutAd != null) {
            // The ad gets a lifecycle only when the view's context is a BaseActivity; otherwise it
            // gets null.
            val lifecycle: Lifecycle? = if (context is BaseActivity) (context as BaseActivity).lifecycle else null
            InterstitialAds.loadBannerAd(adFrom, layoutAd, lifecycle) {
                // The container stays hidden until the ad callback runs; any error there is
                // ignored.
                try {
                    adContainer.visibility = View.VISIBLE
                } catch (e: Throwable) {
                }
            }
        }
    }

    companion object {
        /**
         * Exposes the list as a static field to Java callers.
         */
        @JvmField
        val cardInfoList: List<CommonResultCardInfo> = listOf(CommonResultCardInfo.SECURITY, CommonResultCardInfo.TRASH_CLEAN)
    }
}
