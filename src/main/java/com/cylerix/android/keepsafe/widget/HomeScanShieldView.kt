/*
 * Shows one status card at a time on the home screen: CPU temperature, safety scan state, junk
 * size, RAM usage or health result. It also runs a scanning animation. Each show method first
 * calls resetLayout to restore the default yellow look. It then fills in the number, unit,
 * description, colors and button text, and stores the caller's callback in onClickHandle. Taps on
 * the button and on the shield image both go through that one callback. scan() hides the card,
 * starts the ripple and scan views, and swaps in a do-nothing callback; stopScanning halts the
 * animations but leaves visibility as scan() set it.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsecure.R.id as ViewIds
import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.cylerix.android.keepsafe.util.MemoryHelper
import com.cylerix.android.keepsafe.util.ScanResultStore
import app.ads.interstitial.SizeFormatter
import com.cylerix.android.keepsafe.util.TemperatureUtils
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import app.storage.KeyValueStore
import app.analytics.EventTracker
import java.util.concurrent.TimeUnit

/**
 * Implements ContentAlphaTarget so a host can fade the inner content while the FrameLayout and its
 * shield background stay opaque.
 */
class HomeScanShieldView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    ContentAlphaTarget {
    // second argument is true when the shield itself was tapped, false for the button
    private var onClickHandle: (View, Boolean) -> Unit = { _, _ -> }
    /**
     * Fades and scales group_shield_text from 0 to 1. It is built once in init and cancelled in
     * stopScanning.
     */
    private val animatorSet = AnimatorSet()

