/*
 * Builds one row of a cleaning report: it inflates a fixed layout, shows a divider image, a times
 * line with the number enlarged, and a function icon, title and description with the values
 * coloured. One constructor takes picture-clean data. The other takes a type code, a size and a
 * count, and picks the icon, title and description template from the type. Both constructors
 * follow the same order: inflate, decode the divider, then fill the texts. The decoded divider
 * bitmap is kept in a field so it can be recycled when the view leaves the window.
 */
package com.cylerix.android.keepsafe.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.android.keepsecure.R.id
import com.cylerix.android.keepsecure.R

import app.storage.FileSizeFormatter
import lib.feature.core.data.model.PictureCleanData
import com.pelrivik.android.base.utils.BitmapUtils

import java.util.Locale

@SuppressLint("ViewConstructor")
class UseReportContentViewItem : FrameLayout {
    /**
     * Decoded divider bitmap. It stays null when decoding fails, and it is set back to null after
     * detach.
     */
    private var lineBitmap: Bitmap? = null

    constructor(context: Context, data: PictureCleanData) : super(context) {
        View.inflate(context, R.layout.view_report_content_item, this)
        // Decode errors are swallowed on purpose, so a bad resource never stops the row from being
        // built. The null branch below then lets the ImageView load the same drawable itself.
        try {
            lineBitmap = BitmapUtils.decodeResource(context, R.drawable.application_ic_fenge)
        } catch (e: Exception) {
        }

        if (lineBitmap == null) {
            findViewById<ImageView>(R.id.v_line)?.setImageResource(R.drawable.application_ic_fenge)
        } else {
            findViewById<ImageView>(R.id.v_line)?.setImageBitmap(lineBitmap)
        }
        findViewById<TextView>(R.id.tvCount).text = buildTimesText(data.times)
        findViewById<ImageView>(R.id.ivFunction).setImageResource(R.drawable.application_ic_picture)
        findViewById<TextView>(R.id.tvFunction).text = context.getString(R.string.Home_PictureCleanup)
        // The picture count and total size go into one template, and each value is highlighted
        // separately by buildDescription.
        findViewById<TextView>(R.id.tvDesc).text = buildDescription(data.pictureCount, data.totalSize)
    }

    constructor(context: Context, type: Int, size: Long, count: Int) : super(context) {
        View.inflate(context, R.layout.view_report_content_item, this)
        try {
            lineBitmap = BitmapUtils.decodeResource(context, R.drawable.application_ic_fenge)
        } catch (e: Exception) {
        }

        if (lineBitmap == null) {
            findViewById<ImageView>(R.id.v_line)?.setImageResource(R.drawable.application_ic_fenge)
        } else {
            findViewById<ImageView>(R.id.v_line)?.setImageBitmap(lineBitmap)
        }

        findViewById<TextView>(R.id.tvCount).text = buildTimesText(count)
        // Junk, app and large-file share the CleanReport_content2 template, and boost and software
        // use their own. Any type with no branch, such as 3, leaves the icon, title and
        // description as the layout inflated them, and only the count and divider are set.
        when (type) {
            TYPE_JUNK -> {
                findViewById<ImageView>(R.id.ivFunction).setImageResource(R.drawable.application_ic_clear)
                findViewById<TextView>(R.id.tvFunction).text = context.getString(R.string.Home_JunkFiles)
                findViewById<TextView>(R.id.tvDesc).text = buildSizeContent(R.string.CleanReport_content2, size)
            }
            TYPE_BOOST -> {
                findViewById<ImageView>(R.id.ivFunction).setImageResource(R.drawable.application_ic_accelerate)
                findViewById<TextView>(R.id.tvFunction).text = context.getString(R.string.Home_PhoneBoost)
                findViewById<TextView>(R.id.tvDesc).text = buildSizeContent(R.string.CleanReport_content3, size)
            }
            TYPE_APP -> {
                findViewById<ImageView>(R.id.ivFunction).setImageResource(R.drawable.application_ic_dynasty)
                findViewById<TextView>(R.id.tvFunction).text = context.getString(R.string.AppCleaning)
                findViewById<TextView>(R.id.tvDesc).text = buildSizeContent(R.string.CleanReport_content2, size)
            }
            TYPE_LARGE_FILE -> {
                findViewById<ImageView>(R.id.ivFunction).setImageResource(R.drawable.application_ic_largefile)
                findViewById<TextView>(R.id.tvFunction).text = context.getString(R.string.Home_largefile_title)
                findViewById<TextView>(R.id.tvDesc).text = buildSizeContent(R.string.CleanReport_content2, size)
            }
            TYPE_SOFTWARE -> {
                findViewById<ImageView>(R.id.ivFunction).setImageResource(R.drawable.application_ic_software)
                findViewById<TextView>(R.id.tvFunction).text = context.getString(R.string.Home_Softwaremanagement_title)
                findViewById<TextView>(R.id.tvDesc).text = buildSizeContent(R.string.CleanReport_content4, size)
            }
        }

    }

