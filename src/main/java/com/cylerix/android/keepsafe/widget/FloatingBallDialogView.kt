/*
 * Shows a floating dialog with the stored junk size, the CPU temperature and a circular
 * percentage, plus shortcut buttons that either launch MainActivity with a mode extra or run a
 * speed-up in place. show() fills the views and wires the buttons. The speed-up path goes through
 * startSpeedUp: it kills other apps' background processes, plays a rocket animation and starts a
 * Timer whose ticks reach progressHandler as message 801. The handler counts the ring down to
 * zero, then back up to the percent read at the start, then stops the timer and calls
 * refreshProgressView. mIsAnim, targetPercent and animatorSet together block a second run, and
 * dismiss cancels the animation and clears FloatWindow's reference to this dialog.
 */
package com.cylerix.android.keepsafe.widget

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView
import com.pelrivik.android.base.coustom.view.CircleProgressBar
import com.pelrivik.android.base.utils.PermissionsHelper

import app.base.AppContextHolder
import app.storage.FileSizeFormatter
import app.storage.KeyValueStore
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.manager.CpuTempManager
import app.ads.interstitial.SizeFormatter
import app.ads.interstitial.FileSizeCalculator
import app.ads.interstitial.getOtherInstalledPackages
import app.ads.interstitial.killBackgroundApp
import shared.feature.main.module.widget.FloatBallRenderer
import app.device.DisplayInfo

import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.roundToInt

