/*
 * Shows a star-rating prompt, records that it was shown, and passes the rating on to a follow-up
 * AchievementMoreDialog. On confirm, a rating of 5 picks the follow-up type 0 and any lower
 * non-zero rating picks type 1. The follow-up is shown through the fragment field's manager, this
 * dialog closes, and SHOW_TIMES is stored as 5. Cancel and the backdrop log a close event and
 * dismiss.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import app.ads.interstitial.RiskManager
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.SPHelper
import com.iarcuschin.simpleratingbar.SimpleRatingBar

class AchievementDialog : BaseDialog() {
    var last: Float = 0F
    /**
     * Must be set before confirm is tapped: its supportFragmentManager hosts the follow-up dialog,
     * and the !! throws if it is null.
     */
    var fragment: FragmentActivity? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_achievement
    }

    override fun initListener() {

    }

    override fun dismiss() {
        super.dismiss()

    }

    override fun initData() {

    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun initView(view: View) {
        RiskManager.onRatePopShown()
        onClickEvent("More_Setting_RatePop_Show")
        getView()!!.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val rating = getView()!!.findViewById<SimpleRatingBar>(R.id.simpleRatingBar).rating
            // A rating of zero means no star was picked, so confirm does nothing and the dialog
            // stays open.
            if (rating == 0F) {
                return@setOnClickListener
            }
            // Example: a rating of 4.5 gives type 1 and the 4low event, while 5 gives type 0 and
            // the 5star event.
            val type = if (rating < 5f) 1 else 0
            if (rating >= 5f) {
                onClickEvent("More_Setting_RatePop_5star")
            } else {
                onClickEvent("More_Setting_RatePop_4low")
            }
            val dialog = AchievementMoreDialog()
            dialog.type = type
            dialog.show(fragment?.supportFragmentManager!!, AchievementMoreDialog::class.java.name)
            dismiss()
            SPHelper.getInstance().putInt("SHOW_TIMES", 5)
        }
        getView()!!.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            onClickEvent("More_Setting_RatePop_Close")
            dismiss()
        }
        getView()!!.findViewById<RelativeLayout>(R.id.bg).setOnClickListener {
            onClickEvent("More_Setting_RatePop_Close")
            dismiss()
        }
        // Takes taps on the card itself so they do not reach the bg backdrop, whose listener
        // dismisses.
        getView()!!.findViewById<LinearLayout>(R.id.bg_dialog).setOnClickListener {
            // do noting
        }
    }
}
