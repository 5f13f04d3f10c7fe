/*
 * Plays a timed speed-up animation for the app described by the intent's parcelable model, then
 * opens that app and closes itself. initData checks the model and starts a white ripple, a rocket
 * bob, a spinning ring and a progress counter that ticks every 30 ms. It also chains three
 * one-second stages through the main-looper handler, and each stage swaps a spinner for an icon
 * before scheduling the next. Half a second after the third stage, the open time is saved, the
 * package is launched and the activity finishes 300 ms later. isFinishing checks stop the counter
 * and the launch once the activity is closing.
 */
package com.cylerix.android.keepsafe.ui.shopping

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.data.local.helper.ShoppingDaoHelper
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.pelrivik.android.base.utils.ActivityUtils
import com.cylerix.android.keepsafe.util.launchAppWithRetry
import com.cylerix.android.keepsafe.widget.ObjectRippleView
import com.cylerix.android.keepsecure.R
import common.util.display.DimenUtil as DimensionUtils
import app.storage.StringUtils
import app.device.DisplayInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ShoppingAccelelrateAnimalActivity : BaseActivity() {
    /**
     * Filled only in initData; a null model or blank package name finishes the activity before any
     * animation or stage starts.
     */
    private var game: ShoppingModel? = null
    private var timerDisposable: Disposable? = null
    /**
     * Bound to the main looper, so posted stage callbacks already run on the UI thread and the
     * runOnUiThread calls inside them execute immediately.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var rotationAnimator: ObjectAnimator? = null

    override fun getLayoutId(): Int = R.layout.activity_shopping_accelerate_animation_layout

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar()

        setThemeColor(R.color.game_accelerate_title)
    }

    override fun initData() {
        game = intent.getParcelableExtra(KEY_GAME)
        val gamePackage = game?.packageName
        // Both checks are needed because launchGame later reads the package name from this model.
        if (game == null || gamePackage.isNullOrEmpty()) {
            finish()
            return
        }
        val fromType = intent.getIntExtra(KEY_FROM_TYPE, 0)

        // start Accelerating
        startAccelerating()
        ActivityUtils.keepScreenOn(this)
        startStageOne()
    }

    override fun initListener() {
    }

    override fun initEvent() {
    }

    private fun disposeTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    private fun startAccelerating() {
        findViewById<ObjectRippleView>(ViewIds.object_rippleview)?.setInitialRadius(DisplayInfo.dpToPx(82f))
        findViewById<ObjectRippleView>(ViewIds.object_rippleview)?.setColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ObjectRippleView>(ViewIds.object_rippleview)?.start()
        startRocketShake()
        // Rotates 0 to 359 degrees every 2000 ms, linear and endless, so the ring turns about once
        // every two seconds; the reference kept below lets onStop cancel it.
        val objectAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.inside_circle), "rotation", 0f, 359f)
        objectAnimator.repeatCount = ValueAnimator.INFINITE
        objectAnimator.duration = 2000
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.start()
        rotationAnimator = objectAnimator

        // progress counter shown while the rocket animation runs
        timerDisposable = Observable.interval(30, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onProgressTick(it) }, { logError(it) })
    }

    private fun startRocketShake() {
        // Moves only on the Y axis; CycleInterpolator(1f) runs one sine cycle per 1500 ms, so the
        // rocket swings between -10dp and +10dp and returns to its start before repeating.
        val rotateAnim = TranslateAnimation(
                0.0f, 0.0f,
                0.0f, DimensionUtils.dpToPx(10f)
        )
        rotateAnim.interpolator = CycleInterpolator(1f)
        rotateAnim.repeatCount = ObjectAnimator.INFINITE
        rotateAnim.duration = 1500
        findViewById<ImageView>(ViewIds.rocket).startAnimation(rotateAnim)
    }

    // each stage finishes on the UI thread and then schedules the next one
    private fun startStageOne() {
        // With three 1000 ms steps, stages complete at about 1 s, 2 s and 3 s, the launch follows
        // near 3.5 s and finish near 3.8 s.
        handler?.postDelayed({ scheduleStageOneUi() }, 1000)
    }

    private fun startStageTwo() {
        handler?.postDelayed({ scheduleStageTwoUi() }, 1000)
    }

    private fun startStageThree() {
        handler?.postDelayed({ scheduleStageThreeUi() }, 1000)
    }

    override fun onStop() {
        super.onStop()
        // A plain stop, such as going to the background, leaves the timer and rotation running;
        // they are released only when the activity is actually closing.
        if (isFinishing) {
            disposeTimer()
            rotationAnimator?.cancel()
            rotationAnimator = null
        }
    }

    /**
     * interval emits 0, 1, 2 and so on every 30 ms, so 100 is shown after about 3 s and tick 101
     * disposes the timer without updating the text.
     */
    private fun onProgressTick(step: Long) {
        if (isFinishing) {
            return
        }
        if (step > 100) {
            disposeTimer()
            return
        }
        findViewById<TextView>(ViewIds.game_accelerate_progress)?.text = step.toString()
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    private fun scheduleStageOneUi() {
        runOnUiThread { completeStageOne() }
    }

    private fun completeStageOne() {
        findViewById<ProgressBar>(ViewIds.pb_0)?.visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.iv_0)?.visibility = View.VISIBLE
        startStageTwo()
    }

    private fun scheduleStageTwoUi() {
        runOnUiThread { completeStageTwo() }
    }

    private fun completeStageTwo() {
        findViewById<ProgressBar>(ViewIds.pb_1)?.visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.iv_1)?.visibility = View.VISIBLE
        startStageThree()
    }

    private fun scheduleStageThreeUi() {
        runOnUiThread { completeStageThree() }
    }

    private fun completeStageThree() {
        findViewById<ProgressBar>(ViewIds.pb_2)?.visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.iv_2)?.visibility = View.VISIBLE
        // Skips scheduling the launch if the activity is already closing, and launchGame checks
        // this again after the 500 ms delay.
        if (!isFinishing) {
            handler?.postDelayed({ launchGame() }, 500)
        }
    }

    private fun launchGame() {
        if (isFinishing) {
            return
        }
        // Records the current time in milliseconds as the open time before launching, then posts
        // finish 300 ms later instead of finishing at once.
        if (StringUtils.isNotEmpty(game?.packageName)) {
            game?.also {
                ShoppingDaoHelper().updateOpenTime(it.packageName, System.currentTimeMillis())
            }
            launchAppWithRetry(this, game?.packageName, 0)
            handler?.postDelayed({ finishActivity() }, 300)
        }
    }

    private fun finishActivity() {
        finish()
    }

    companion object {
        private const val KEY_GAME = "key_game"
        private const val KEY_FROM_TYPE = "from_type"
    }
}