class FloatingBallDialogView(context: Context?) : BaseFloatView(context) {
    /**
     * Created in startProgressTimer when null, and cancelled and nulled when the count-up
     * finishes, so each run gets a fresh Timer.
     */
    private var timer: Timer? = null
    /**
     * Value currently drawn on the ring during a run; it moves by one per tick.
     */
    private var progress: Int = 0
    /**
     * False while counting down toward zero, true once zero is reached and the count climbs back
     * to targetPercent.
     */
    private var increasing = false
    /**
     * -1 means no progress run is in flight; otherwise it is the integer percent the count returns
     * to.
     */
    private var targetPercent: Int = -1
    private var animatorSet: AnimatorSet? = null
    /**
     * Claimed by startProgressTimer's compare-and-set so only one timer run starts; cleared when
     * the count-up finishes.
     */
    var mIsAnim = AtomicBoolean(false)
    /**
     * Handler() with no Looper binds to the looper of the thread that builds this view, so ticks
     * sent from the Timer's own thread are applied to the views there.
     */
    private val progressHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // 801 is the only message the Timer sends; ticks that arrive after a run has ended
            // fail the next check and are ignored.
            if (801 == msg.what) {
                if (mIsAnim.get() && -1 != targetPercent) {
                    if (increasing) {
                        // Worked run: with targetPercent 60 the ring goes from 60 down to 0 in 60
                        // ticks, one tick flips direction, then 60 ticks climb back, about 1.2 s
                        // at the 10 ms period.
                        if (progress < targetPercent) {
                            val progressBar = findViewById<CircleProgressBar>(R.id.circle_progress_bar)
                            if (progressBar != null) {
                                progress++
                                progressBar.setProgress(progress)
                            }
                        } else {
                            // Clearing mIsAnim and targetPercent lets startSpeedUp run again, and
                            // refreshProgressView then redraws the ring, its colors and its text
                            // from the current percent.
                            mIsAnim.set(false)
                            targetPercent = -1
                            timer?.cancel()
                            timer?.purge()
                            timer = null
                            refreshProgressView()
                        }
                    } else {
                        if (progress > 0) {
                            val progressBar = findViewById<CircleProgressBar>(R.id.circle_progress_bar)
                            if (progressBar != null) {
                                progress--
                                progressBar.setProgress(progress)
                            }
                        } else {
                            // This tick only flips direction; no progress change is drawn until
                            // the next tick.
                            increasing = true
                        }
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    init {
        initView()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.layout_floating_ball_dialog_view
    }

    /**
     * initView is empty, so all listeners and view contents are set here after super.show().
     */
    override fun show() {
        super.show()
        refreshProgressView()
        findViewById<ImageView>(R.id.btnClosed).setOnClickListener {
            onCloseClick(it)
        }
        findViewById<RelativeLayout>(R.id.layout_view).setOnClickListener {
            onLayoutClick(it)
        }
        // Size from an earlier scan, stored under scan_result_size; it is 0 when nothing was
        // saved, which leads to the icon branch below.
        val size = KeyValueStore.getInstance().getLong("scan_result_size", 0L)
        // Numbers appear only with both storage permissions and a positive size; otherwise only
        // the alternate clean icon is set and the size texts keep their layout values.
        if (PermissionsHelper.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                && size > 0) {
            val fileSize = FileSizeFormatter.formatFileSize(size)
            // The amount is rounded to a whole number, e.g. an amount that formats as 12.6 shows
            // 13, and the unit goes in the separate suffix view.
            findViewById<TextView>(R.id.tvFloatTrashSize).text =
                    SizeFormatter.format(fileSize.amount).toDouble().roundToInt().toString()
            findViewById<TextView>(R.id.tvFloatTrashSizeSuffix).text = fileSize.unit
        } else {
            findViewById<ImageView>(R.id.ivFloatTrashClean).setImageResource(R.drawable.hoverball_ic_01a)
        }
        val temp = CpuTempManager.getCpuTemperature()
        // Locale.US keeps the digits ASCII whatever the device locale is.
        findViewById<TextView>(R.id.tvFloatCpuTemp).text = "%d°".format(Locale.US, temp)
        // The ?. lookups skip wiring any of these buttons that the inflated layout lacks.
        findViewById<RelativeLayout?>(R.id.rl_clean)?.setOnClickListener {
            onSpeedUpClick(it)
        }
        findViewById<LinearLayout?>(R.id.btnCleanUp)?.setOnClickListener {
            onCleanUpClick(it)
        }
        findViewById<LinearLayout?>(R.id.btnAppCleaning)?.setOnClickListener {
            onAppCleanerClick(it)
        }
        findViewById<LinearLayout?>(R.id.btnCPUCooling)?.setOnClickListener {
            onCpuCoolerClick(it)
        }
        findViewById<LinearLayout?>(R.id.btnPowerSaving)?.setOnClickListener {
            onBatteryClick(it)
        }
    }

    /**
     * 加速
     */
    fun startSpeedUp() {
        // A non-null animatorSet means the rocket animation is still playing; onAnimationEnd
        // clears it.
        if (null != animatorSet) {
            return
        }
        // Also refuses while a count from startProgressTimer is still running, so the kill, the
        // animation and the timer start together once per run.
        if (!mIsAnim.get() && -1 == targetPercent) {
            cleanBackgroundApps()
            // The rocket takes the place of the percentage text during the animation;
            // onAnimationEnd swaps them back.
            findViewById<ImageView?>(R.id.ivFloatPercentageRocket)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.ivFloatPercentageRocket)?.alpha = 1f
            findViewById<LinearLayout?>(R.id.layoutFloatPercentageText)?.visibility = View.INVISIBLE

            // Rises over 500 ms from 40 dp below its resting position to rest.
            val upAnimator = ObjectAnimator.ofFloat<View>(
                    findViewById(R.id.ivFloatPercentageRocket),
                    View.TRANSLATION_Y, DisplayInfo.dp2px(this@FloatingBallDialogView, 40f).toFloat(), 0f)
            upAnimator.interpolator = LinearInterpolator()
            upAnimator.duration = 500L

            // Animates between equal values, so it only holds the rocket still for 1300 ms between
            // the rise and the exit.
            val shakeAnimator = ObjectAnimator.ofFloat<View>(
                    findViewById(R.id.ivFloatPercentageRocket),
                    View.TRANSLATION_Y, 0f, 0f)
            shakeAnimator.interpolator = LinearInterpolator()
            shakeAnimator.duration = 1300L

            // 开始冲出去的动画并渐隐
            val downAnimator = ObjectAnimator.ofFloat<View>(
                    findViewById(R.id.ivFloatPercentageRocket),
                    View.TRANSLATION_Y, 0f, -DisplayInfo.dp2px(this@FloatingBallDialogView, 40f).toFloat())
            downAnimator.interpolator = LinearInterpolator()
            downAnimator.duration = 250L

            val disappearAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivFloatPercentageRocket),
                    View.ALPHA, 1f, 0f)
            disappearAnimator.interpolator = LinearInterpolator()
            disappearAnimator.duration = 250L

            animatorSet = AnimatorSet()
            // Order: rise (500 ms), then hold (1300 ms), then exit rise and fade together (250
            // ms), about 2050 ms in total.
            animatorSet?.play(downAnimator)?.with(disappearAnimator)?.after(shakeAnimator)
            animatorSet?.play(shakeAnimator)?.after(upAnimator)
            animatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // Android also calls onAnimationEnd after cancel, so dismissing mid-animation
                // still restores the views, reports onSpeedUpDone and clears animatorSet.
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageView?>(R.id.ivFloatPercentageRocket)?.visibility = View.GONE
                    findViewById<LinearLayout?>(R.id.layoutFloatPercentageText)?.visibility = View.VISIBLE
                    FileSizeCalculator.getInstance()?.onSpeedUpDone()
                    animatorSet = null
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
            animatorSet?.start()
            // The progress count runs alongside the animation and does not depend on its timing.
            startProgressTimer()
        }
    }

