package app.ads.interstitial

import android.text.SpannableString
import android.text.Spanned
import android.view.View
import com.cylerix.android.keepsafe.util.TextClickClickableSpan
import java.util.regex.Pattern

/**
 * Every regex match gets its own TextClickClickableSpan. With no match the text is unchanged. Exclusive flags
 * keep text inserted at a span edge outside the span.
 */
fun SpannableString.addClickSpans(regex: String, color: Int, listener: View.OnClickListener?) {
    val matcher = Pattern.compile(regex).matcher(this)
    while (matcher.find()) {
        val start = matcher.start()
        val end = matcher.end()
        this.setSpan(TextClickClickableSpan(color,listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
