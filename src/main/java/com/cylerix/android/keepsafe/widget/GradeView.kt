/*
 * Builds a rate-me card with three stages: a star rating, then either a feedback text box or a
 * store prompt, plus a close button that dismisses it for good. The constructor inflates the
 * layout and wires every listener; show or setViewVisible then decides visibility through
 * shouldShow and starts preparing an in-app review request. The first rating choice, guarded by
 * ratingSubmitted, drives the rest: a 5-star rating launches the review flow when reviewInfo is
 * ready, otherwise animateAfterRating swaps the rating row for the matching panel. Results leave
 * through OnGradeListener and through flags kept in KeyValueStore.
 */
package com.cylerix.android.keepsafe.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ads.interstitial.RetryConfig
import app.analytics.EventTracker
import com.blankj.utilcode.util.KeyboardUtils
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.storage.StringUtils
import com.cylerix.android.keepsafe.R as KeepsafeR
import com.cylerix.android.keepsecure.R
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.pelrivik.android.base.utils.L
import java.util.concurrent.atomic.AtomicBoolean

class GradeView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : RelativeLayout(context,
    attrs), TextWatcher {

    /**
     * Receives the chosen rating and any submitted feedback; when null, ratings and feedback are
     * still logged and stored but not passed on.
     */
    var mOnGradeListener: OnGradeListener? = null

    private var reviewManager: ReviewManager? = null

    /**
     * Filled asynchronously by initReviewManager only when the review request succeeds; while
     * null, a 5-star rating falls back to the in-card store prompt.
     */
    private var reviewInfo: ReviewInfo? = null

    /**
     * Latches after the first rating so later taps on the stars are ignored for the life of this
     * view.
     */
    private val ratingSubmitted = AtomicBoolean(false)

    /**
     * Inflation must come first, because bindClickListeners looks up the views it creates.
     */
    init {
        inflateLayout()
        bindClickListeners()
    }

    fun inflateLayout(): View =
        LayoutInflater.from(context).inflate(R.layout.layout_grade_view, this)

    fun bindClickListeners() {
        findViewById<ImageView>(KeepsafeR.id.iv_del)?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            val rating: Float? = findViewById<SimpleRatingBar>(KeepsafeR.id.ratingbar)?.rating
            // The current star value tells which stage was open when the card was closed: 0 means
            // no rating yet, 5 the store prompt, anything else (including a missing rating bar)
            // the feedback panel.
            when (rating) {
                0f -> EventTracker.logEvent("RateMe_Rate_Close_Click")
                5f -> EventTracker.logEvent("RateMe_Gostore_Close_Click")
                else -> EventTracker.logEvent("RateMe_Feedback_Close_Click")
            }
            // Writing grade_close_time makes shouldShow return false from now on, so closing hides
            // the card permanently; the counter is only incremented here.
            KeyValueStore.getInstance()
                .putIntMmkv("grade_close_count", KeyValueStore.getInstance().getIntWithDefault("grade_close_count", 0) + 1)
            KeyValueStore.getInstance().putLong("grade_close_time", System.currentTimeMillis())
            setViewGone()
        }
        findViewById<Button>(KeepsafeR.id.btn_submit)?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            EventTracker.logEvent("RateMe_Feedback_Submit_Click")
            KeyboardUtils.hideSoftInput(findViewById<EditText>(KeepsafeR.id.edt_content))
            val et: EditText? = findViewById(KeepsafeR.id.edt_content)
            val feedback: String? = et?.text?.toString()
            // Empty feedback is not forwarded and the card stays open; only the keyboard is
            // hidden.
            if (StringUtils.isNotEmpty(feedback)) {
                mOnGradeListener?.onFeedbackSubmitted(
                    feedback, findViewById<SimpleRatingBar>(KeepsafeR.id.ratingbar)?.rating
                )
            }
        }
        findViewById<SimpleRatingBar>(KeepsafeR.id.ratingbar)?.setOnRatingBarChangeListener {
                simpleRatingBar: SimpleRatingBar, rating: Float, fromUser: Boolean ->
            if (CommonUtil.isFastClick()) return@setOnRatingBarChangeListener
            // The get check skips repeat events cheaply, and compareAndSet below lets exactly one
            // event through even if two arrive together.
            if (ratingSubmitted.get()) return@setOnRatingBarChangeListener
            if (ratingSubmitted.compareAndSet(false, true)) {
                EventTracker.logEvent("RateMe_Rate_Click")
                // Storing grade_rating makes shouldShow false on later launches, whatever rating
                // was picked.
                KeyValueStore.getInstance().putBooleanMmkv("grade_rating", true)
                L.debug("setOnRatingBarChangeListener:$fromUser,rating$rating,ratingbar:${findViewById<SimpleRatingBar>(KeepsafeR.id.ratingbar)?.rating}")
                mOnGradeListener?.onRatingSelected(rating)
                // The review flow needs a prepared reviewInfo and a context that is an Activity;
                // if reviewInfo is not ready yet, the code continues to the animated store prompt
                // instead.
                if (rating >= 5f && context != null && reviewManager != null && reviewInfo != null) {
                    EventTracker.logEvent("RateMe_5_Star")
                    reviewManager!!.launchReviewFlow(context as Activity, reviewInfo!!).addOnCompleteListener { _ ->
                        L.debug("addOnCompleteListener")
                        EventTracker.logEvent("GPRate_Callback")
                        // The card slides away once the review flow reports completion, whether or
                        // not a review was left.
                        setViewGone()
                    }
                    return@setOnRatingBarChangeListener
                }
                // The 500 ms delay leaves the selected stars on screen briefly before the rating
                // row slides out.
                postDelayed({
                    animateAfterRating(this, rating)
                }, 500)
            }
        }
        findViewById<Button>(KeepsafeR.id.btn_go_gp)?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            EventTracker.logEvent("RateMe_Gostore_GoNow_Click")
            CommonUtil.openGooglePlay(context, context?.packageName)
        }
        // Each text change updates the character counter through afterTextChanged.
        findViewById<EditText>(KeepsafeR.id.edt_content)?.addTextChangedListener(this)
    }

    /**
     * Returns true only when the feature is enabled, no rating was ever given and the card was
     * never closed; for example, after one close grade_close_time holds a timestamp instead of -1,
     * so this stays false.
     */
    fun shouldShow(): Boolean {
        if (!RetryConfig.isEnabled()) return false
        return if (KeyValueStore.getInstance().getBoolean("grade_rating", false)) false else (-1L ==
                KeyValueStore.getInstance().getLong("grade_close_time", -1L))
    }

    /**
     * The flag picks the card background through setBackgroundResource before the card is shown.
     */
    fun show(isVisitorLogin:Boolean) {
        val visibility = if (shouldShow()) {
            setBackgroundResource(isVisitorLogin)
            EventTracker.logEvent("RateMe_Show")
            //谷歌提示
            initReviewManager()
            VISIBLE
        } else {
            GONE
        }
        setVisibility(visibility)
    }

    /** Shows the card (when shouldShow allows it) or hides it; used by GradeViewUtils. */
    fun setViewVisible(visible: Boolean) {
        if (visible && shouldShow()) {
            EventTracker.logEvent("RateMe_Show")
            initReviewManager()
            visibility = VISIBLE
        } else {
            visibility = GONE
        }
    }

    /**
     * true selects the feature-card background, false the plain grade background.
     */
    fun setBackgroundResource(isLogin: Boolean) {
        findViewById<RelativeLayout>(KeepsafeR.id.rl_grade_view)?.setBackgroundResource(if (isLogin) {
            R.drawable.bg_feature_card
        } else {
            R.drawable.bg_grade_view
        })
    }

    fun setViewGone() {
        // Slides the whole card right by its own width over 500 ms; the view is made GONE only
        // when the slide ends.
        val translateAnimation =
            TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        translateAnimation.duration = 500
        startAnimation(translateAnimation)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                hideKeyboardAndGone()
            }
        })
    }

    //Ratingbar 的播放动画
    private fun animateAfterRating(parentView: GradeView, rating: Float) {
        // Slides the rating row out to the right; when it ends, the row is hidden, the title
        // changes to the feedback text and the target panel slides in from the left over another
        // 500 ms.
        val translateAnimationOut = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
        translateAnimationOut.duration = 500
        findViewById<RelativeLayout>(KeepsafeR.id.rl_ratingbar)?.startAnimation(translateAnimationOut)
        translateAnimationOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<RelativeLayout>(KeepsafeR.id.rl_ratingbar)?.visibility = GONE
                findViewById<TextView>(KeepsafeR.id.tv_title)?.text = context?.getString(R.string.Rate_Me_Feedback)
                val translateAnimationIn = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
                translateAnimationIn.duration = 500
                // Ratings of 5 or more lead to the store prompt; RateMe_5_Star is logged only for
                // exactly 5, since the review-flow path in the rating listener has already logged
                // it and returned.
                if (rating >= 5f) {
                    L.debug("setOnRatingBarChangeListener111")
                    if (rating == 5f) {
                        EventTracker.logEvent("RateMe_5_Star")
                    }
                    // The panel stays INVISIBLE during its slide-in so it takes its place in the
                    // layout; the listener makes it VISIBLE when the animation ends.
                    findViewById<RelativeLayout>(KeepsafeR.id.rl_gp)?.visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(KeepsafeR.id.rl_gp)?.startAnimation(translateAnimationIn)
                    translateAnimationIn.setAnimationListener(GradeGostoreShowListener(parentView))
                } else {
                    // Only whole ratings from 1 to 4 log a star event; a value such as 2.5 or 0
                    // still opens the feedback panel without one.
                    when (rating) {
                        1f -> EventTracker.logEvent("RateMe_1_Star")
                        2f -> EventTracker.logEvent("RateMe_2_Star")
                        3f -> EventTracker.logEvent("RateMe_3_Star")
                        4f -> EventTracker.logEvent("RateMe_4_Star")
                    }
                    findViewById<RelativeLayout>(KeepsafeR.id.rl_edt)?.visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(KeepsafeR.id.rl_edt)?.startAnimation(translateAnimationIn)
                    translateAnimationIn.setAnimationListener(GradeFeedbackShowListener(parentView))
                }
            }
        })
    }

    /**
     * Hides the soft keyboard before hiding the card so it does not stay open over the screen.
     */
    fun hideKeyboardAndGone() {
        KeyboardUtils.hideSoftInput(findViewById<EditText>(KeepsafeR.id.edt_content))
        setVisibility(GONE)
    }

    interface OnGradeListener {
        fun onRatingSelected(rating: Float)

        fun onFeedbackSubmitted(content: String?, rating: Float?)
    }

    //谷歌商店显示
    fun initReviewManager() {
        try {
            // Below this API level no review manager is created, so the rating listener always
            // uses the in-card store prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                EventTracker.logEvent("GPRate_Init")
                reviewManager = ReviewManagerFactory.create(context)
                reviewManager?.requestReviewFlow()?.addOnCompleteListener { request ->
                    if (request.isSuccessful) {
                        EventTracker.logEvent("GPRate_Init_Result", "Success")
                        reviewInfo = request.result
                    } else {
                        EventTracker.logEvent("GPRate_Init_Result", "Fail")
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the current text length, for example 12 after typing twelve characters, or 0 when the
     * text is null.
     */
    override fun afterTextChanged(e: Editable?) {
        findViewById<TextView>(KeepsafeR.id.tv_input_cur).text = e?.toString()?.length?.toString() ?: "0"
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
