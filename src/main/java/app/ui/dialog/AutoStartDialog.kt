/*
 * Dialog built from dialog_auto_start with two taps handled. A background tap only closes it. The
 * open button closes it, records the More_Quitpop_Click event, and passes the host activity with a
 * null second argument to AutoStartChecker.check.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import app.ads.interstitial.AutoStartChecker
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_auto_start.*

class AutoStartDialog: BaseDialog() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_auto_start
    }

    override fun bindViews(view: View) {
    }

    override fun bindListeners() {
        bg.setOnClickListener(this::onBackgroundClick)
        btn_open.setOnClickListener(this::onOpenClick)
    }

    override fun onDismissed() {

    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    private fun onBackgroundClick(view: View) {
        dismiss()
    }

    // dismiss() is called first, and the host activity is read afterwards for the checker call.
    private fun onOpenClick(view: View) {
        dismiss()
        EventTracker.track("More_Quitpop_Click")
        AutoStartChecker.check(activity, null)
    }
}
