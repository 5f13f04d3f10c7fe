package com.cylerix.android.keepsafe.widget.floatwindow

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import app.base.AppContextHolder
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView

/**
 * The trash clean widget's float: a spinning broom for 3000 ms, then the toast with the last
 * scanned junk size ("scan_result_size") takes its place.
 */
class HomeWidgetTrashClean @JvmOverloads constructor(context: Context? = AppContextHolder.getInstance().getContext()) : BaseFloatView(context) {

    init {
        windowParams.flags = 8
        windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun getLayoutResourceId(): Int = R.layout.view_home_widget_trash_clean

    override fun show() {
        super.show()
        val anim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivTrashClean), "rotation", 0f, 360f)
        anim.duration = 1000
        anim.repeatCount = ValueAnimator.INFINITE
        anim.start()
        AppContextHolder.postDelayed({
            anim.cancel()
            FloatWindow.instance.dismissHomeWidgetTrashClean(context)
            HomeWidgetTrashCleanToast(context).showCleanResult(KeyValueStore.getInstance().getLong("scan_result_size", 0L))
        }, 3000)
    }
}
