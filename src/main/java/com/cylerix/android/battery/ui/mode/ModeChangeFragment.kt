/*
 * Shows two battery-mode entries and opens LowPowerSetActivity or TimingSetActivity when one is
 * tapped. Each time the fragment resumes, it reads saved SPHelper keys and sets each entry's label
 * to opened or not opened. When timing is on, it also builds a description from the saved start
 * time, end time and mode. The three inserted values are coloured inside that text. Nothing is
 * cached between resumes, so the labels always match the stored values.
 */
package com.cylerix.android.battery.ui.mode

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.battery.R
import com.cylerix.android.battery.util.CommonUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.SPHelper

class ModeChangeFragment : BaseFragment() {
    override fun initData() {
    }

    /**
     * view!! throws if the fragment's view is not created yet, so this must run after the layout
     * is inflated.
     */
    override fun initListener() {
        view!!.findViewById<LinearLayout>(R.id.ll_low_level).setOnClickListener {
            startActivity(LowPowerSetActivity::class.java)
        }
        view!!.findViewById<LinearLayout>(R.id.ll_timing).setOnClickListener {
            startActivity(TimingSetActivity::class.java)
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        hideStatusBar()
    }

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_mode_change

    /**
     * Runs on every return to the front, so the labels show the current saved values.
     */
    override fun onResume() {
        super.onResume()
        onClickEvent("BatteryDoctor_Mode_ChangeMode_Used")
        // -1 is the "nothing saved" marker; any other value, including 0, counts as opened.
        val lowPower = SPHelper.getInstance().getInt("low_battery_value", -1)
        if (lowPower == -1) {
            view!!.findViewById<TextView>(R.id.switch_low_power).setText(R.string.BatteryProtection_Mode_Detail_NotOpened)
        } else {
            view!!.findViewById<TextView>(R.id.switch_low_power).setText(R.string.BatteryProtection_Mode_Detail_Opened)
        }
        // Only the start hour decides whether timing is on; the other timing keys are read only in
        // the opened branch.
        val timing = SPHelper.getInstance().getInt("battery_timing_start_hour", -1)
        if (timing == -1) {
            view!!.findViewById<TextView>(R.id.switch_timing).setText(R.string.BatteryProtection_Mode_Detail_NotOpened)
            view!!.findViewById<TextView>(R.id.tv_timing_desc).setText(getString(R.string.BatteryProtection_Change))
        } else {
            view!!.findViewById<TextView>(R.id.switch_timing).setText(R.string.BatteryProtection_Mode_Detail_Opened)
            // Minutes default to -1 and the end hour to 0; these defaults only show up if the
            // start hour was saved without them.
            val startMinute = SPHelper.getInstance().getInt("battery_timing_start_minute", -1)
            val endHour = SPHelper.getInstance().getInt("battery_timing_end_hour", 0)
            val endMinute = SPHelper.getInstance().getInt("battery_timing_end_minute", -1)

            val startHourStr = CommonUtils.twoDigits(timing)
            val startMinuteStr = CommonUtils.twoDigits(startMinute)

            val endHourStr = CommonUtils.twoDigits(endHour)
            val endMinuteStr = CommonUtils.twoDigits(endMinute)

            // The template is filled by hand, not by getString with arguments, so the position of
            // each placeholder is known for colouring.
            val string = getString(R.string.BatteryProtection_Mode_SwitchTo)

            val formatIndex1 = "%1\$s"
            val formatIndex2 = "%2\$s"
            val formatIndex3 = "%3\$s"

            // Taken before any replacement, so this is already the final position of the start
            // time.
            val indexOf = string.indexOf(formatIndex1)
            val startTime = String.format("%s:%s", startHourStr, startMinuteStr)
            val endTime = String.format("%s:%s", endHourStr, endMinuteStr)
            val toMode = SPHelper.getInstance().getInt("battery_timing_mode", 0)
            // If any placeholder is missing, the text is formatted normally with no colour, and
            // the mode is passed as its number rather than its name.
            if (indexOf == -1) {
                view!!.findViewById<TextView>(R.id.tv_timing_desc).setText(getString(R.string.BatteryProtection_Mode_SwitchTo, startTime, endTime, toMode.toString()))
            } else {
                var sb = string.replace(formatIndex1, startTime)

                // Searched after %1$s was replaced, so the index is in final-text terms, assuming
                // %1$s comes first; e.g. "From %1$s to %2$s" with "22:00" gives 14.
                val indexOf2 = sb.indexOf(formatIndex2)
                if (indexOf2 == -1) {
                    view!!.findViewById<TextView>(R.id.tv_timing_desc).setText(getString(R.string.BatteryProtection_Mode_SwitchTo, startTime, endTime, toMode.toString()))
                } else {
                    sb = sb.replace(formatIndex2, endTime)

                    // Likewise measured after both earlier replacements, which assumes the
                    // placeholders appear in the order 1, 2, 3.
                    val indexOf3 = sb.indexOf(formatIndex3)
                    if (indexOf3 == -1) {
                        view!!.findViewById<TextView>(R.id.tv_timing_desc).setText(getString(R.string.BatteryProtection_Mode_SwitchTo, startTime, endTime, toMode.toString()))
                    } else {
                        val toModeStr = CommonUtils.getModeName(toMode)
                        sb = sb.replace(formatIndex3, toModeStr)

                        val spannableString = SpannableString(sb)
                        val startTime1Length = startTime.length
                        val endTimeLength = endTime.length
                        val modeLength = CommonUtils.getModeName(toMode).length

                        val startIndex = indexOf
                        val endIndex = indexOf2
                        val modelIndex = indexOf3

                        // Span ends are exclusive: start 5 plus "22:00" (length 5) colours [5,
                        // 10).
                        val startLength = startIndex + startTime1Length
                        val endLength = endIndex + endTimeLength
                        val modeLength1 = modelIndex + modeLength

                        // Highlight the start time, end time and mode inside the description
                        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context ?: BaseApp.getInstance().getContext(), R.color.t3)), startIndex, startLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // If the fragment is detached, context is null and the app context is used
                        // for the colour lookup.
                        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context ?: BaseApp.getInstance().getContext(), R.color.t3)), endIndex, endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context ?: BaseApp.getInstance().getContext(), R.color.t3)), modelIndex, modeLength1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        view!!.findViewById<TextView>(R.id.tv_timing_desc).setText(spannableString)
                    }
                }
            }
        }
    }

}