    /**
     * The bitmap is recycled only if it exists and is not already recycled, so a second detach
     * cannot recycle it twice. The field is cleared afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (this.lineBitmap != null && lineBitmap?.isRecycled == false) {
            lineBitmap?.recycle()
        }
        this.lineBitmap = null
    }


    /**
     * Formats the size to one decimal and appends the unit with no space, so an amount of 3.46
     * becomes "3.5" plus the unit. It inserts that into the template and colours the first match
     * with R.color.c3. Locale.ENGLISH keeps the decimal separator a dot, so the searched text
     * matches what was formatted.
     */
    private fun buildSizeContent(textResId: Int, size: Long): SpannableString {
        val sizeWork = FileSizeFormatter.formatSize(size)
        val _text = String.format(Locale.ENGLISH, "%.1f", sizeWork.amount) + sizeWork.unit

        val junkStr = context.getString(textResId, _text)
        val spanneStr = SpannableString(junkStr)

        // Only the first occurrence is coloured, so if the template's own text contained the same
        // characters earlier, that earlier span would be coloured instead.
        val startIndex = junkStr.indexOf(_text)
        val endIndex = startIndex + _text.length
        spanneStr.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.c3)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanneStr
    }

    /**
     * Colours both the count and the size in the CleanReport_content5 text. The template is
     * formatted twice more with "#" appended to one argument at a time. The text before a marked
     * value is identical to the plain string, so the index found in the marked copy is valid in
     * the real one. Without the marker, if the size came first and the count were 2, a search for
     * "2" could land inside "2.0…".
     */
    private fun buildDescription(countApp: Int, size: Long): SpannableString {
        val code = context
        val spSize = FileSizeFormatter.formatSize(size)
        val ss = String.format(Locale.ENGLISH, "%.1f", spSize.amount)
        val spanSize = ss + spSize.unit

        val strCache = code.getString(R.string.CleanReport_content5, countApp.toString(), spanSize)
        // "#" marks each value so its position can be found even when both values are equal
        val strCache2 = code.getString(R.string.CleanReport_content5, countApp.toString() + "#", spanSize)
        val content = SpannableString(strCache)
        if (!TextUtils.isEmpty(countApp.toString())) {
            val start = strCache2.indexOf(countApp.toString() + "#")
            content.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.c3)), start, start + countApp.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val strCache3 = code.getString(R.string.CleanReport_content5, countApp.toString(), spanSize + "#")
        if (!TextUtils.isEmpty(spanSize)) {
            val start = strCache3.indexOf(spanSize + "#")
            content.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.c3)), start, start + spanSize.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return content
    }

    /**
     * Enlarges the first occurrence of the count's digits to the sp18 dimension in pixels. For
     * example, times 7 enlarges the first "7" in the formatted string.
     */
    private fun buildTimesText(times: Int): SpannableString {
        val str = context.getString(R.string.CleanReport_times, times.toString())
        val content = SpannableString(str)
        val size = str.indexOf(times.toString())
        val end = size + times.toString().length
        val spSize = context.resources.getDimensionPixelSize(R.dimen.sp18)

        content.setSpan(AbsoluteSizeSpan(spSize), size, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return content
    }

    /**
     * Type codes for the second constructor. No code 3 is defined, so 3 matches no branch.
     */
    companion object {
        val TYPE_JUNK = 0
        val TYPE_BOOST = 1
        val TYPE_APP = 2
        val TYPE_LARGE_FILE = 4
        val TYPE_SOFTWARE = 5

    }
}
