package app.vip.show

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R

/**
 * Offer shown on the home screen when the stored user level carries a subscription: "Subscribe"
 * opens the VIP purchase page, the other button closes it.
 */
class PromoDialog : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_promo

    override fun initView(view: View) {
        EventTracker.logEvent("Home_Promo_Show")
        view.findViewById<View>(R.id.btn_promo_go).setOnClickListener {
            EventTracker.logEvent("Home_Promo_Click")
            dismissAllowingStateLoss()
            val ctx = it.context
            ctx.startActivity(Intent().setClassName(ctx, VIP_PAGE).putExtra("type", 0))
        }
        view.findViewById<View>(R.id.tv_promo_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false

    companion object {
        private const val VIP_PAGE = "com.cylerix.android.keepsafe.ui.vip.vip260.Vip260Activity"
    }
}
