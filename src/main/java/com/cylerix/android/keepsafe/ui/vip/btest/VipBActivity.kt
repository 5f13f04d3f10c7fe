/*
 * Hosts a VipViewC panel. It gives the panel this activity as callback and the intent's "type"
 * extra (0 when absent), and keeps the panel's toasts on until the screen stops. The close image,
 * or the panel calling onClose, finishes the activity. On every resume, if the panel reports a pay
 * util, its VIP state is refreshed and its order queried.
 */
package com.cylerix.android.keepsafe.ui.vip.btest

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseActivity

import app.vip.show.VipCallback

class VipBActivity : BaseActivity(), View.OnClickListener, VipCallback {


    override fun initView() {
        val index = intent.getIntExtra("type", 0)
        findViewById<VipViewC?>(R.id.vipview)?.init(this,  null, index, this)
        findViewById<VipViewC?>(R.id.vipview)?.showToast = true
    }


    override fun onClose() {
        finish()
    }


    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.activity_vip_b
    }

    override fun initListener() {
        findViewById<ImageView?>(R.id.iv_close)?.setOnClickListener(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleBar?.visibility = View.GONE
        trackEvent("VIP_Pop_Show")
    }


    override fun onPostInit() {
    }



    override fun onClick(v: View?) {
        if (v?.id == com.cylerix.android.keepsecure.R.id.iv_close) {
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
        if (findViewById<VipViewC?>(R.id.vipview)?.hasPayUtil() == true) {
            findViewById<VipViewC?>(R.id.vipview)?.refreshVipState(true)
            findViewById<VipViewC?>(R.id.vipview)?.queryOrder()
        }
    }

    override fun onStop() {
        super.onStop()
        // Toasts stay off after a stop, because onResume does not switch them back on and only
        // initView sets them.
        findViewById<VipViewC?>(R.id.vipview)?.showToast = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
