/*
 * Inflates the shared ad container layout into itself when constructed and keeps a handle to its
 * layout_ad child.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.cylerix.android.keepsecure.R

class CommonAdContainerView : RelativeLayout {

    var layoutAd: RelativeLayout? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflateView()
    }

    fun inflateView() {
        // Any error while inflating is printed and ignored, so layoutAd stays null in that case.
        try {
            LayoutInflater.from(context).inflate(R.layout.view_common_ad_container, this)
            layoutAd = findViewById(R.id.layout_ad)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
