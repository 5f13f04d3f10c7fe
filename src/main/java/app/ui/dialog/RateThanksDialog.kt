/*
 * Follow-up dialog chosen by mode. Mode 0 shows the rate6/rate7 texts, and its action passes the
 * activity and package name to CommonUtil.openGooglePlay. Any other mode shows the rate3 to rate5
 * texts, and its action starts FeedbackActivity. Skip and background taps only dismiss, while taps
 * on the card are consumed. Mode is read at bind and click time, so it must be set before showing.
 */
package app.ui.dialog

import android.content.Intent
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.utils.CommonUtil
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_achievement_more.*

class RateThanksDialog : BaseDialog() {

    // 0 selects the store path. Any other value, including the 1 sent by RatePopDialog, selects
    // the feedback path.
    var mode: Int = 0

    override fun onDismissed() {

    }

    override fun bindViews(view: View) {
        if (mode == 0) {
            tv_title.text = getString(R.string.more_txt_rate6)
            tv_content.text = getString(R.string.more_txt_rate7)
            txv_save.text = getString(R.string.more_txt_rate6)
        } else {
            tv_title.text = getString(R.string.more_txt_rate3)
            tv_content.text = getString(R.string.more_txt_rate4)
            txv_save.text = getString(R.string.more_txt_rate5)
        }
        // Action, background and card listeners are set here. Only the skip listener is set in
        // bindListeners.
        txv_save.setOnClickListener(this::onActionClick)
        bg.setOnClickListener(this::onBackgroundClick)
        bg_dialog.setOnClickListener(this::ignoreClick)
    }

    override fun bindListeners() {
        txv_skip.setOnClickListener(this::onSkipClick)
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_achievement_more
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    private fun onSkipClick(view: View) {
        dismiss()
    }

    private fun onActionClick(view: View) {
        if (mode == 0) {
            // context!! throws if the fragment is detached when the action is tapped.
            CommonUtil.openGooglePlay(activity, context!!.packageName)
        } else {
            startActivity(Intent(context, FeedbackActivity::class.java))
        }
        // Dismisses after the store or feedback launch has been requested, on both paths.
        dismiss()
    }

    private fun onBackgroundClick(view: View) {
        dismiss()
    }

    private fun ignoreClick(view: View) {

    }
}
