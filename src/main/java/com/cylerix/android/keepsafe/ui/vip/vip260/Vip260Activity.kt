/*
 * Hosts a VipView260 as a full-screen VIP pop-up with the title bar hidden, and passes itself to
 * the view as its VipCallback. initData hands the "type" extra (default 0) to the view. On each
 * resume the view is refreshed and checks login once its payment side reports ready. The page
 * closes on the close icon or when the view calls onClose.
 */
package com.cylerix.android.keepsafe.ui.vip.vip260

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import app.vip.show.VipCallback

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R

class Vip260Activity : BaseActivity(), View.OnClickListener, VipCallback {
    override fun onSetupExtra() {}

    override fun initData() {
        val type = intent.getIntExtra("type", 0)
        findViewById<VipView260>(R.id.vipview)?.attach(this, null, type, this)
        // This is the only place showToast is set true, and onStop sets it false, so toasts stay
        // off after the first stop even when the page resumes.
        findViewById<VipView260>(R.id.vipview)?.showToast = true
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
    }

    override fun getLayoutId() = R.layout.activity_vip_260

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.setVisibility(View.GONE)
        trackEvent("VIP_Pop_Show")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The ready check keeps refresh and login from running before the view's payment side is
        // set up.
        if (findViewById<VipView260>(R.id.vipview)?.isPayReady() == true) {
            findViewById<VipView260>(R.id.vipview)?.refreshView(true)
            findViewById<VipView260>(R.id.vipview)?.checkLogin()
        }
    }

    override fun onStop() {
        super.onStop()
        findViewById<VipView260>(R.id.vipview)?.showToast = false
    }

    override fun onClose() {
        finish()
    }

}
