/*
 * Hosts a VipView280 as a full-screen recommended VIP page with the title bar hidden, and passes
 * itself to the view as its VipCallback. initData hands the "type" extra (default 0) to the view.
 * Whether the page stays open depends on the recommendation case read from AbTestManager in
 * initListener. Each resume refreshes the VIP state and checks login once the view's payment
 * helper is ready. The page closes on the close icon or the view's onClose.
 */
package com.cylerix.android.keepsafe.ui.vip.vip280rcmd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import app.vip.show.VipCallback
import app.ads.interstitial.AbTestManager

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R

class Vip280RcmdActivity : BaseActivity(), View.OnClickListener, VipCallback {
    override fun onSetupExtra() {}

    override fun initData() {
        val type = intent.getIntExtra("type", 0)
        findViewById<VipView280>(R.id.vipview)?.setup(this, null, type, this)
        findViewById<VipView280>(R.id.vipview)?.showToast = true
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)

        val curRcmdTpulCase = AbTestManager.PlacementFlags.getRcmdCase()
        // Only cases 1, 2 and 3 keep the page open; any other value, such as 0 or 4, finishes the
        // activity at once.
        when (curRcmdTpulCase) {
            1,
            2,
            3 -> {
            }
            else -> {
                // 其他方案直接关闭页面
                finish()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_vip_280_rcmd

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.setVisibility(View.GONE)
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
        // Without the ready check, refreshVip and checkLogin would run before the payment helper
        // can answer.
        if (findViewById<VipView280>(R.id.vipview)?.isPayUtilReady() == true) {
            findViewById<VipView280>(R.id.vipview)?.refreshVip(true)
            findViewById<VipView280>(R.id.vipview)?.checkLogin()
        }
    }

    override fun onStop() {
        super.onStop()
        // showToast is never set back to true on resume, so toasts stay off once the page has been
        // stopped.
        findViewById<VipView280>(R.id.vipview)?.showToast = false
    }

    override fun onClose() {
        finish()
    }

}
