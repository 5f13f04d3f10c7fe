/*
 * Floating toast that reports a cleaning result: showCleanResult shows the window, fills the info
 * text with either a formatted size or a fallback message, and dismisses the window after 2000 ms.
 */
package com.cylerix.android.keepsafe.widget.floatwindow

import android.content.Context
import android.view.View
import android.widget.TextView
import app.storage.FileSizeFormatter
import app.storage.model.Measurement
import com.cylerix.android.keepsafe.R
import com.pelrivik.android.base.BaseFloatView
import app.base.AppContextHolder
import app.ads.interstitial.SizeFormatter

class HomeWidgetTrashCleanToast(context: Context) : BaseFloatView(context) {

    init {
        windowParams.flags = 8
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        windowParams.systemUiVisibility = uiOptions
    }

    fun showCleanResult(cleanedSize: Long) {
        super.show()
        // Only a positive size is formatted, as the formatted value followed by the measurement's
        // unit; zero or a negative size shows the second clean-result message instead.
        if (cleanedSize > 0) {
            val measurement: Measurement = FileSizeFormatter.format(cleanedSize)
            findViewById<TextView>(R.id.tvInfo).setText(context.getString(com.cylerix.android.keepsecure.R.string.Desktop_Cleaned, "${SizeFormatter.format(measurement)}${measurement.unit}"))
        } else {
            findViewById<TextView>(R.id.tvInfo).setText(context.getString(com.cylerix.android.keepsecure.R.string.Home_CleanResult_Content2))
        }
        // Same two-second lifetime as the accelerate toast.
        AppContextHolder.postDelayed({
            dismiss()
        }, 2000)
    }

    override fun initView() {
    }

    override fun getLayoutResourceId(): Int {
        return com.cylerix.android.keepsecure.R.layout.view_home_widget_trash_clean_toast
    }
}
