/*
 * An ImageView whose height follows its width, because the width measure spec is passed for both
 * dimensions.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class WEqualsHImageView : ImageView {
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    /**
     * With an exact width of 100 px, the height spec also becomes exactly 100 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
