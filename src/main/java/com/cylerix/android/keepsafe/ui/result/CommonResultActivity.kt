/*
 * Shows a completion screen for one of several tasks. start() packs the title, info text and a
 * numeric type into intent extras. initData reads them off the main thread, fills the title bar
 * and info text, then registers a one-shot layout listener on the motion layout. That listener
 * starts the icon animation, runs the motion transition at 1.5 s and fades in a recommendation
 * card at 2 s. resultType, read in initData, decides both the card shown and the ad source used on
 * back press.
 */
package com.cylerix.android.keepsafe.ui.result

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.cancelIfRunning
import com.cylerix.android.keepsafe.util.cancelLottie
import com.cylerix.android.keepsafe.widget.commonresult.CommonResultCardInfo
import com.cylerix.android.keepsafe.widget.commonresult.CommonResultRecommendView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import app.ads.interstitial.AppendAdHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommonResultActivity : BaseActivity() {

    companion object {
        private const val RESOURCE = "extra_key_resId"
        private const val TITLE = "extra_key_title"
        private const val INFO = "extra_key_info"
        private const val FROM = "extra_key_from"

        /**
         * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, because
         * Android requires a new task when starting an activity from such a context.
         */
        fun start(context: Context, resId: Int, title: String, info: String, resultType: Int) {
            L.b("sfas:start")
            context.startActivity(Intent(context, CommonResultActivity::class.java).apply {
                putExtra(RESOURCE, resId)
                putExtra(TITLE, title)
                putExtra(INFO, info)
                putExtra(FROM, resultType)
                if ((context is Activity).not()) {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            })
            L.b("sfas:start1")
        }
    }

    /**
     * This can be null, so every use goes through safe calls. If the layout has no motion_layout,
     * the listener is never registered and the animated sequence never starts.
     */
    private val motionLayout: MotionLayout? by lazy { findViewById<MotionLayout>(R.id.motion_layout) }
    private val resultIconView: LottieAnimationView by lazy { findViewById(R.id.iv_result_icon) }
    private val resultInfoView: TextView by lazy { findViewById(R.id.tv_result_info) }
    private val recommendView: CommonResultRecommendView by lazy { findViewById(R.id.result_recommend_view) }

    /**
     * Defaults to 1, the security card. initData overwrites it from the FROM extra before
     * registering the layout listener.
     */
    private var resultType = 1
    private var currentAnimator: Animator? = null

    override fun initView(savedInstanceState: Bundle?) {
        L.b("sfas:initView")
        initTitleBar()
    }

    override fun initData() {
        L.b("sfas:initData")
        // Extras are read on IO and UI writes switch back to Main. The listener is added only
        // after the text is set, so the next layout pass starts the sequence.
        CoroutineScope(Dispatchers.IO).launch {
            val title = intent?.getStringExtra(TITLE).orEmpty()
            // A null intent and a missing extra both give 1.
            resultType = intent?.getIntExtra(FROM, 1) ?: 1
            val info = intent?.getStringExtra(INFO).orEmpty()
            L.b("sfas:initData1")
            withContext(Dispatchers.Main) {
                titleBar.setSubPageTitle(title)
                resultInfoView.text = info
                motionLayout?.viewTreeObserver?.addOnGlobalLayoutListener(LayoutListener(this@CommonResultActivity))
            }
        }
    }

    override fun initPresenter() {
        L.b("sfas:injectorCompontent")
    }

    override fun initListener() {}

    override fun getLayoutId(): Int = R.layout.activity_common_result

    private fun releaseAnimator() {
        resultIconView.cancelLottie()
        currentAnimator?.cancelIfRunning()
    }

    /**
     * Maps resultType to a card and an ad source: 1 security, 2 trash clean, 3 accelerate, 4 CPU,
     * 5 battery. Any other value shows no card, but the view is still faded in below.
     */
    private fun showNormalResult() {
        L.b("sfas:showNorResult")
        if (intent != null) {
            when (resultType) {
                1 -> recommendView.show(
                    this,
                    CommonResultCardInfo.SECURITY, ADFrom.Virus_Done_Mix
                )
                2 -> recommendView.show(
                    this,
                    CommonResultCardInfo.TRASH_CLEAN,
                    ADFrom.Junk_Done_Mix
                )
                3 -> recommendView.show(
                    this,
                    CommonResultCardInfo.ACCELERATE, ADFrom.Boost_Done_Mix
                )
                4 -> recommendView.show(
                    this,
                    CommonResultCardInfo.CPU,
                    ADFrom.CPU_Done_Mix
                )
                5 -> recommendView.show(
                    this,
                    CommonResultCardInfo.BATTERY, ADFrom.Battery_Done_Mix
                )
            }
        }
        L.b("sfas:showNorResult1")
        // The view is made transparent before it becomes visible, so the 500 ms animator fades it
        // from 0 to 1. The animator is kept in currentAnimator so onDestroy can cancel it.
        recommendView.alpha = 0f
        recommendView.visibility = View.VISIBLE
        currentAnimator = ObjectAnimator.ofFloat(recommendView, "alpha", 0f, 1f).apply {
            duration = 500
            start()
        }
        L.b("sfas:showNorResult2")
    }

    /**
     * Type 2 uses the junk ad source. Every other type, including 3 to 5, uses the virus one.
     * Normal back handling then follows.
     */
    override fun onBackPressed() {
        AppendAdHelper.showAdIfAllowed(
            this,
            if (resultType == 2) ADFrom.Junk_BackEnd_Insert else ADFrom.Virus_BackEnd_Insert
        )
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancels the Lottie icon and any running fade animator.
        releaseAnimator()
        super.onDestroy()
    }

    // Plays the result icon once laid out, then runs the transition and reveals the recommendations.
    private class LayoutListener(private val activity: CommonResultActivity) :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            L.b("sfas:onGlobalLayout")
            // The listener removes itself first, so later layout passes do not schedule the
            // sequence again.
            activity.motionLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            activity.resultIconView.playAnimation()
            // Both delays count from the same moment. The transition runs at 1500 ms and the card
            // reveal 500 ms later, at 2000 ms.
            activity.motionLayout?.postDelayed({ transitionLayoutToEnd(activity) }, 1500)
            activity.motionLayout?.postDelayed({ showResultDelayed(activity) }, 2000)
        }

        companion object {
            private fun transitionLayoutToEnd(activity: CommonResultActivity) {
                with(activity) {
                    // Posted runnables can fire after a back press. This guard skips the work on a
                    // finishing or destroyed activity.
                    if (isFinishing || isDestroyed) return
                    L.b("sfas:onGlobalLayout1")
                    // A Throwable from the transition is only logged, so the reveal scheduled for
                    // 2000 ms still runs.
                    try {
                        motionLayout?.transitionToEnd()
                    } catch (e: Throwable) {
                        L.b("sfas:onGlobalLayout3:" + e.message)
                    }
                }
            }

            private fun showResultDelayed(activity: CommonResultActivity) {
                with(activity) {
                    if (isFinishing || isDestroyed) return
                    L.b("sfas:onGlobalLayout2")
                    showNormalResult()
                }
            }
        }
    }
}
