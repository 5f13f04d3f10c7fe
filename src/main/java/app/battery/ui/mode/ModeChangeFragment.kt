/*
 * Shows the two power-mode rows and opens the matching settings screen when one is tapped.
 * initListener wires the low-battery and timing rows to LowPowerSetActivity and TimingSetActivity.
 * onResume rereads their settings from KeyValueStore on every resume, so the labels reflect
 * changes made in those screens; a stored value of -1 marks a mode as not opened. For an enabled
 * timing mode it builds the description from a template with three placeholders and colours the
 * inserted start time, end time and mode name.
 */
package app.battery.ui.mode

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.ui.base.BaseFragment
import com.cylerix.android.battery.util.CommonUtils
import app.storage.KeyValueStore
import com.cylerix.android.battery.R
import com.cylerix.android.battery.ui.mode.LowPowerSetActivity
import com.cylerix.android.battery.ui.mode.TimingSetActivity

class ModeChangeFragment : BaseFragment() {

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        hideStatusBar()
    }

    override fun initData() {

    }

    override fun initListener() {
       view!!.findViewById<LinearLayout>(R.id.ll_low_level).setOnClickListener {
           startActivity(LowPowerSetActivity::class.java)
       }

        view!!.findViewById<LinearLayout>(R.id.ll_timing).setOnClickListener {
            startActivity(TimingSetActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mode_change
    }

    override fun onResume() {
        super.onResume()
        onClickEvent("BatteryDoctor_Mode_ChangeMode_Used")
        // -1, the default when the key is missing, means no low-battery threshold was stored, so
        // the row is shown as not opened.
        if (KeyValueStore.getInstance().getIntWithDefault("low_battery_value", -1) == -1) {
            view!!.findViewById<TextView>(R.id.switch_low_power).setText(R.string.BatteryProtection_Mode_Detail_NotOpened)
        }else {
            view!!.findViewById<TextView>(R.id.switch_low_power).setText(R.string.BatteryProtection_Mode_Detail_Opened)
        }

        val beginHour = KeyValueStore.getInstance().getIntWithDefault("battery_timing_start_hour", -1)
        // An unset start hour turns the timing mode off, whatever the other timing keys hold.
        if (beginHour == -1) {
            view!!.findViewById<TextView>(R.id.switch_timing).setText(R.string.BatteryProtection_Mode_Detail_NotOpened)
            view!!.findViewById<TextView>(R.id.tv_timing_desc).text = getString(R.string.BatteryProtection_Change)
        }else {
            view!!.findViewById<TextView>(R.id.switch_timing).setText(R.string.BatteryProtection_Mode_Detail_Opened)
            // Missing minutes default to -1 and a missing end hour to 0, and each is passed to
            // CommonUtils.twoDigits as read.
            val beginMinute = KeyValueStore.getInstance().getIntWithDefault("battery_timing_start_minute", -1)
            val endHour = KeyValueStore.getInstance().getIntWithDefault("battery_timing_end_hour", 0)
            val endMinute = KeyValueStore.getInstance().getIntWithDefault("battery_timing_end_minute", -1)
            val beginHourString = CommonUtils.twoDigits(beginHour)
            val beginMinStr = CommonUtils.twoDigits(beginMinute)
            val endHourString = CommonUtils.twoDigits(endHour)
            val endMinStr = CommonUtils.twoDigits(endMinute)
            val timeFormat = getString(R.string.BatteryProtection_Mode_SwitchTo)
            // Offset of the start-time placeholder in the raw template; it also marks where
            // beginTimeStr begins after replacement.
            val timePosition = timeFormat.indexOf("%1\$s")
            val beginTimeStr = "$beginHourString:$beginMinStr"
            val endTimeStr = "$endHourString:$endMinStr"
            val level = KeyValueStore.getInstance().getIntWithDefault("battery_timing_mode", 0)
            // Fill the placeholders one by one so the inserted values can be highlighted;
            // fall back to plain formatting when a placeholder is missing
            if (timePosition != -1) {
                val format = timeFormat.replace("%1\$s", beginTimeStr)
                // Searched after the first replacement, so the offset already accounts for
                // beginTimeStr: in "From %1$s to %2$s use %3$s" with start time 08:30 it is 14.
                val endTimePosition = format.indexOf("%2\$s")
                if(endTimePosition != -1) {
                    val formatWithTimes = format.replace("%2\$s", endTimeStr)
                    // Likewise measured after both replacements: with end time 22:00 the same
                    // example yields 24.
                    val levelPosition = formatWithTimes.indexOf("%3\$s")
                    if (levelPosition != -1) {
                        val finalStr =
                                formatWithTimes.replace("%3\$s", CommonUtils.getModeName(level))
                        val span = SpannableString(finalStr)
                        val ss = beginTimeStr.length
                        val es = endTimeStr.length
                        val ee = CommonUtils.getModeName(level).length
                        // Each span covers its position plus the inserted length, in the example 5
                        // to 10, 14 to 19, and from 24 for the mode name; the app context supplies
                        // the colour when the fragment's context is null.
                        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context?:AppContextHolder.getInstance().getContext(), R.color.t3)),
                                timePosition, timePosition + ss, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context?:AppContextHolder.getInstance().getContext(), R.color.t3)),
                                endTimePosition, endTimePosition + es, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context?:AppContextHolder.getInstance().getContext(), R.color.t3)),
                                levelPosition, levelPosition + ee, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        view!!.findViewById<TextView>(R.id.tv_timing_desc).text = span
                    }else {
                        // This fallback formats the template directly and passes the level as its
                        // number rather than the mode name, with no highlighting.
                        view!!.findViewById<TextView>(R.id.tv_timing_desc).text = getString(R.string.BatteryProtection_Mode_SwitchTo, beginTimeStr, endTimeStr, level.toString())
                    }
                }else {
                    view!!.findViewById<TextView>(R.id.tv_timing_desc).text = getString(R.string.BatteryProtection_Mode_SwitchTo, beginTimeStr, endTimeStr, level.toString())
                }
            }else {
                view!!.findViewById<TextView>(R.id.tv_timing_desc).text = getString(R.string.BatteryProtection_Mode_SwitchTo, beginTimeStr, endTimeStr, level.toString())
            }
        }
    }
}
