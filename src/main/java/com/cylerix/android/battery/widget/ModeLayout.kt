/*
 * Builds one horizontal row for each ModeItem, showing its icon, title and description, and passes
 * taps to the listener. A tap alone never moves the highlight; only setCurrentTab does. Rows exist
 * only after setItems, so setCurrentTab marks nothing before that call.
 */
package com.cylerix.android.battery.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.battery.model.ModeItem

/**
 * The list of power modes. A tap on a row asks the listener (which confirms and applies the
 * mode); setCurrentTab marks the mode in use.
 */
class ModeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnModeSelectedListener {
        fun onTabSelected(tabItem: ModeItem?)
        fun initTab()
    }

    private val rows = ArrayList<LinearLayout>()
    /**
     * -1 means no row is marked. Any index is stored as given, even one outside the rows.
     */
    var currentTab = -1
        private set

    init {
        orientation = VERTICAL
    }

    fun setItems(items: List<ModeItem>, listener: OnModeSelectedListener?) {
        // Clearing both the child views and rows keeps each position in rows equal to its position
        // in items when setItems runs again.
        removeAllViews()
        rows.clear()
        val pad = (12 * resources.displayMetrics.density).toInt()
        items.forEach { item ->
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(pad, pad, pad, pad)
                setOnClickListener { listener?.onTabSelected(item) }
            }
            row.addView(ImageView(context).apply { setImageResource(item.iconRes) })
            val texts = LinearLayout(context).apply {
                orientation = VERTICAL
                setPadding(pad, 0, 0, 0)
                addView(TextView(context).apply { setText(item.titleRes); setTextColor(Color.BLACK) })
                addView(TextView(context).apply { setText(item.contentRes) })
            }
            row.addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(row)
            rows.add(row)
        }
        // initTab is called after all rows are built, so the listener can call setCurrentTab from
        // it.
        listener?.initTab()
    }

    fun setCurrentTab(index: Int) {
        currentTab = index
        rows.forEachIndexed { i, row ->
            row.isSelected = i == index
            // 0x1A2F80ED is a blue at low alpha. An index outside the rows clears the highlight
            // from every row.
            row.setBackgroundColor(if (i == index) 0x1A2F80ED else Color.TRANSPARENT)
        }
    }
}
