/*
 * Lets the user choose the search engine from two fixed entries. The choice is stored as
 * "Google.com" or "Baidu.com" under the preference key "search_engine", with "Google.com" as the
 * default, and the same string is passed to SearchEngineCallBack. initData marks the stored choice
 * when the dialog opens. A tap marks the new choice at once, then saves it, notifies the host and
 * closes the dialog 200 ms later.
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
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.PreferenceUtils

class SearchEngineDialog : BaseDialog(), View.OnClickListener {

    private var mOnSearchEngineDialogCallBack: SearchEngineCallBack? = null

    override fun getLayoutId(): Int = R.layout.dialog_search_engine

    override fun initListener() {
        view?.findViewById<RelativeLayout>(R.id.rl_search_engine_dialog)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.btn_google)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.btn_baidu)?.setOnClickListener(this)
    }

    override fun initView(rootView: View?) {
    }

    override fun initData() {
        setCheckSearchEngine()
    }

    override fun onClick(v: View?) {
        // Fast taps are ignored, so a quick second tap cannot post another delayed save.
        if (CommonUtil.isFastClick()) {
            return
        }
        when (v?.getId()) {
            R.id.rl_search_engine_dialog -> {
                dismiss()
            }
            R.id.btn_google -> {
                checkGoogle()
                // The 200 ms delay keeps the updated check mark on screen before the dialog
                // closes. Nothing is saved until the posted block runs.
                v?.postDelayed({
                    PreferenceUtils.get().putString("search_engine", "Google.com")
                    mOnSearchEngineDialogCallBack?.onCheckSearchEngine("Google.com")
                    dismiss()
                }, 200)
            }
            R.id.btn_baidu -> {
                checkBaidu()
                v?.postDelayed({
                    PreferenceUtils.get().putString("search_engine", "Baidu.com")
                    mOnSearchEngineDialogCallBack?.onCheckSearchEngine("Baidu.com")
                    dismiss()
                }, 200)
            }
            else -> {
            }
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun setOnSearchEngineDialogCallBack(callBack: SearchEngineCallBack?): SearchEngineDialog {
        mOnSearchEngineDialogCallBack = callBack
        return this
    }

    fun setCheckSearchEngine() {
        // A stored value other than the two known strings leaves both icons as the layout defines
        // them.
        when(PreferenceUtils.get().getString("search_engine", "Google.com")) {
            "Google.com" -> checkGoogle()
            "Baidu.com" -> checkBaidu()
        }
    }

    /**
     * cb_0 belongs to Google and cb_1 to Baidu, and exactly one of them gets the chosen drawable.
     * Both check methods need the dialog to be attached to a context.
     */
    private fun checkGoogle() {
        view?.findViewById<ImageView>(R.id.cb_0)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_choose))
        view?.findViewById<ImageView>(R.id.cb_1)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose))
    }

    private fun checkBaidu() {
        view?.findViewById<ImageView>(R.id.cb_0)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose))
        view?.findViewById<ImageView>(R.id.cb_1)?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_choose))
    }

    interface SearchEngineCallBack {
        /**
         * 搜索引擎选择
         */
        fun onCheckSearchEngine(text: String)
    }
}
