/*
 * Floating toast with the same window setup as HomeWidgetAccelerate, shown when that widget's
 * slide-out ends, that removes itself 2000 ms after show.
 */
package com.cylerix.android.keepsafe.widget.floatwindow

import android.content.Context
import android.view.View
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView
import app.base.AppContextHolder

class HomeWidgetAccelerateToast(context: Context) : BaseFloatView(context) {

    init {
        windowParams.flags = 8
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        windowParams.systemUiVisibility = uiOptions
    }

    override fun show() {
        super.show()
        // Dismissal is scheduled only after super.show has run.
        AppContextHolder.postDelayed({
            dismiss()
        }, 2000)
    }

    override fun initView() {
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.view_home_widget_accelerate_toast
    }
}
