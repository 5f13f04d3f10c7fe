/*
 * Vertical list of FeatureCardView recommendation cards, rebuilt by refresh. pageIds holds the ids
 * already used and is handed to FeatureCardView.createByMode for each new card, and each added
 * card's mode other than 20 is appended to it. Every card fades in through an animator kept in
 * animators, so refresh and detaching can cancel them. Each added card fires a show event and each
 * button tap a click event, for the trash-clean and security pages only.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.analytics.EventTracker
import com.pelrivik.android.base.utils.BitmapUtils

class ResultRecommendView : LinearLayout {
    private val animators = mutableListOf<Animator>()
    private val pageIds = mutableListOf<Int>()

    enum class PageFrom {
        TRASH_CLEAN, ACCELERATE, BATTERY, CPU, APP_SPECIAL_CLEAN, SECURITY, SECURITY_IGNORE, INFORMATION_PROTECTION
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        // Replaces only the bottom padding, with 48 dp.
        setPadding(paddingLeft, paddingTop, paddingRight, BitmapUtils.dp2px(48.0f))
    }

    override fun onDetachedFromWindow() {
        cancelAnimations()
        super.onDetachedFromWindow()
    }

    @JvmOverloads
    fun refresh(
        pageFrom: PageFrom,
        featureRecommend: Int?,
        showReportScore: Boolean,
        isShowReportScore: Boolean = false
    ) {
        cancelAnimations()
        removeAllViews()
        pageIds.clear()
        featureRecommend?.let { pageIds.add(it) }
        // Id 20 sits in pageIds only while this one SECURITY_IGNORE card is created, and
        // addFeatureView never records mode 20, so the later cards are created without it.
        if (isShowReportScore) {
            pageIds.add(20)
            addFeatureView(pageFrom = PageFrom.SECURITY_IGNORE)
            pageIds.remove(20)
        }
        // Two regular cards when showReportScore is set, otherwise three; the count is never zero,
        // and createByMode returning null just yields fewer cards.
        val count = if (showReportScore) 2 else 3
        if (count > 0) {
            for (i in 0 until count) {
                addFeatureView(pageFrom = pageFrom)
            }
        }
    }

    private fun reportShow(from: PageFrom) {
        val key = when (from) {
            PageFrom.TRASH_CLEAN -> "Clean_Overpage_Recommend_Show"
            PageFrom.SECURITY -> "Safety_Overpage_Recommend_Show"
            else -> null
        }
        key?.run {
            EventTracker.track(this)
        }
    }

    fun addFeatureView(
        pageFrom: PageFrom,
        isReportMsg: Boolean = false,
        mode: Int = 0
    ) {
        val context = context
        val view = when (isReportMsg) {
            false -> {
                FeatureCardView.createByMode(context, pageIds)
            }
            else -> {
                FeatureCardView(context, mode)
            }
        } ?: return
        if (view.mode != 20) {
            pageIds.add(view.mode)
        }
        view.alpha = 0f
        view.btnClickListener = {
            reportClick(pageFrom)
            true
        }
        // Any exception is printed and swallowed; by then the card's mode has already been
        // recorded in pageIds.
        try {
            val enterAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
            enterAnimation.duration = 500
            enterAnimation.start()
            animators.add(enterAnimation)
            reportShow(pageFrom)
            addView(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reportClick(from: PageFrom) {
        val key = when (from) {
            PageFrom.TRASH_CLEAN -> "Clean_Overpage_Recommend_Click"
            PageFrom.SECURITY -> "Safety_Overpage_Recommend_Click"
            else -> null
        }
        key?.run {
            EventTracker.track(this)
        }
    }

    fun cancelAnimations() {
        animators.forEach { animator ->
            animator.cancel()
        }
        animators.clear()
    }
}
