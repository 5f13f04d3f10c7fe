/*
 * Full-screen VIP offer that hosts vipview. It passes vipview the "type" extra and itself as the
 * VipCallback, and it finishes on the close icon or on the view's onClose. Toasts from vipview are
 * turned on in onResume and off in onStop. onResume also refreshes user state and login status
 * when payment is available. The companion's startVipActivity launches Vip260Activity, not this
 * class, with the type extra, after setting AppCache2.vipEntryFlag and logging Sum_VIP_Show.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.config.AppCache2
import app.vip.show.VipCallback
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.vip.vip260.Vip260Activity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_vip.*

class VipActivity : BaseActivity(), View.OnClickListener,
    VipCallback {

    override fun getLayoutResId(): Int {
        return R.layout.activity_vip
    }

    override fun onPostInit() {}
    override fun initData(savedInstanceState: Bundle?) {
        window.setBackgroundDrawableResource(R.color.bg_vip)
        titleBar?.visibility = View.GONE
        trackEvent("VIP_Pop_Show")
        trackEvent("VIP_Tab_Show")
    }

    override fun initView() {
        // A missing extra reads as 0, the same default that startVipActivity passes.
        val vipType = intent.getIntExtra("type", 0)
        vipview?.attachView(this, null, vipType, this)
        vipview?.showToast = true
    }

    override fun setupListeners() {
        iv_close?.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                finish()
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Turned back on here because onStop turns toasts off while the screen is hidden.
        vipview?.showToast = true
        // The comparison with true also skips the refresh when vipview is null.
        if (vipview?.isPayAvailable() == true) {
            vipview?.updateUserState(true)
            vipview?.checkLoginStatus()
        }
    }

    override fun onStop() {
        super.onStop()
        vipview?.showToast = false
    }

    override fun onClose() {
        finish()
    }


    companion object {
        /**
         * With a null activity nothing happens: no flag is set, no event is logged and nothing is
         * launched.
         */
        fun startVipActivity(activity: Activity?, type: Int = 0) {
            activity?.let {
                AppCache2.vipEntryFlag = 1
                EventTracker.trackEvent("Sum_VIP_Show")
                val intent = Intent()
                intent.setClass(activity, Vip260Activity::class.java)
                intent.putExtra("type", type)
                activity.startActivity(intent)
                // The enter animation slides in from the bottom and the exit animation is
                // bottom_silent.
                activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent)
            }
        }

        /** The name other screens use for startVipActivity. */
        fun start(activity: Activity?, type: Int = 0) = startVipActivity(activity, type)
    }
}
