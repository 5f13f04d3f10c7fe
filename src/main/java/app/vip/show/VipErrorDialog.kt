/*
 * Shows one of three VIP restore dialogs and acts on its main button. The caller sets `status`
 * and, for a restore, `requestParams` before the dialog shows. initView then sets the texts and
 * icons for that status and logs a show event. For status 0, the click posts
 * PermissionResultEvent(0) and sends `requestParams` to verifyOrder. It then dismisses at once,
 * and the request callbacks post PermissionResultEvent(1). Only a response whose code is 0 also
 * sets AppCache2.vipRestored and refreshes the user level.
 */
package app.vip.show

import app.analytics.EventTracker
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ads.interstitial.SchedulerProvider
import app.ads.interstitial.UserLevelManager
import app.config.AppCache2
import com.cylerix.android.keepsafe.data.DataManager
import app.data.PermissionResultEvent
import com.pelrivik.android.base.EventBus
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel
import com.cylerix.android.keepsafe.ui.vip.VipActivity
import com.cylerix.android.keepsecure.R as SecureR
import io.reactivex.functions.Consumer

class VipErrorDialog : BaseDialog() {

    // 0: restore confirmation, 1: no order found, 2: welcome back
    var status: Int? = 0

    /**
     * Passed as is to verifyOrder by createOrder. When it is null no request is made, so the
     * PermissionResultEvent(0) from the click is never followed by a 1.
     */
    var requestParams: Map<String, Any?>? = null

    override fun getLayoutId(): Int {
        return SecureR.layout.dialog_vip_error
    }

    /**
     * Relies on getView() already returning the inflated layout. Every lookup uses !!, so a null
     * view or a missing id throws here.
     */
    override fun initView(view: View?) {
        if (status == 0) {
            getView()?.findViewById<TextView>(R.id.txv_title)!!.text = getString(SecureR.string.vip_title_restore)
            getView()?.findViewById<TextView>(R.id.txv_content)!!.text = getString(SecureR.string.vip_txt_restore_only)
            getView()?.findViewById<TextView>(R.id.btn_go)!!.text = getString(SecureR.string.PhoneBoost_continue)

            // The restore confirmation hides both images and shows only text.
            getView()?.findViewById<ImageView>(R.id.icon_top)!!.visibility = View.GONE
            getView()?.findViewById<ImageView>(R.id.img_error_tip)!!.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.btn_go)!!.text = getString(SecureR.string.PhoneBoost_continue)

            EventTracker.onEvent("Resume_VIP_Comfirm_Show")
        } else if (status == 1) {
            getView()?.findViewById<TextView>(R.id.txv_title)!!.text = getString(SecureR.string.vip_title_no_order)
            getView()?.findViewById<TextView>(R.id.txv_content)!!.text = getString(SecureR.string.vip_txt_no_order)
            getView()?.findViewById<TextView>(R.id.btn_go)!!.text = getString(SecureR.string.vip_btn_goon_buy)

            // The no-order case shows both the top icon and the error tip.
            getView()?.findViewById<ImageView>(R.id.icon_top)!!.visibility = View.VISIBLE
            getView()?.findViewById<ImageView>(R.id.img_error_tip)!!.visibility = View.VISIBLE
            getView()?.findViewById<TextView>(R.id.btn_go)!!.text = getString(SecureR.string.vip_btn_goon_buy)
            EventTracker.onEvent("Resume_VIP_NoOrder_Show")

        } else if (status == 2) {
            getView()?.findViewById<TextView>(R.id.txv_title)!!.text = getString(SecureR.string.vip_btn_welcome_back)
            getView()?.findViewById<TextView>(R.id.txv_content)!!.text = getString(SecureR.string.vip_txt_goon_use)
            getView()?.findViewById<TextView>(R.id.btn_go)!!.text = getString(SecureR.string.CleanRecords_Button)

            // Welcome back keeps the top icon but hides the error tip.
            getView()?.findViewById<ImageView>(R.id.icon_top)!!.visibility = View.VISIBLE
            getView()?.findViewById<ImageView>(R.id.img_error_tip)!!.visibility = View.GONE
            getView()?.findViewById<TextView>(R.id.btn_go)!!.text = getString(SecureR.string.CleanRecords_Button)

        }
    }

    override fun initData() {

    }

    override fun initListener() {
        getView()?.findViewById<TextView>(R.id.btn_go)!!.setOnClickListener {
            if (status == 0) {
                // Posting 0 before createOrder means listeners see 0 first and a 1 later, from
                // either onOrderCreated or onOrderError.
                EventBus.getInstance().post(PermissionResultEvent(0))
                createOrder()
                // The dialog closes without waiting for the request. The callbacks only write to
                // AppCache2, UserLevelManager and the EventBus, and never to this dialog's views.
                this.dismiss()
                EventTracker.onEvent("Resume_VIP_Comfirm_Click")
            } else if (status == 1) {
                startActivity(Intent(context, VipActivity::class.java))
                this.dismiss()

                EventTracker.onEvent("Resume_VIP_NoOrder_buy_Click")
            } else if (status == 2) {
                this.dismiss()
            }
        }
        getView()?.findViewById<ImageView>(R.id.img_close)!!.setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * Returns false for every key, so this listener consumes none of them.
     */
    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    fun createOrder() {
        // A throw while building or subscribing the request is caught and ignored. In that case no
        // PermissionResultEvent(1) is posted.
        try {
            val params = requestParams

            if (params != null) {
                DataManager.getInstance().verifyOrder(params)
                        .compose(SchedulerProvider.applySchedulers()).subscribe(Consumer {
                            onOrderCreated(it)
                        }, Consumer {
                            onOrderError(it)
                        })
            }
        } catch (e: Throwable) {

        }
    }

    private fun onOrderCreated(res: CreateOrderModel?) {
        // A restore counts only when the response is non-null and its code is 0. Any other code
        // still falls through to posting 1.
        if (res != null && res.code == 0) {
            AppCache2.vipRestored = true
            UserLevelManager.refreshUserLevel(false)
        }
        // 1 is posted after success and failure alike, so it signals that the request ended, not
        // how it ended.
        EventBus.getInstance().post(PermissionResultEvent(1))
    }

    private fun onOrderError(e:Throwable) {
        EventBus.getInstance().post(PermissionResultEvent(1))
    }
}
