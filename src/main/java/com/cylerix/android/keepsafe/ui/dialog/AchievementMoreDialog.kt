/*
 * Shows the follow-up after a rating, and type decides both its text and its action. With type 0
 * the texts come from rate6 and rate7, and the save button opens the app's store page through
 * CommonUtil. Any other type shows the rate3 to rate5 texts and starts FeedbackActivity instead.
 * The save button, skip and the backdrop all dismiss.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.CommonUtil

class AchievementMoreDialog : BaseDialog() {
    /**
     * Read in initView and in the save listener, so set it before show; any value other than 0
     * takes the type-1 path.
     */
    var type = 0    //0 好评  1 差评

    override fun getLayoutId(): Int {
        return R.layout.dialog_achievement_more
    }

    override fun initListener() {
        getView()!!.findViewById<TextView>(R.id.txv_skip).setOnClickListener {
            dismiss()
        }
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
        if (type == 0) {
            getView()!!.findViewById<TextView>(R.id.tv_title).text = getString(R.string.more_txt_rate6)
            getView()!!.findViewById<TextView>(R.id.tv_content).text = getString(R.string.more_txt_rate7)
            getView()!!.findViewById<TextView>(R.id.txv_save).text = getString(R.string.more_txt_rate6)
        } else {
            getView()!!.findViewById<TextView>(R.id.tv_title).text = getString(R.string.more_txt_rate3)
            getView()!!.findViewById<TextView>(R.id.tv_content).text = getString( R.string.more_txt_rate4)
            getView()!!.findViewById<TextView>(R.id.txv_save).text = getString(R.string.more_txt_rate5)
        }

        getView()!!.findViewById<TextView>(R.id.txv_save).setOnClickListener {
            if (type == 0) {
                // The package name comes from context!!, which throws if the fragment is detached
                // when the button is tapped.
                CommonUtil.openGooglePlay(activity, context!!.packageName)
            } else {
                startActivity(Intent(context, FeedbackActivity::class.java))
            }
            dismiss()
        }
        getView()!!.findViewById<RelativeLayout>(R.id.bg).setOnClickListener {
            dismiss()
        }
        // Takes taps on the card so that only taps outside it reach bg and dismiss.
        getView()!!.findViewById<LinearLayout>(R.id.bg_dialog).setOnClickListener {
            // do noting
        }
    }
}
