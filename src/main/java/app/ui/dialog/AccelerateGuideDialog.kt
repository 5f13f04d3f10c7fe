/*
 * Shows a guide overlay for one of three steps, chosen by setGuideStep, by switching four
 * placeholder views between VISIBLE and GONE in bindViews. Both the confirm button and the vgWhole
 * layout close it, and onKey returns false, so key events get the dialog's default handling.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class AccelerateGuideDialog : BaseDialog() {
    /**
     * Steps other than 1, 2 or 3 match no branch, so the four views keep the visibility the layout
     * gives them.
     */
    private var guideStep = 1

    /**
     * Takes effect only if called before bindViews runs; nothing applies the step again
     * afterwards.
     */
    fun setGuideStep(guideStep: Int) {
        this.guideStep = guideStep
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_game_accelerate_guide3
    }

    override fun bindViews(view: View?) {
        // Each step shows two views: step 1 shows v_null_2 and v_null_3, step 2 shows v_null_0 and
        // v_null_3, and step 3 shows v_null_0 and v_null_1.
        when (guideStep) {
            1 -> {
                getView()?.findViewById<View>(R.id.v_null_0)?.visibility = View.GONE
                getView()?.findViewById<View>(R.id.v_null_1)?.visibility = View.GONE
                getView()?.findViewById<View>(R.id.v_null_2)?.visibility = View.VISIBLE
                getView()?.findViewById<View>(R.id.v_null_3)?.visibility = View.VISIBLE
            }
            2 -> {
                getView()?.findViewById<View>(R.id.v_null_0)?.visibility = View.VISIBLE
                getView()?.findViewById<View>(R.id.v_null_1)?.visibility = View.GONE
                getView()?.findViewById<View>(R.id.v_null_2)?.visibility = View.GONE
                getView()?.findViewById<View>(R.id.v_null_3)?.visibility = View.VISIBLE
            }
            3 -> {
                getView()?.findViewById<View>(R.id.v_null_0)?.visibility = View.VISIBLE
                getView()?.findViewById<View>(R.id.v_null_1)?.visibility = View.VISIBLE
                getView()?.findViewById<View>(R.id.v_null_2)?.visibility = View.GONE
                getView()?.findViewById<View>(R.id.v_null_3)?.visibility = View.GONE
            }
        }
    }

    override fun bindListeners() {
        // The !! throws if the view is not yet created or the layout lacks btn_confirm.
        getView()?.findViewById<TextView>(R.id.btn_confirm)!!.setOnClickListener { v ->
            onConfirmClick(v)
        }
        getView()?.findViewById<RelativeLayout>(R.id.vgWhole)!!.setOnClickListener {
            onWholeClick(
                it
            )
        }
    }

    override fun onDismissed() {
    }

    private fun onConfirmClick(v: View?) {
        dismiss()
    }

    private fun onWholeClick(v: View?) {
        dismiss()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