    init {
        // If inflation throws, the error is swallowed. The lookups below then find no children,
        // and every ?. call on them does nothing.
        try {
            LayoutInflater.from(context).inflate(R.layout.layout_home_scan_shield_view, this)
        } catch (e: Throwable) {

        }
        // The three animators run in parallel. Each lasts 500 ms, so alpha, X scale and Y scale
        // reach 1 at the same moment.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(
                        ViewIds.group_shield_text),
                    View.ALPHA,
                    0f,
                    1f
                ).apply {
            duration = 500
        },
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(
                        ViewIds.group_shield_text),
                    View.SCALE_X,
                    0f,
                    1f
                ).apply {
                    duration = 500
                },
                ObjectAnimator.ofFloat(
                    findViewById<ConstraintLayout>(
                        ViewIds.group_shield_text),
                    View.SCALE_Y,
                    0f,
                    1f
                ).apply {
                    duration = 500
                }
        )

        // Both listeners only forward to onClickHandle. Whatever callback the latest show method
        // or scan() stored is what runs.
        findViewById<Button>(ViewIds.btn_handle)?.setOnClickListener { onHandleButtonClick() }

        findViewById<ImageView>(ViewIds.iv_shield)?.setOnClickListener { onBallClick() }

        // The ripple is drawn as a filled white shape.
        findViewById<ImgRippleView>(ViewIds.img_ripple)?.setColor(Color.WHITE)
        findViewById<ImgRippleView>(ViewIds.img_ripple)?.setStyle(Paint.Style.FILL)
    }

    /**
     * Baseline shared by every show method: shield image visible, scan view, description and unit
     * hidden, text group and button visible, tip icon removed, yellow background and
     * button_to_clean text colors. It clears leftovers from the previous card, such as the red
     * background from showSafetyStatus or a visible unit. It does not reset the tip text or the
     * button text.
     */
    private fun resetLayout() {
        findViewById<ImgRippleView>(ViewIds.img_ripple)?.reset()

        findViewById<ImageView>(ViewIds.iv_shield)?.visibility = View.VISIBLE

        findViewById<ShieldScanView>(ViewIds.shield_scan_view)?.visibility = View.GONE

        findViewById<TextView>(ViewIds.desc_tv)?.visibility = View.GONE

        findViewById<TextView>(ViewIds.tv_unit)?.let {
            it.visibility = View.GONE
        }

        findViewById<ConstraintLayout>(ViewIds.group_shield_text)?.visibility = View.VISIBLE

        findViewById<Button>(ViewIds.btn_handle)?.visibility = View.VISIBLE

        findViewById<ImageView>(ViewIds.iv_shield)?.alpha = 1f
        // Removes any left icon set by showSafetyStatus, showJunkResult or showHealthResult.
        findViewById<TextView>(ViewIds.tv_tip)?.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, 0, 0
        )

        findViewById<FrameLayout>(ViewIds.fl_bg_shield)?.setBackgroundColor(
            ContextCompat.getColor(context, R.color.gradient_yellow_start)
        )

        findViewById<Button>(ViewIds.btn_handle)?.setTextColor(
            ContextCompat.getColor(context, R.color.button_to_clean)
        )

        findViewById<TextView>(ViewIds.tv_tip)?.setTextColor(
            ContextCompat.getColor(context, R.color.button_to_clean)
        )

        findViewById<TextView>(ViewIds.desc_tv)?.setTextColor(
            ContextCompat.getColor(context, R.color.button_to_clean)
        )


        findViewById<TextView>(ViewIds.tv_unit)?.let {
            it.setTextColor(
                ContextCompat.getColor(context, R.color.button_to_clean)
            )
        }
    }

    /**
     * Applies the alpha to rl_content only, so fl_bg_shield behind it keeps its full color.
     */
    override fun setContentAlpha(alpha: Float) {
        findViewById<ConstraintLayout>(ViewIds.rl_content)?.alpha = alpha
    }

    /**
     * Starts the ripple and the scan view, then hides the card.
     */
    fun scan() {
        findViewById<ImgRippleView>(ViewIds.img_ripple)?.start()
        findViewById<ShieldScanView>(ViewIds.shield_scan_view)?.startScan()

        findViewById<ConstraintLayout>(ViewIds.group_shield_text)?.visibility = View.GONE
        findViewById<ShieldScanView>(ViewIds.shield_scan_view)?.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the space of the button and the shield, so the scan
        // view does not shift while they are hidden.
        findViewById<Button>(ViewIds.btn_handle)?.visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.iv_shield)?.visibility = View.INVISIBLE
        // Taps during a scan run a no-op until the next show method installs a real callback.
        onClickHandle = { _, _ -> }
    }

    fun showCpuOverheat(onClick: (View, Boolean) -> Unit) {
        resetLayout()

        EventTracker.logEvent("Shield_CPUoverheat_Show")

        findViewById<TextView>(ViewIds.tv_unit)?.visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.desc_tv)?.visibility = View.VISIBLE

        findViewById<TextView>(ViewIds.tv_unit)?.text = TemperatureUtils.getTemperatureUnit()

        // The CPU temperature goes into tv_tip as a number, converted to Double before formatting.
        // Its unit goes into tv_unit.
        findViewById<TextView>(ViewIds.tv_tip)?.text = TemperatureUtils.formatTemperatureNumber(
            PhoneStatusManager.getCpuTemperature().toDouble()
        )
        findViewById<TextView>(ViewIds.desc_tv)?.setText(R.string.home_txt_cputohot)

        findViewById<Button>(ViewIds.btn_handle)?.setText(R.string.home_txt_cooldown)

        onClickHandle = onClick
    }

    /**
     * The red background and button_to_handle colors are set first. The when branch below may then
     * override them. If no branch matches, meaning scanned within a day with no unsafe items, only
     * these shared settings apply.
     */
    fun showSafetyStatus(scanTime: Long, afterMills: Long, unsafeCount: Int, onClick: (View, Boolean) -> Unit) {
        resetLayout()
        findViewById<FrameLayout>(ViewIds.fl_bg_shield)?.setBackgroundColor(
            ContextCompat.getColor(context, R.color.home_gradient_red_end)
        )
        findViewById<Button>(ViewIds.btn_handle)?.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.button_to_handle
            )
        )
        findViewById<Button>(ViewIds.btn_handle)?.setText(R.string.Home_Ball_ButtonScan)
        findViewById<TextView>(ViewIds.tv_tip)?.setTextColor(
            ContextCompat.getColor(context, R.color.button_to_handle)
        )
        findViewById<TextView>(ViewIds.desc_tv)?.setTextColor(
            ContextCompat.getColor(context, R.color.button_to_handle)
        )

        findViewById<TextView>(ViewIds.desc_tv)?.visibility = View.VISIBLE

        onClickHandle = onClick

        // Branches are tested in order and only the first match runs. A scanTime of 0 shows the
        // no-scan icon whatever afterMills is, and a stale scan wins over a positive unsafeCount.
        when {
            scanTime == 0L -> {
                findViewById<TextView>(ViewIds.tv_tip)?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_risk, 0, 0, 0
                )

                findViewById<TextView>(ViewIds.tv_tip)?.text = ""

                findViewById<TextView>(ViewIds.desc_tv)?.setText(R.string.home_ball_noscan)
            }

            // Strictly greater than one day. Example: 86,400,001 ms enters this branch, but
            // exactly 86,400,000 ms falls through to the unsafeCount check.
            afterMills > TimeUnit.DAYS.toMillis(1) -> {
                // Reverts to the yellow clean look, undoing the red set before the when.
                findViewById<FrameLayout>(ViewIds.fl_bg_shield)?.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gradient_yellow_start
                    )
                )
                findViewById<Button>(ViewIds.btn_handle)?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.button_to_clean
                    )
                )

                findViewById<TextView>(ViewIds.tv_tip)?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.button_to_clean
                    )
                )

                findViewById<TextView>(ViewIds.desc_tv)?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.button_to_clean
                    )
                )

                findViewById<TextView>(ViewIds.tv_unit)?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.button_to_clean
                    )
                )

                // Integer division truncates. Example: 250,560,000 ms (2.9 days) shows 2. Because
                // this branch needs more than one day, the value is at least 1.
                val day = afterMills / TimeUnit.DAYS.toMillis(1)

                findViewById<TextView>(ViewIds.tv_unit)?.let {
                    it.visibility = View.VISIBLE
                    it.text = context.getString(R.string.Home_Day)
                }

                findViewById<TextView>(ViewIds.tv_tip)?.text = day.toString()

                findViewById<TextView>(ViewIds.desc_tv)?.text = context.getString(R.string.home_ball_noscan)

                EventTracker.logEvent("Shield_Risk_DayNscanned_Show");
            }

            unsafeCount > 0 -> {
                findViewById<TextView>(ViewIds.tv_tip)?.text = unsafeCount.toString()
                findViewById<TextView>(ViewIds.desc_tv)?.text = context.getString(R.string.safety_txt_somerisk2)

                EventTracker.logEvent("Shield_Risk_Somequestions_Show");
            }
        }
    }

    /**
     * Stops all three animations but restores no visibility. Call a show method afterwards to
     * bring the card back.
     */
    fun stopScanning() {
        findViewById<ImgRippleView>(ViewIds.img_ripple)?.stop()
        findViewById<ShieldScanView>(ViewIds.shield_scan_view)?.stopScan()
        animatorSet.cancel()
    }

    fun showJunkResult(onClick: (View, Boolean) -> Unit) {
        resetLayout()

        EventTracker.logEvent("Shield_Rubbish_Show")

        // Reads the stored scan size under "scan_result_size". It falls back to 0 when the key is
        // absent.
        val rubbishSize = SPHelper.getInstance().getLong("scan_result_size", 0)

        // Values of 1 or more show a formatted size with its unit. Zero or negative values show
        // the trash icon with an empty tip instead.
        if (rubbishSize >= 1L) {
            // StorageUtil splits the size into a value and a unit. The value is formatted into
            // tv_tip and the unit goes to tv_unit.
            val sizeInfo = StorageUtil.toStorageSize(rubbishSize)
            val text = SizeFormatter.format(sizeInfo.value)

            findViewById<TextView>(ViewIds.tv_tip)?.text = text

            findViewById<TextView>(ViewIds.tv_unit)?.text = sizeInfo.unit
            findViewById<TextView>(ViewIds.tv_unit)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.tv_tip)?.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_find_trash, 0, 0, 0
            )

            findViewById<TextView>(ViewIds.tv_tip)?.text = ""
        }

        findViewById<Button>(ViewIds.btn_handle)?.setText(R.string.home_txt_clean)
        findViewById<TextView>(ViewIds.desc_tv)?.setText(R.string.home_txt_found)
        findViewById<TextView>(ViewIds.desc_tv)?.visibility = View.VISIBLE

        onClickHandle = onClick
    }

    fun showRamSlow(onClick: (View, Boolean) -> Unit) {
        resetLayout()

        EventTracker.logEvent("Shield_TooSlow_Show")

        findViewById<TextView>(ViewIds.tv_unit)?.visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.desc_tv)?.visibility = View.VISIBLE

        // The percent sign sits in tv_unit and the bare usage number sits in tv_tip.
        findViewById<TextView>(ViewIds.tv_unit)?.text = "%"

        findViewById<TextView>(ViewIds.tv_tip)?.text =
            MemoryHelper.instance().usagePercent(false).toString()

        findViewById<TextView>(ViewIds.desc_tv)?.setText(R.string.home_txt_ramslow)

        findViewById<Button>(ViewIds.btn_handle)?.setText(R.string.home_txt_speedup)

        onClickHandle = onClick
    }

    /**
     * Sets the c3 background, t3 text colors and the health icon with an empty tip. The button
     * text then depends on the stored health level.
     */
    fun showHealthResult(actionType: Int, onClick: (View, Boolean) -> Unit) {
        resetLayout()

        findViewById<FrameLayout>(ViewIds.fl_bg_shield)?.setBackgroundColor(
            ContextCompat.getColor(context, R.color.c3)
        )
        (findViewById<Button>(ViewIds.btn_handle))?.setTextColor(
            ContextCompat.getColor(context, R.color.t3)
        )

        findViewById<TextView>(ViewIds.desc_tv)?.setTextColor(
            ContextCompat.getColor(context, R.color.t3)
        )

        findViewById<TextView>(ViewIds.tv_tip)?.setTextColor(
            ContextCompat.getColor(context, R.color.t3)
        )

        findViewById<TextView>(ViewIds.tv_tip)
            ?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_ic_health, 0, 0, 0)

        findViewById<TextView>(ViewIds.tv_tip)?.text = ""

        findViewById<TextView>(ViewIds.desc_tv)?.setText(R.string.homepage_txt_safety2)

        findViewById<TextView>(ViewIds.desc_tv)?.visibility = View.VISIBLE

        val healthLevel = ScanResultStore.healthLevel()
        when (healthLevel) {
            // Level 0 chooses the button text from actionType 1 to 4.
            0 -> {
                EventTracker.logEvent("Shield_Perfect_Show")

                val actionTextResId = when (actionType) {
                    1 -> {
                        R.string.Home_Ball_ButtonScan
                    }

                    2 -> {
                        R.string.Home_Ball_ButtonClean
                    }

                    3 -> {
                        R.string.home_txt_speedup
                    }

                    4 -> {
                        R.string.home_txt_cooldown
                    }

                    else -> {
                        // Any other actionType leaves the button text unchanged. Because
                        // resetLayout does not touch button text, it keeps whatever the previous
                        // card set.
                        null
                    }
                }

                actionTextResId?.let {
                    findViewById<Button>(ViewIds.btn_handle)?.setText(it)
                }
            }

            else -> {
                EventTracker.logEvent("home_shield_trymore_show")

                // Levels 1 to 4 each get their own success text. Any other nonzero level,
                // including negatives, falls back to the 03 text.
                findViewById<Button>(ViewIds.btn_handle)?.let {
                    it.text = context.resources.getString(
                        when (healthLevel) {
                            1 -> R.string.home_txt_virusscan_success01

                            2 -> R.string.home_txt_virusscan_success02

                            3 -> R.string.home_txt_virusscan_success03

                            4 -> R.string.home_txt_virusscan_success04

                            else -> R.string.home_txt_virusscan_success03
                        }
                    )
                }
            }
        }

        onClickHandle = onClick
    }

    private fun onHandleButtonClick() {
        // The event is logged before the callback runs. This happens even while the no-op callback
        // from scan() is installed.
        EventTracker.logEvent("Home_Ball_Button_Click", "JunkFile_Scaning")

        // The button view is passed in both handlers, even when the shield was tapped.
        onClickHandle(findViewById<Button>(ViewIds.btn_handle), false)
    }

    private fun onBallClick() {
        EventTracker.logEvent("Home_Ball_Click", "JunkFile_Scaning")

        // Passes true here to mark a shield tap. The view argument is still the button, not the
        // ImageView that was tapped.
        onClickHandle(findViewById<Button>(ViewIds.btn_handle), true)
    }
}