    /**
     * 结束后台运行应用
     */
    fun cleanBackgroundApps() {
        // The single emitted item only triggers the work, so the package loop runs on the io
        // scheduler and this method returns at once.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(string: String) {
                    // Every package that getOtherInstalledPackages returns is passed to
                    // killBackgroundApp in turn.
                    for (info in getOtherInstalledPackages(context)) {
                        killBackgroundApp(context, info.packageName)
                    }
                }

                // Failures are only printed; the caller is never told.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * 开启进度定时器
     */
    fun startProgressTimer() {
        // compareAndSet makes the check and the claim one step, so a second call during a run does
        // nothing.
        if (mIsAnim.compareAndSet(false, true)) {
            targetPercent = FileSizeCalculator.getInstance().getPercent(false).toInt()
            // The count starts at the current percent, so the ring first drains to zero and then
            // refills to the same value.
            progress = targetPercent
            increasing = false
            if (timer == null) {
                timer = Timer()
            }
            // First tick at once, then every 10 ms; each tick only posts message 801, so all view
            // changes go through progressHandler.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    progressHandler.sendEmptyMessage(801)
                }
            }, 0, 10)
        }
    }

    /**
     * 刷新进度界面
     */
    fun refreshProgressView() {
        // The ring uses this percent cut to Int, while tvProgress shows getDisplayPercent, and the
        // two may differ.
        val percent = FileSizeCalculator.getInstance().getPercent(false)
        val color = FloatBallRenderer.getProgressColor(AppContextHolder.getInstance().context, percent)
        findViewById<CircleProgressBar?>(R.id.circle_progress_bar)?.setProgress(percent.toInt())
        findViewById<CircleProgressBar?>(R.id.circle_progress_bar)?.setProgressStartColor(color)
        findViewById<CircleProgressBar?>(R.id.circle_progress_bar)?.setProgressEndColor(color)
        findViewById<TextView?>(R.id.tvProgress)?.setTextColor(color)
        findViewById<TextView?>(R.id.tvProgressUnit)?.setTextColor(color)
        // The rocket follows the ring color: the red and yellow status colors pick matching
        // drawables, and any other color picks the blue one.
        when {
            color == context.resources.getColor(R.color.notification_status_red) -> findViewById<ImageView?>(R.id.ivFloatPercentageRocket)?.setImageResource(R.drawable.ic_float_rocket_red)
            color == context.resources.getColor(R.color.notification_status_yellow) -> findViewById<ImageView?>(R.id.ivFloatPercentageRocket)?.setImageResource(R.drawable.ic_float_rocket_orange)
            else -> findViewById<ImageView?>(R.id.ivFloatPercentageRocket)?.setImageResource(R.drawable.ic_float_rocket_blue)
        }
        findViewById<TextView?>(R.id.tvProgress)?.text = FileSizeCalculator.getInstance().getDisplayPercent(false).toString()
    }

    /**
     * 关闭悬浮按钮
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onLayoutClick(view: View) {
        dismiss()
    }

    private fun onSpeedUpClick(view: View) {
        // 一键加速
        EventTracker.onEvent("HomeBall_FuctionDialog_SpeedUp_Click")
        startSpeedUp()
    }

    private fun onCleanUpClick(view: View) {
        // 垃圾清理
        EventTracker.onEvent("HomeBall_FuctionDialog_CleanUp_Click")
        openMainActivity(4)
    }

    private fun onAppCleanerClick(view: View) {
        // 应用清理
        EventTracker.onEvent("HomeBall_FuctionDialog_AppCleaner_Click")
        openMainActivity(15)
    }

    private fun onCpuCoolerClick(view: View) {
        // CPU降温
        EventTracker.onEvent("HomeBall_FuctionDialog_CpuCooler_Click")
        openMainActivity(7)
    }

    private fun onBatteryClick(view: View) {
        // 省电
        EventTracker.onEvent("HomeBall_FuctionDialog_Battry_Click")
        openMainActivity(8)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity; the
     * dialog closes once the launch is requested.
     */
    fun openMainActivity(mode: Int) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("intent_param_mode", mode)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        dismiss()
    }

    override fun onBackPressed() {
        dismiss()
    }

    /**
     * Reached from close, outside tap, back and every shortcut launch; clearing
     * FloatWindow.floatingBallDialogView lets FloatingBallView's click build a new dialog next
     * time.
     */
    override fun dismiss() {
        super.dismiss()
        if (null != animatorSet) {
            animatorSet?.cancel()
            animatorSet = null
        }
        FloatWindow.floatingBallDialogView = null
    }

    override fun initView() {}

    companion object
}
