/*
 * Shows a dialog in which the size field decides which two of the four spacer views v_null_0 to
 * v_null_3 stay visible. size must be set before initView runs, and a value other than 1, 2 or 3
 * leaves the layout's own visibilities untouched. Tapping the confirm button or anywhere on the
 * vgWhole root dismisses the dialog. setTopMarginView passes that same root to the base class's
 * margin helper.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R

class GameAccelerateGuide3Dialog: BaseDialog() {

    /**
     * Selects the spacer pattern: 1 shows v_null_2 and v_null_3, 2 shows v_null_0 and v_null_3, 3
     * shows v_null_0 and v_null_1, and each case hides the other two.
     */
    var size = 1

    override fun getLayoutId(): Int {
        return R.layout.dialog_game_accelerate_guide3
    }

    override fun initData() {

    }

    override fun initListener() {
        view?.findViewById<TextView>(R.id.btn_confirm)!!.setOnClickListener { dismiss() }
        view?.findViewById<RelativeLayout>(R.id.vgWhole)!!.setOnClickListener { dismiss() }
    }

    override fun initView(rootView: View?) {
        // Lookups go through view, not rootView, so if view is still null when this runs every ?.
        // call is skipped and nothing changes.
        when(size){
            1 ->{
                view?.findViewById<View>(R.id.v_null_0)?.visibility = View.GONE
                view?.findViewById<View>(R.id.v_null_1)?.visibility = View.GONE
                view?.findViewById<View>(R.id.v_null_2)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.v_null_3)?.visibility = View.VISIBLE
            }
            2 ->{
                view?.findViewById<View>(R.id.v_null_0)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.v_null_1)?.visibility = View.GONE
                view?.findViewById<View>(R.id.v_null_2)?.visibility = View.GONE
                view?.findViewById<View>(R.id.v_null_3)?.visibility = View.VISIBLE
            }
            3 ->{
                view?.findViewById<View>(R.id.v_null_0)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.v_null_1)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.v_null_2)?.visibility = View.GONE
                view?.findViewById<View>(R.id.v_null_3)?.visibility = View.GONE
            }

        }
    }

    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        // Returning false lets every key, back included, take its default handling.
        return false
    }

    override fun setTopMarginView() {
        setTopMarginView(view?.findViewById<View>(R.id.vgWhole))
    }

}
