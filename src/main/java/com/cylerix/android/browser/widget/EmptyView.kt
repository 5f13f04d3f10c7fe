/*
 * Builds an empty-state view by inflating a fixed layout into this RelativeLayout and optionally
 * filling its one TextView with a message and a top drawable. The resource ids come from two
 * places. The pic and txt XML attributes are read once during construction. A caller can also pass
 * them later through setPicAndTxt, which the construction path uses too.
 */
package com.cylerix.android.browser.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.cylerix.android.browser.R
import com.pelrivik.android.base.utils.CommonUtil

class EmptyView @JvmOverloads constructor(context: Context?, val attrs: AttributeSet? = null) :
        RelativeLayout(context, attrs) {
    var picResId: Int? = null
    var txtResId: Int? = null

    init {
        initView()
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_empty, this)
        // Only attributes written in the XML appear among the indexes. The fallback ids are used
        // only when an attribute is present but does not resolve; an absent attribute leaves its
        // field null.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView) ?: return
        typedArray.indexCount.takeIf { it > 0 }?.let { count ->
            (0 until count).forEach {
                typedArray.getIndex(it).also { index ->
                    when (index) {
                        R.styleable.EmptyView_pic -> {
                            picResId = typedArray.getResourceId(index, R.drawable.ic_empty_report_list)
                        }
                        R.styleable.EmptyView_txt -> {
                            txtResId = typedArray.getResourceId(index, R.string.DataMonitoring_NoneContent)
                        }
                    }
                }
            }
        }
        typedArray.recycle()
        // Nothing is applied at construction unless both attributes are set. With only one of
        // them, the inflated layout's own text and drawable remain.
        if (picResId != null && txtResId != null) {
            setPicAndTxt(picResId!!, txtResId)
        }
    }

    fun setPicAndTxt(@DrawableRes picRes: Int?, @StringRes txtRes: Int?) {
        txtRes?.run {
            findViewById<TextView>(R.id.tv_content)?.setText(this)
        }
        picRes?.run {
            findViewById<TextView>(R.id.tv_content)?.setCompoundDrawables(null, CommonUtil.getDrawableCompat(context, this), null, null)
        }
    }
}
