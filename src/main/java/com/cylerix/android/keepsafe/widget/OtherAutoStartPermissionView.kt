/*
 * Floating view that shows the auto-start guide layout, by default on the context from
 * AppContextHolder. Its button opens the permission view through FloatWindow, and the back key
 * calls onBackPressed.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView
import app.base.AppContextHolder
import app.ads.interstitial.isSpecialRom
import kotlinx.android.synthetic.main.activity_other_auto_start_guide.view.*

class OtherAutoStartPermissionView(context: Context? = AppContextHolder.getInstance().getContext()) : BaseFloatView(context) {

    override fun handleBackPress() {
        onBackPressed()
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_other_auto_start_guide

    override fun initView() {
        super.initView()
        // When isSpecialRom() is true, a guide float of type 2 is shown before the permission
        // view.
        btn_got.setOnClickListener {
            if (isSpecialRom()) {
                FloatWindow.instance.showGuideFloat(AppContextHolder.getInstance().getContext(), 2)
            }
            FloatWindow.instance.showPermissionView(context, true)
        }
    }

}
