/*
 * Shows a single VIP dialog whose texts, icons and button action depend on type: 0 asks to restore
 * a purchase, 1 reports that no order was found and leads to VipActivity, and 2 welcomes the user
 * back. The caller sets type, and map for a restore, before the view is built, because initView
 * and initListener read them. Confirming a restore posts VipOrderEvent(0). It then sends map
 * through DataManager.createOrder and posts VipOrderEvent(1) when the request ends, whether it
 * succeeded or failed.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.VipOrderEvent
import com.cylerix.android.keepsafe.config.GlobalConfig
import com.cylerix.android.keepsafe.util.AppExitUtils
import com.cylerix.android.keepsafe.util.RxUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.RxBus

class VipResetDialog : BaseDialog() {

    // 0: restore confirmation, 1: no order found, 2: welcome back
    var type: Int? = 0
    /**
     * Order parameters passed to createOrder. When map is null, confirming a restore only posts
     * VipOrderEvent(0) and dismisses, so no VipOrderEvent(1) follows.
     */
    var map:Map<String,Any>? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_vip_error
    }

    override fun initData() {

    }

    override fun initView(view: View?) {

        // A null type, or one outside 0..2, matches no branch and leaves the layout's own texts
        // and icon visibility.
        when (type) {
            0 -> {
                (this.view?.findViewById<View>(R.id.txv_title) as TextView).text = getString(R.string.vip_title_restore)
                (this.view?.findViewById<View>(R.id.txv_content) as TextView).text = getString(R.string.vip_txt_restore_only)
                (this.view?.findViewById<View>(R.id.btn_go) as TextView).text = getString(R.string.PhoneBoost_continue)
                (this.view?.findViewById<View>(R.id.icon_top) as ImageView).visibility = View.GONE
                (this.view?.findViewById<View>(R.id.img_error_tip) as ImageView).visibility = View.GONE
                (this.view?.findViewById<View>(R.id.btn_go) as TextView).text = getString(R.string.PhoneBoost_continue)
                EventTracker.onEvent("Resume_VIP_Comfirm_Show")
            }
            1 -> {
                (this.view?.findViewById<View>(R.id.txv_title) as TextView).text = getString(R.string.vip_title_no_order)
                (this.view?.findViewById<View>(R.id.txv_content) as TextView).text = getString(R.string.vip_txt_no_order)
                (this.view?.findViewById<View>(R.id.btn_go) as TextView).text = getString(R.string.vip_btn_goon_buy)
                (this.view?.findViewById<View>(R.id.icon_top) as ImageView).visibility = View.VISIBLE
                (this.view?.findViewById<View>(R.id.img_error_tip) as ImageView).visibility = View.VISIBLE
                (this.view?.findViewById<View>(R.id.btn_go) as TextView).text = getString(R.string.vip_btn_goon_buy)
                EventTracker.onEvent("Resume_VIP_NoOrder_Show")
            }
            2 -> {
                (this.view?.findViewById<View>(R.id.txv_title) as TextView).text = getString(R.string.vip_btn_welcome_back)
                (this.view?.findViewById<View>(R.id.txv_content) as TextView).text = getString(R.string.vip_txt_goon_use)
                (this.view?.findViewById<View>(R.id.btn_go) as TextView).text = getString(R.string.CleanRecords_Button)
                (this.view?.findViewById<View>(R.id.icon_top) as ImageView).visibility = View.VISIBLE
                (this.view?.findViewById<View>(R.id.img_error_tip) as ImageView).visibility = View.GONE
                (this.view?.findViewById<View>(R.id.btn_go) as TextView).text = getString(R.string.CleanRecords_Button)
            }
        }

    }

    override fun initListener() {
        (view?.findViewById<View>(R.id.btn_go) as TextView).setOnClickListener {
            // The click repeats the type switch, so a null or unknown type makes the button do
            // nothing.
            when (type) {
                0 -> {
                    // Event 0 is posted before the request starts and event 1 after it ends,
                    // bracketing the restore for RxBus subscribers.
                    RxBus.getDefault().post(VipOrderEvent(0))
                    verifyOrder()
                    // Dismissal does not wait for the request. Its outcome reaches the app only
                    // through RxBus, the global flags and a toast.
                    dismiss()
                    EventTracker.onEvent("Resume_VIP_Comfirm_Click")
                }
                1 -> {
                    startActivity(Intent(context, VipActivity::class.java))
                    dismiss()
                    EventTracker.onEvent("Resume_VIP_NoOrder_buy_Click")
                }
                2 -> {
                    dismiss()
                }
            }
        }
        (view?.findViewById<View>(R.id.img_close) as ImageView).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returning false for every key leaves all key handling, back included, to the default
     * behavior.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false

    }

    fun verifyOrder() {
        if (map != null) {

            // The null check above is why map!! holds. map is a mutable property, so it cannot be
            // smart-cast.
            DataManager.getInstance().createOrder(map!!)
                .compose(RxUtils.observableTransformer())
                .subscribe({ resp ->
                    if (resp != null && resp.code == 0) {
                        GlobalConfig.needRefresh = true
                        AppExitUtils.setExitEnabled(false)
                    } else {
                        println("================ $resp")
                    }
                    // Posted for both success and a failing code, so every response that arrives
                    // ends with event 1.
                    RxBus.getDefault().post(VipOrderEvent(1))
                },
                    { t ->
                        t.printStackTrace()
                        // A thrown error shows the network error toast and still posts event 1.
                        ToastUtils.showToast(R.string.network_error_desc)
                        RxBus.getDefault().post(VipOrderEvent(1))
                    })

        }

    }

}
