/*
 * Shows a full-screen popup with every language from Language.LANGUAGE.LANGUAGES_MAP except the
 * current one from LocalManageUtil, which appears in a separate label instead. The list comes from
 * the map once, at construction. Tapping a row marks it and passes the row view and its language
 * id to listener, so callers must assign listener before the first tap. A touch released outside
 * the pop_layout bounds dismisses the popup. resetSelection clears the mark without calling
 * listener.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.pelrivik.language.Language
import com.android.pelrivik.language.LanguageModel
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PopupLanguage(mContext: Context) : PopupWindow() {
    /**
     * Filled once in init and handed to the adapter, so rows follow the map's iteration order.
     */
    private val languages = ArrayList<LanguageModel>()
    private val rootView: View
    private val currentLanguageView: TextView
    private val languageAdapter: LanguageListAdapter
    /**
     * A value of -1 marks no row, because it never equals an adapter position.
     */
    private var selectedPosition = -1
    /**
     * Invoked from the row click handler, so a tap before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: (View, Int) -> Unit

    init {

        val model = LocalManageUtil.getLanguageModel()
        Language.LANGUAGE.LANGUAGES_MAP.entries.forEach {
            // Skips only the entry whose key equals the current language id.
            if (model.languageId != it.key) {
                languages.add(it.value)
            }
        }
        rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_language_list, null)
        currentLanguageView = rootView.findViewById(R.id.tvCurrentLanguage)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)


        val manager = LinearLayoutManager(mContext)
        currentLanguageView.text = model.settingDisplayName
        recyclerView.layoutManager = manager
        languageAdapter = LanguageListAdapter(languages)
        recyclerView.adapter = languageAdapter

        setOutsideTouchable(true)
        setBackgroundDrawable(ColorDrawable(0x00000000))
        rootView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The root fills the whole window, so taps around the visible card land here and
                // are compared with pop_layout's edges. For example, with a top of 400, a release
                // at y=200 dismisses the popup.
                val height = rootView.findViewById<View>(R.id.pop_layout).top
                val bottom = rootView.findViewById<View>(R.id.pop_layout).bottom
                val right = rootView.findViewById<View>(R.id.pop_layout).right
                val left = rootView.findViewById<View>(R.id.pop_layout).left
                val y = event.y.toInt()
                val x = event.x.toInt()
                // Only the release is checked, so drags and presses alone never dismiss the popup.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (y < height || y > bottom || x < left || x > right) {
                        dismiss()
                    }
                }
                // Returning true consumes every touch on the root, including those inside the card
                // area.
                return true
            }

        })
        contentView = rootView
        height = WindowManager.LayoutParams.MATCH_PARENT
        width = WindowManager.LayoutParams.MATCH_PARENT
        setOnDismissListener(object : OnDismissListener {
            override fun onDismiss() {
                dismiss()
            }
        })
        animationStyle = R.style.PopupAnimation_up
        setBackgroundDrawable(ColorDrawable(0x00000000))
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * Redraws every row so the previously marked row hides its indicator.
     */
    fun resetSelection() {
        selectedPosition = -1
        languageAdapter.notifyDataSetChanged()
    }

    // 适配器
    private inner class LanguageListAdapter(data: List<LanguageModel>) :
        BaseQuickAdapter<LanguageModel, BaseViewHolder>(R.layout.item_language_list, data) {

        override fun convert(helper: BaseViewHolder?, item: LanguageModel?) {

            // The position is read at bind time, and the click handler below uses this captured
            // value.
            val position = helper!!.adapterPosition
            helper.setText(R.id.tv_language, item?.settingDisplayName)
            val ivSelected = helper.getView<ImageView>(R.id.selecte_state)
            // Rows are recycled, so the mark must be set to GONE explicitly for every row that is
            // not selected.
            ivSelected.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
            helper.itemView.setOnClickListener {
                // Refreshes the whole list so that the previous row loses its mark and the new one
                // shows it.
                selectedPosition = position
                languageAdapter.notifyDataSetChanged()
                listener.invoke(
                    helper.itemView,
                    item!!.languageId
                )

            }

        }
    }
}
