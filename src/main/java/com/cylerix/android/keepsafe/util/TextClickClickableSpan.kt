/*
 * Makes every match of a text in a SpannableString clickable. addTextClick puts a
 * TextClickClickableSpan on each match, and the span logs the clicked view, forwards the click to
 * the listener, and draws the text in the given color without underline.
 */
package com.cylerix.android.keepsafe.util

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.pelrivik.android.base.utils.L
import java.util.regex.Pattern

/**
 * 富文本设置点击事件
 */
fun SpannableString.addTextClick(
    text: String,
    color: Int,
    listener: View.OnClickListener?
) {
    //设置正则表达式
    val pattern = Pattern.compile(text)
    //根据正则表达式匹配需要高亮的字符串
    val matcher = pattern.matcher(this)
    //循环查找，并改变高亮字体颜色

    while (matcher.find()) {
        //获取匹配开始的位置
        val start = matcher.start()
        //获取匹配结束的位置
        val end = matcher.end()

        // The text is compiled as a regular expression, so characters such as '.' or '(' act as
        // regex syntax. Exclusive-exclusive bounds keep text typed at either edge out of the span.
        setSpan(
            TextClickClickableSpan(
                color,
                listener
            ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

/**
 * 文本添加可点击链接
 */
class TextClickClickableSpan(
    private val color: Int,
    private val clickListener: View.OnClickListener?
) : ClickableSpan() {

    override fun onClick(widget: View) {
        L.log(widget.toString())
        clickListener?.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        // super applies the default link style first, and the color and underline set after it
        // override that style.
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }
}
