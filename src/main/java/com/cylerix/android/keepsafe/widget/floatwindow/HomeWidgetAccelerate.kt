package com.cylerix.android.keepsafe.widget.floatwindow

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.provider.AccelerateProvider
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.pelrivik.android.base.BaseFloatView
import app.base.AppContextHolder
import com.pelrivik.android.base.utils.L

/**
 * The default argument lets the view be built without a context. JvmOverloads also gives Java
 * callers a no-argument constructor.
 */
class HomeWidgetAccelerate @JvmOverloads constructor(context: Context? = AppContextHolder.getInstance().getContext()) : BaseFloatView(context) {
    companion object {}

    init {
        windowParams.flags = 8
        // Keeps the navigation bar hidden while this float view is up. Sticky immersive mode
        // re-hides it after a swipe.
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        windowParams.systemUiVisibility = uiOptions
    }

    override fun show() {
        L.log(AccelerateProvider.getContext(), "HomeWidgetAccelerate,show")
        super.show()
        // The image folder is set before the animation JSON so Lottie can resolve that animation's
        // image assets.
        findViewById<LottieAnimationView>(R.id.animationViewPlain).setImageAssetsFolder("images_plain")
        findViewById<LottieAnimationView>(R.id.animationViewPlain).setAnimation("plain.json")
        findViewById<LottieAnimationView>(R.id.animationViewPlain).b(true)
        startAnimations()
        // Auto-hides 3000 ms after showing. The hide slides the view away, then swaps in the
        // accelerate toast.
        AppContextHolder.postDelayed({
            hideWithAnimation()
        }, 3000)
    }

    fun hideWithAnimation() {
        // Slides the plain animation 1500 px upward over 500 ms.
        val anim: ObjectAnimator = ObjectAnimator.ofFloat(findViewById<LottieAnimationView>(R.id.animationViewPlain), "translationY", 0f, -1500f)
        anim.duration = 500
        anim.start()
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Once the slide finishes, this widget is dismissed and the toast takes its place.
                // The toast dismisses itself after 2 s.
                FloatWindow.instance.dismissHomeWidgetAccelerate(context)
                HomeWidgetAccelerateToast(context).show()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    override fun initView() {

    }

    override fun getLayoutResourceId(): Int {
        return com.cylerix.android.keepsecure.R.layout.view_home_widget_accelerate
    }

    /**
     * Each child of vgAnimation drops 500 px and repeats forever. Duration shrinks 100 ms per
     * index: child 0 runs 1000 ms, child 3 runs 700 ms. Durations stay positive only up to index
     * 9.
     */
    fun startAnimations() {
        val count: Int = findViewById<LinearLayout>(R.id.vgAnimation).getChildCount()
        var i: Int = 0
        while (i <= count) {
            val childAt: View? = findViewById<LinearLayout>(R.id.vgAnimation).getChildAt(i)
            if (childAt != null) {
                val anim: ObjectAnimator = ObjectAnimator.ofFloat(childAt, "translationY", 0f, 500f)
                anim.duration = (1000 - i * 100).toLong()
                anim.repeatCount = ValueAnimator.INFINITE
                anim.start()
            }
            i++
        }
        if (findViewById<LottieAnimationView>(R.id.animationViewPlain) != null) {
            findViewById<LottieAnimationView>(R.id.animationViewPlain).g()
        }
    }
}
