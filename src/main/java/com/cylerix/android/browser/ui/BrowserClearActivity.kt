/*
 * Plays a full-screen clearing animation and asks the clean provider to schedule a clean after a
 * delay chosen from the user setting. A 500 ms slide-in of the panel ends by exploding the iv_bom2
 * image. One second later tv_top fades, grows and rises in over 400 ms, and one second after that
 * the activity finishes itself, about 2.5 s after the slide starts. Back presses are swallowed,
 * every delayed step first checks isFinishing, and onStop ends any animation still running while
 * the activity finishes.
 */
package com.cylerix.android.browser.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.browser.R
import app.base.AppContextHolder
import com.android.skyunion.component.ComponentFactory
import app.browser.util.BrowserHelper
import app.toolkit.display.DimenUtil
import java.util.concurrent.TimeUnit
import tyrantgit.explosionfield.ExplosionField
import kotlinx.android.synthetic.main.activity_browser_clear.rootLayout
import kotlinx.android.synthetic.main.activity_browser_clear.statusBarView

/**
 * @Desc  自定义清理动画
 */
class BrowserClearActivity : BaseActivity() {
    /**
     * Both animators are held as fields so onStop can end them.
     */
    private var slideAnimator: ObjectAnimator? = null
    private var animatorSet: AnimatorSet? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_browser_clear
    }

    override fun initOther() {
    }

    /**
     * Left empty without calling super, so Back does not close this screen.
     */
    override fun onBackPressed() {

    }

    override fun initData() {
        // 启动滑入动画
        startSlideAnimation()
        // Maps the stored setting to a delay in milliseconds: for example 3 gives 180000 and 1
        // gives 30000. Any value outside 1 to 4 gives 0.
        val interval = when (BrowserHelper.getCleanCacheTime()) {
            1 -> {
                TimeUnit.SECONDS.toMillis(30)
            }
            2 -> {
                TimeUnit.MINUTES.toMillis(1)
            }
            3 -> {
                TimeUnit.MINUTES.toMillis(3)
            }
            4 -> {
                TimeUnit.MINUTES.toMillis(5)
            }
            else -> {
                TimeUnit.SECONDS.toMillis(0)
            }
        }
        // The web cache is cleared by the scheduled clean once the chosen time has passed.
        ComponentFactory.getInstance().getCleanProvider().scheduleClean(this, interval)
    }

    /**
     * 启动滑入动画
     */
    fun startSlideAnimation() {
        // Hidden first so the panel does not flash at its final position before the slide begins.
        findViewById<RelativeLayout>(R.id.rl_browser_clear)?.alpha = 0f
        // The panel starts one status-bar height above its place and slides down while fading in.
        val holder1 = PropertyValuesHolder.ofFloat("translationY", (-DimenUtil.getStatusHeight()).toFloat(), 0f)
        val holder2 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        // 动画
        slideAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById<RelativeLayout>(R.id.rl_browser_clear),holder1, holder2)
        slideAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Stops the chain when the activity is already finishing, including when onStop
                // forces the animator to its end.
                if (isFinishing) {
                    return
                }
                val field = ExplosionField.attach2Window(this@BrowserClearActivity)
                field?.explode(findViewById<ImageView>(R.id.iv_bom2))
                // 1s后
                AppContextHolder.postDelayed({
                    if (isFinishing) {
                        return@postDelayed
                    }
                    // The delayed block runs on whatever thread AppContextHolder uses, so the view
                    // animation is moved onto the UI thread.
                    runOnUiThread {
                        if (!isFinishing) {
                            val alpha = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_top), "alpha", 0f, 1f)
                            val scaleX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_top), View.SCALE_X, 0f, 1f)
                            val scaleY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_top), View.SCALE_Y, 0f, 1f)
                            val moveUp = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_top), View.TRANSLATION_Y,DimenUtil.dp2px(200f).toFloat(), 0f)
                            //组合动画
                            animatorSet = AnimatorSet()
                            animatorSet?.playTogether(alpha, scaleX, scaleY, moveUp)
                            animatorSet?.duration = 400
                            animatorSet?.start()
                            // Gives the 400 ms text animation time to finish and then closes the
                            // screen.
                            AppContextHolder.postDelayed({
                                if (isFinishing) {
                                    return@postDelayed
                                }
                                this@BrowserClearActivity.finish()
                            }, 1000)
                        }
                    }
                }, 1000)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        slideAnimator?.interpolator = LinearInterpolator()
        slideAnimator?.duration = 500L
        slideAnimator?.start()
    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("Browser_ExitScreen_Show")
        initTitleBar()
        setStatusBarColor(R.color.clear_bg)
        rootLayout?.setBackgroundColor(ContextCompat.getColor(this, R.color.clear_bg))
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.clear_bg))
        // Keeps the top text invisible until the grouped animation fades it in.
        findViewById<TextView>(R.id.tv_top)?.alpha = 0f
    }

    override fun onStop() {
        super.onStop()
        // end() jumps each animator to its final value. For slideAnimator this fires
        // onAnimationEnd, whose isFinishing check then stops the chain.
        if (isFinishing) {
            try {
                if (slideAnimator?.isStarted == true || slideAnimator?.isRunning == true) {
                    slideAnimator?.end()
                }
                if (animatorSet?.isStarted == true || animatorSet?.isRunning == true) {
                    animatorSet?.end()
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun initListener() {

    }
}
