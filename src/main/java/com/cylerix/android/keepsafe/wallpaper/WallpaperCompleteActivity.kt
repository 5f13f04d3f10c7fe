/*
 * Shows a finished-wallpaper screen through BaseActivity's hooks: it supplies the layout, makes
 * the status bar and the initPay background transparent, hides pageHelper, and wires the toolbar
 * back icon, while the data and release hooks stay empty.
 */
package com.cylerix.android.keepsafe.wallpaper

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.cylerix.android.keepsecure.R.id
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_wallpaper_complete.*

class WallpaperCompleteActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_wallpaper_complete

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.transparent)
        initPay.setBackgroundColor(resources.getColor(R.color.transparent))
        pageHelper.setVisibility(View.GONE)
    }

    override fun initData() {
    }

    override fun initListener() {
        // The back icon only delegates to onBackPressed, so it closes the screen the same way the
        // system back key does.
        findViewById<ImageView>(id.toolbar_back).setOnClickListener { onBackPressed() }
    }

    override fun releaseResources() {
    }
}
