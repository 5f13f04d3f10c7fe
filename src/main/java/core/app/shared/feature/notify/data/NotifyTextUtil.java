/*
 * Static helpers that turn raw device readings into what the reminder screen shows: temperature
 * validity, used RAM as a percentage, and coloured emphasis of part of a text.
 */
package core.app.shared.feature.notify.data;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/** Text helpers of the local reminder screen. */
public class NotifyTextUtil {

    public static boolean isValidTemperature(float temperature) {
        // Zero or below marks a missing sensor reading, matching the convention of
        // NotifyDataUtil.getCpuTemperature.
        return temperature > 0;
    }

    /** Used RAM in percent, 0 when unknown. */
    public static int getMemoryPercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        // Multiplies before dividing to keep integer precision. For example, total 8,000,000,000
        // bytes with 2,000,000,000 free gives 6,000,000,000 × 100 / 8,000,000,000 = 75.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /** Shows text with the first occurrence of part in the given colour. */
    public static void setHighlightText(TextView view, String text, String part, String color) {
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(part);
        if (start > -1) {
            // Color.parseColor throws on a malformed colour string. An empty part matches at index
            // 0 and adds a zero-length span that colours nothing.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When part is not found, the text is still set, just without colour.
        view.setText(spannable);
    }
}
