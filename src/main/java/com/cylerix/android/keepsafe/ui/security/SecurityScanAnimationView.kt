/*
 * Builds the security scan header view. It inflates its layout, loops a pulse and a spin on two
 * images, and sets up a ScanEngine in the app cache directory. The animations start during
 * construction. They are started again on attach if they are not running, and cancelled on detach.
 * A first-run hint is shown when the stored flag reads true, which is the default.
 */
package com.cylerix.android.keepsafe.ui.security

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper
import com.cylerix.android.keepsecure.R
import app.storage.KeyValueStore

import app.base.scan.engine.ScanEngine

import java.io.File

class SecurityScanAnimationView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var temp: File? = null

    var scanEngine: ScanEngine? = null

    var error1 = 0
    var error2 = 0
    var error3 = 0

    var smallRoundAnimator1: ObjectAnimator? = null
    var smallRoundAnimator2: ObjectAnimator? = null
    var smallRoundAnimator3: ObjectAnimator? = null

    private var mainAnimator: ObjectAnimator? = null

    private var scanAnimatorSet: AnimatorSet? = null

    /**
     * Stops the looping animations. Detach calls this so they do not keep running while the view
     * is off screen.
     */
    private fun cancelMainAnimator() {
        mainAnimator?.cancel()
        scanAnimatorSet?.cancel()
    }

    private fun startScanAnimations() {
        // Scales from 0.9 up to 1 and back to 0.9 over 1300 ms, repeating forever together with
        // the Y scale.
        val scalePropertyAnimationX =
            ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.img_scale), "scaleX", 0.9f, 1f, 0.9f)
        val scalePropertyAnimationY =
            ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.img_scale), "scaleY", 0.9f, 1f, 0.9f)
        val rotationAnimation =
            ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.img_rotation), "rotation", 0f, 360f)
        val animatorSet = AnimatorSet()
        // Kept so that attach and detach can restart or cancel the same set.
        scanAnimatorSet = animatorSet
        animatorSet.playTogether(scalePropertyAnimationX, scalePropertyAnimationY, rotationAnimation)
        scalePropertyAnimationX.repeatCount = -1
        scalePropertyAnimationX.duration = 1300
        scalePropertyAnimationY.repeatCount = -1
        scalePropertyAnimationY.duration = 1300
        rotationAnimation.repeatCount = -1
        rotationAnimation.interpolator = AccelerateInterpolator()
        rotationAnimation.duration = 2500
        // An interpolator set on an AnimatorSet applies to all its child animators. This replaces
        // the accelerate interpolator set on the rotation above.
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
    }

    /**
     * Created on first use, not during construction.
     */
    private val securityHelper by lazy { SecurityScanDaoHelper() }

    var scanCount = 0
    var hasScan = 1

    // Runs after the properties above are initialized so they are not reset afterwards
    init {
        initView()
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_security_scan2, this)
        startScanAnimations()
        // Points at the cache directory itself, not at a file inside it.
        temp = File(context.cacheDir.absolutePath)
        scanEngine = ScanEngine()
        // The engine is initialized before it is enabled.
        scanEngine?.initialize(context, temp)
        scanEngine?.setEnabled(true)
        // Hidden by default. It is shown while the stored flag is true, and the flag reads true
        // until a false value is stored.
        findViewById<TextView>(ViewIds.tv_first).visibility = View.GONE
        if (KeyValueStore.getInstance().getBoolean("FIRST_SecurityScanView", true)) {
            findViewById<TextView>(ViewIds.tv_first).visibility = View.VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // False when the set was cancelled on detach or has not started. When the set is null, the
        // safe call skips this.
        if (scanAnimatorSet?.isStarted == false) {
            scanAnimatorSet?.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelMainAnimator()
    }

    companion object
}
