/*
 * Text view that always uses the Rubik font from the app assets, whatever typeface is requested.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class RubikTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Loads the font asset anew on each call.
     */
    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(Typeface.createFromAsset(context.assets, "fonts/TypoPRO-Rubik-Regular.ttf"))
    }

}
