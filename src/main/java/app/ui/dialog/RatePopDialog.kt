/*
 * Star-rating prompt. Each bind reports the show to RiskManager, logs a show event and wires all
 * click handlers. A submit with a nonzero rating logs the star bucket and opens RateThanksDialog
 * in mode 0 for five stars or mode 1 otherwise. It then closes the prompt and stores 5 under
 * SHOW_TIMES. Cancel and background taps log a close event and dismiss.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ads.interstitial.RiskManager
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_achievement.*

class RatePopDialog : BaseDialog() {

    // Must be set before submit, because a null value makes fm null and fm!! throws.
    var hostActivity: FragmentActivity? = null

    override fun onDismissed() {

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_achievement
    }

    override fun bindViews(view: View) {
        RiskManager.onRatePopShown()
        //设置统计
        onClickEvent("More_Setting_RatePop_Show")

        // Listeners are attached here because bindListeners is a no-op.
        btn_confirm.setOnClickListener(this::onSubmitClick)
        btn_cancel.setOnClickListener(this::onCancelClick)
        bg.setOnClickListener(this::onBackgroundClick)
        // A no-op listener makes bg_dialog clickable, so its taps are handled without running the
        // close handler.
        bg_dialog.setOnClickListener(this::ignoreClick)
    }

    override fun bindListeners() = Unit

    override fun dismiss() {
        super.dismiss()
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    private fun onCancelClick(view: View) {
        onClickEvent("More_Setting_RatePop_Close")
        dismiss()
    }

    private fun onSubmitClick(view: View) {
        val rating = simpleRatingBar.rating
        // 0f means no star chosen. The tap is ignored and the prompt stays open.
        if (rating == 0f) {
            return
        }
        //0 五星，去应用商店 1 低于五星 去反馈
        var flag = 1
        // Example: a rating of 5.0 gives flag 0 and the 5star event, while 4.5 gives flag 1 and
        // the 4low event.
        if (simpleRatingBar.rating >= 5.0) {
            flag = 0
        }
        if (simpleRatingBar.rating >= 5.0) {
            onClickEvent("More_Setting_RatePop_5star")
        } else {
            onClickEvent("More_Setting_RatePop_4low")
        }
        val rateThanksDialog = RateThanksDialog()
        rateThanksDialog.mode = flag
        val fm: FragmentManager? = hostActivity?.supportFragmentManager
        // The thanks dialog is shown before this prompt dismisses itself.
        rateThanksDialog.show(fm!!, RateThanksDialog::class.java.name)
        dismiss()
        KeyValueStore.getInstance().putInt("SHOW_TIMES", 5)
    }

    private fun onBackgroundClick(view: View) {
        onClickEvent("More_Setting_RatePop_Close")
        dismiss()
    }

    private fun ignoreClick(view: View) {

    }
}
