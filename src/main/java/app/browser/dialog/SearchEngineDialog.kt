/*
 * Lets the user pick a search engine, stored as "Google.com" or "Baidu.com" under "search_engine"
 * in KeyValueStore. initData restores the checkmarks from the stored value, defaulting to
 * "Google.com". A tap on an option moves the checkmark at once, then after 200 ms saves the
 * choice, passes it to the listener and closes. Tapping the outer layout closes the dialog without
 * any change.
 */
package app.browser.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import com.cylerix.android.browser.R

class SearchEngineDialog : BaseDialog(), View.OnClickListener {

    // ========== Private fields ==========
    private var listener: SearchEngineListener? = null

    // ========== BaseDialog overrides ==========

    override fun getLayoutId() = R.layout.dialog_search_engine

    override fun bindViews() {
        view?.findViewById<RelativeLayout>(R.id.rl_search_engine_dialog)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.btn_google)?.setOnClickListener(this)
        view?.findViewById<LinearLayout>(R.id.btn_baidu)?.setOnClickListener(this)
    }

    override fun initData() {
        restoreSelection()
    }

    override fun initView(view: View?) {
        // No-op
    }

    // ========== OnClickListener ==========

    override fun onClick(view: View?) {
        if (CommonUtil.isFastClick()) {
            return
        }

        when (view?.id) {
            R.id.rl_search_engine_dialog -> {
                dismiss()
            }
            R.id.btn_google -> {
                selectGoogleOption()
                // The moved checkmark stays on screen for 200 ms before the choice is saved and
                // the dialog closes.
                view?.postDelayed({
                    selectGoogle()
                }, 200)
            }
            R.id.btn_baidu -> {
                selectBaiduOption()
                view?.postDelayed({
                    selectBaidu()
                }, 200)
            }
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun setListener(listener: SearchEngineListener?): SearchEngineDialog {
        this.listener = listener
        return this
    }

    // ========== Listener ==========

    interface SearchEngineListener {
        fun onEngineSelected(engine: String)
    }

    // ========== Helper methods ==========

    fun selectGoogleOption() {
        // cb_0 marks Google and cb_1 marks Baidu, and each selection sets both icons. context!!
        // throws if the dialog is not attached.
        view?.findViewById<ImageView>(R.id.cb_0)?.setImageDrawable(
            ContextCompat.getDrawable(context!!, R.drawable.ic_choose)
        )
        view?.findViewById<ImageView>(R.id.cb_1)?.setImageDrawable(
            ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose)
        )
    }

    fun selectBaiduOption() {
        view?.findViewById<ImageView>(R.id.cb_0)?.setImageDrawable(
            ContextCompat.getDrawable(context!!, R.drawable.ic_un_choose)
        )
        view?.findViewById<ImageView>(R.id.cb_1)?.setImageDrawable(
            ContextCompat.getDrawable(context!!, R.drawable.ic_choose)
        )
    }

    /**
     * A stored value that matches neither engine leaves both icons as the layout defines them.
     */
    fun restoreSelection() {
        val searchEngine = KeyValueStore.getInstance().getString("search_engine", "Google.com")
        when (searchEngine) {
            "Google.com" -> selectGoogleOption()
            "Baidu.com" -> selectBaiduOption()
        }
    }

    private fun selectGoogle() {
        // The choice is saved before the listener is told, so a listener that reads the store sees
        // the new engine.
        KeyValueStore.getInstance().putStringMmkv("search_engine", "Google.com")
        listener?.onEngineSelected("Google.com")
        dismiss()
    }

    private fun selectBaidu() {
        KeyValueStore.getInstance().putStringMmkv("search_engine", "Baidu.com")
        listener?.onEngineSelected("Baidu.com")
        dismiss()
    }
}
