/*
 * Runs a full-screen fake alarm. AlertView counts down first, and when its callback reports start,
 * the countdown is hidden and the exit button shown. startAlert then keeps the screen awake,
 * flashes the flashlight, loops a sound and swings the ring image. onDestroy undoes each of these,
 * so anything acquired in startAlert has a matching release there. The flash job and the sound
 * pool are held in fields, and whether the screen-wake hold was taken is tracked through
 * alertStarted.
 */
package com.cylerix.android.keepsafe.ui.alert

import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.FlashlightHelper
import com.cylerix.android.keepsafe.util.ScreenWakeHelper
import com.cylerix.android.keepsecure.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlertActivity : BaseActivity() {

    private var soundPool: SoundPool? = null
    /**
     * Set only when the countdown finishes or is skipped; onDestroy reads it so the screen wake is
     * released only if startAlert acquired it.
     */
    var alertStarted = false
    private var soundId: Int = 0
    private var streamId: Int = 0
    var flashEnabled = true
    private var flashJob: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_alert

    /**
     * The countdown view starts visible and the exit button hidden; the callback set in
     * initListener swaps them.
     */
    override fun initView(bundle: Bundle?) {
        hideTitleBar()
        findViewById<AlertView>(ViewIds.view_alert).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.btn_exit).visibility = View.GONE
    }

    override fun initObservers() {
    }

    override fun initListener() {
        findViewById<AlertView>(ViewIds.view_alert).setCallBack(object : AlertView.Callback {
            override fun start() {
                alertStarted = true
                findViewById<AlertView>(ViewIds.view_alert).visibility = View.GONE
                findViewById<Button>(ViewIds.btn_exit).visibility = View.VISIBLE
                startAlert()
            }

            override fun finish() {
                this@AlertActivity.finish()
            }
        })
        findViewById<Button>(ViewIds.btn_exit).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }

    fun startAlert() {
        ScreenWakeHelper.acquire(this)
        startFlashLoop()
        initSoundPool()
        startRotateAnimation()
    }

    fun startRotateAnimation() {
        // Swings 0 to 15 degrees about a pivot at the image's horizontal centre and top edge.
        // CycleInterpolator(1) turns each 520 ms run into one sine cycle, so the image tilts to
        // +15, back through 0 to -15 and back again, and repeatCount -1 repeats this forever.
        val rotateAnimation = RotateAnimation(0.0f, 15.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f)
        rotateAnimation.interpolator = CycleInterpolator(1.0f)
        rotateAnimation.repeatCount = -1
        rotateAnimation.duration = 520L
        findViewById<ImageView>(ViewIds.img_ring).animation = rotateAnimation
        rotateAnimation.start()
    }

    fun initSoundPool() {
        soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        // load is asynchronous, so playback waits for the completion listener below; the pool
        // allows a single stream at a time.
        soundId = soundPool!!.load(this, R.raw.alert, 1)
        soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, status ->
            playSound(soundPool, sampleId, status)
        }
    }

    private fun playSound(soundPool: SoundPool, sampleId: Int, status: Int) {
        // A loop value of -1 repeats the sound until it is stopped; the returned stream id is kept
        // so onDestroy can stop it.
        streamId = soundPool.play(sampleId, 1.0f, 1.0f, 1, -1, 1.0f)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (alertStarted) {
            ScreenWakeHelper.release(this)
        }
        // The flash job runs in its own scope, not tied to this activity, so it keeps toggling
        // unless it is cancelled here.
        soundPool?.stop(streamId)
        soundPool?.release()
        soundPool = null
        flashJob?.cancel()
        FlashlightHelper.instance().setFlash(this, true)
        findViewById<AlertView>(ViewIds.view_alert)?.cancelAnimation()
        findViewById<ImageView>(ViewIds.img_ring).clearAnimation()
    }

    // Toggles the flashlight every 100 ms until the job is cancelled
    private fun startFlashLoop() {
        // The first toggle comes after 100 ms. flashEnabled starts true, so the first call passes
        // false and the field then flips; each call to the helper runs on the main thread.
        flashJob = CoroutineScope(Dispatchers.Default).launch {
            delay(100)
            while (true) {
                withContext(Dispatchers.Main) {
                    val instance = FlashlightHelper.instance()
                    instance.setFlash(this@AlertActivity, !flashEnabled)
                    flashEnabled = !flashEnabled
                }
                delay(100)
            }
        }
    }
}
