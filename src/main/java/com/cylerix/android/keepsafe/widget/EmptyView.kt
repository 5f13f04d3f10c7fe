/*
 * Shows an empty-state view that inflates its own layout and then reads two optional XML
 * attributes, a picture and a text resource. When both are given, they are applied through
 * setPicAndTxt, which callers can also use directly to change the content.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelrivik.android.base.utils.CommonUtil
import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.R.styleable
import com.cylerix.android.keepsecure.R

class EmptyView : RelativeLayout {
    private val attrs: AttributeSet?

    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
        this.attrs = attrs
        parseAttributes()
    }

    private var picResId: Int? = null
    private var textResId: Int? = null

    fun parseAttributes() {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)
        val array = context.obtainStyledAttributes(attrs, styleable.EmptyView)
        // Attribute indexes 0 and 1 are the two entries of styleable.EmptyView. Each falls back to
        // a default resource only when its value is not a resource.
        array ?: return
        val count = array.indexCount
        for (index in 0 until count) {
            array.getIndex(index).let { attr ->
                when (attr) {
                    0 -> {
                        picResId = array.getResourceId(attr, R.drawable.blankpage_3)
                    }
                    1 -> {
                        textResId = array.getResourceId(attr, R.string.DataMonitoring_NoneContent)
                    }
                    else -> {
                    }
                }
            }

        }
        // setPicAndTxt runs only when both attributes are present; if either is missing, the
        // inflated layout keeps its default content.
        array.recycle()
        val pic = picResId ?: return
        val text = textResId ?: return
        setPicAndTxt(pic, text)
    }

    /**
     * 设置图片和文字
     */
    fun setPicAndTxt(picRes: Int, textRes: Int) {
        findViewById<TextView>(R.id.tv_content)?.setText(textRes)
        // The picture is placed above the text as a compound drawable on the same TextView.
        findViewById<TextView>(R.id.tv_content)?.setCompoundDrawables(
            null,
            CommonUtil.getDrawableCompat(
                context,
                picRes
            ), null, null
        )
    }
}
