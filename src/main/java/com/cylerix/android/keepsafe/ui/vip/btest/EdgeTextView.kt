/*
 * A text view with a settable edgeColor, black by default. Its three constructors pass their
 * arguments straight to AppCompatTextView, and its onDraw leaves all drawing to the parent.
 */
package com.cylerix.android.keepsafe.ui.vip.btest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class EdgeTextView : AppCompatTextView {
    var edgeColor = Color.BLACK

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }
}
