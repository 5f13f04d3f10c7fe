/*
 * A dialog of five choice rows, where the saved choice shows the chosen image and the others show
 * the unchosen one. On open, initData marks the index returned by
 * CleanCacheTimeUtils.getCleanCacheTime. Tapping a row marks it at once. 200 ms later the row's
 * index (0 to 4) is saved under "clean_cache_time", passed to the optional listener, and the
 * dialog is dismissed. Tapping the outer layout closes the dialog without saving.
 */
package com.cylerix.android.browser.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.browser.R
import com.cylerix.android.browser.util.CleanCacheTimeUtils
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.SPHelper

class CleanCacheTimeDialog : BaseDialog(), View.OnClickListener {
    /**
     * Set via setOnCleanCacheTimeDialogCallBack; if it is null, a choice is still saved but nobody
     * is told.
     */
    private var mOnCleanCacheTimeDialogCallBack: OnCheckTimeListener? = null

    /**
     * Every selectOption call runs this first, so exactly one row ends up chosen; context!! throws
     * if the dialog is detached.
     */
    private fun allNor() {
        view?.findViewById<ImageView>(R.id.cb_0)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose))
        view?.findViewById<ImageView>(R.id.cb_1)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose))
        view?.findViewById<ImageView>(R.id.cb_2)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose))
        view?.findViewById<ImageView>(R.id.cb_3)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose))
        view?.findViewById<ImageView>(R.id.cb_4)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose))
    }

    private fun selectOption0() {
        allNor()
        view?.findViewById<ImageView>(R.id.cb_0)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_choose))
    }

    private fun selectOption1() {
        allNor()
        view?.findViewById<ImageView>(R.id.cb_1)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_choose))
    }

    private fun selectOption2() {
        allNor()
        view?.findViewById<ImageView>(R.id.cb_2)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_choose))
    }

    private fun selectOption3() {
        allNor()
        view?.findViewById<ImageView>(R.id.cb_3)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_choose))
    }

    private fun selectOption4() {
        allNor()
        view?.findViewById<ImageView>(R.id.cb_4)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_choose))
    }

    override fun getLayoutId() = R.layout.dialog_clean_cache_time

    override fun initData() {
        setCheckTime()
    }

    override fun initListener() {
        view?.findViewById<RelativeLayout>(R.id.rl_clean_cache_time_dialog)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_0)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_1)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_2)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_3)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_4)?.setOnClickListener(this)
    }

    override fun initView(view: View?) {
    }

    override fun onClick(v: View?) {
        // Taps that CommonUtil.isFastClick() flags are dropped entirely, so a second fast tap
        // cannot post a second save.
        if (CommonUtil.isFastClick()) return
        when (v?.id) {
            // Dismisses without writing any preference or calling the listener.
            R.id.rl_clean_cache_time_dialog -> dismiss()

            R.id.ll_0 -> {
                selectOption0()
                // Only the image changes right away; the save, callback and dismiss run 200 ms
                // later from the view's queue. The save comes first, so a listener reading
                // clean_cache_time already sees the new index.
                v.postDelayed({
                    SPHelper.getInstance().setInt("clean_cache_time", 0)
                    mOnCleanCacheTimeDialogCallBack?.onCheckTime(0)
                    dismiss()
                }, 200)
            }
            R.id.ll_1 -> {
                selectOption1()
                v.postDelayed({
                    SPHelper.getInstance().setInt("clean_cache_time", 1)
                    mOnCleanCacheTimeDialogCallBack?.onCheckTime(1)
                    dismiss()
                }, 200)
            }
            R.id.ll_2 -> {
                selectOption2()
                v.postDelayed({
                    SPHelper.getInstance().setInt("clean_cache_time", 2)
                    mOnCleanCacheTimeDialogCallBack?.onCheckTime(2)
                    dismiss()
                }, 200)
            }
            R.id.ll_3 -> {
                selectOption3()
                v.postDelayed({
                    SPHelper.getInstance().setInt("clean_cache_time", 3)
                    mOnCleanCacheTimeDialogCallBack?.onCheckTime(3)
                    dismiss()
                }, 200)
            }
            R.id.ll_4 -> {
                selectOption4()
                v.postDelayed({
                    SPHelper.getInstance().setInt("clean_cache_time", 4)
                    mOnCleanCacheTimeDialogCallBack?.onCheckTime(4)
                    dismiss()
                }, 200)
            }
        }
    }

    /**
     * Returning false leaves every key event, back included, unhandled by this listener.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * A stored value outside 0 to 4 matches no branch and leaves all images as the layout set
     * them.
     */
    fun setCheckTime() {
        when (CleanCacheTimeUtils.getCleanCacheTime()) {
            0 -> selectOption0()
            1 -> selectOption1()
            2 -> selectOption2()
            3 -> selectOption3()
            4 -> selectOption4()
        }
    }

    /**
     * Returns this so it can be chained while building the dialog.
     */
    fun setOnCleanCacheTimeDialogCallBack(onCleanCacheTimeDialogCallBack: OnCheckTimeListener?): CleanCacheTimeDialog {
        this.mOnCleanCacheTimeDialogCallBack = onCleanCacheTimeDialogCallBack
        return this
    }

    /**
     * The Int passed to onCheckTime is the chosen row index, 0 to 4, the same value saved under
     * clean_cache_time, not a time value.
     */
    interface OnCheckTimeListener {
        fun onCheckTime(timestamp: Int)
    }
}
