/*
 * Shows five choices for automatic cache clearing and keeps one check mark in sync with the stored
 * choice. When the dialog is set up, it reads the saved index from BrowserHelper and checks the
 * matching row. When a row is tapped, that row is checked at once. After 200 ms the index 0–4 is
 * written under "clean_cache_time", passed to the listener, and the dialog is dismissed. Tapping
 * the outer layout dismisses without saving anything.
 */
package app.browser.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.cylerix.android.browser.R

import app.browser.util.BrowserHelper
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore

import com.cylerix.android.keepsafe.ui.base.BaseDialog

/**
 * 缓存清理自动清理 时间设置弹窗
 */
class CacheTimeDialog : BaseDialog(), View.OnClickListener {

    /**
     * May be null; the choice is then still stored and the dialog still dismissed, only the
     * callback is skipped. setListener writes this same field.
     */
    @JvmField
    var listener: OnTimeSelectedListener? = null

    fun onViewClicked(v: View?) {
    }

    /**
     * Returning false leaves every key event, back included, unconsumed by this listener.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_clean_cache_time
    }

    override fun bindViews() {
        // The outer container works as a cancel area: it only dismisses and never writes a value.
        view?.findViewById<RelativeLayout>(R.id.rl_clean_cache_time_dialog)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_0)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_1)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_2)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_3)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.ll_4)?.setOnClickListener(this)
    }

    override fun initView() {
        restoreSavedChoice()
    }

    override fun onClick(v: View?) {
        // If CommonUtil.isFastClick() returns true, the whole tap is ignored, including the
        // dismiss on the outer layout.
        if (CommonUtil.isFastClick())
            return
        val id = v?.id
        if (id == R.id.rl_clean_cache_time_dialog)
            dismiss()
        else if (id == R.id.ll_0) {
            checkItem0()
            // The mark changes immediately, but the save, callback and dismiss are posted 200 ms
            // later on the tapped row, so the new check is visible before the dialog closes. The
            // other rows follow the same pattern with their own index.
            v?.postDelayed({ selectCleanTime0() }, 200)
        } else if (id == R.id.ll_1) {
            checkItem1()
            v?.postDelayed({ selectCleanTime1() }, 200)
        } else if (id == R.id.ll_2) {
            checkItem2()
            v?.postDelayed({ selectCleanTime2() }, 200)
        } else if (id == R.id.ll_3) {
            checkItem3()
            v?.postDelayed({ selectCleanTime3() }, 200)
        } else if (id == R.id.ll_4) {
            selectCheckItem4()
            v?.postDelayed({ selectCleanTime4() }, 200)
        }
    }

    /**
     * reset 所有对号
     */
    fun resetCheckBoxes() {
        // Each icon lookup uses context!!, which throws if the dialog has no context, so these
        // helpers must run only while it is attached.
        view?.findViewById<ImageView>(R.id.cb_0)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_un_choose))
        }
        view?.findViewById<ImageView>(R.id.cb_1)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_un_choose))
        }
        view?.findViewById<ImageView>(R.id.cb_2)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_un_choose))
        }
        view?.findViewById<ImageView>(R.id.cb_3)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_un_choose))
        }
        view?.findViewById<ImageView>(R.id.cb_4)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_un_choose))
        }
    }

    fun checkItem0() {
        // Clearing all five icons first means exactly one row shows ic_choose afterwards, whatever
        // was checked before.
        resetCheckBoxes()
        view?.findViewById<ImageView>(R.id.cb_0)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_choose))
        }
    }

    fun checkItem1() {
        resetCheckBoxes()
        view?.findViewById<ImageView>(R.id.cb_1)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_choose))
        }
    }

    fun checkItem2() {
        resetCheckBoxes()
        view?.findViewById<ImageView>(R.id.cb_2)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_choose))
        }
    }

    fun checkItem3() {
        resetCheckBoxes()
        view?.findViewById<ImageView>(R.id.cb_3)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_choose))
        }
    }

    fun selectCheckItem4() {
        resetCheckBoxes()
        view?.findViewById<ImageView>(R.id.cb_4)?.run {
            setImageDrawable(ContextCompat.getDrawable(this@CacheTimeDialog.context!!, R.drawable.ic_choose))
        }
    }

    /**
     * 恢复上次选择
     */
    fun restoreSavedChoice() {
        // A value outside 0–4 matches no branch, so no row is checked and the icons stay as the
        // layout defines them.
        when (BrowserHelper.getCleanCacheTime()) {
            0 -> checkItem0()
            1 -> checkItem1()
            2 -> checkItem2()
            3 -> checkItem3()
            4 -> selectCheckItem4()
        }
    }

    /**
     * 分别返回  0、1、2、3、4
     */
    private fun selectCleanTime0() {
        // For example, tapping ll_2 leads here with 2: the store gets 2 and the listener gets
        // onTimeSelected(2) before the dismiss.
        KeyValueStore.getInstance().putIntMmkv("clean_cache_time", 0)
        listener?.onTimeSelected(0)
        dismiss()
    }

    private fun selectCleanTime1() {
        KeyValueStore.getInstance().putIntMmkv("clean_cache_time", 1)
        listener?.onTimeSelected(1)
        dismiss()
    }

    private fun selectCleanTime2() {
        KeyValueStore.getInstance().putIntMmkv("clean_cache_time", 2)
        listener?.onTimeSelected(2)
        dismiss()
    }

    private fun selectCleanTime3() {
        KeyValueStore.getInstance().putIntMmkv("clean_cache_time", 3)
        listener?.onTimeSelected(3)
        dismiss()
    }

    private fun selectCleanTime4() {
        KeyValueStore.getInstance().putIntMmkv("clean_cache_time", 4)
        listener?.onTimeSelected(4)
        dismiss()
    }

    /**
     * Returns the dialog itself so the call can be chained after construction.
     */
    fun setListener(listener: OnTimeSelectedListener?): CacheTimeDialog {
        this.listener = listener
        return this
    }

    /**
     * Receives the index of the tapped row (0–4), the same number that was just stored, not a time
     * value.
     */
    interface OnTimeSelectedListener {
        fun onTimeSelected(time: Int)
    }

}
