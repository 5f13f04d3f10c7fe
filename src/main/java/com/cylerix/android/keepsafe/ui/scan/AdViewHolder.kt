package com.cylerix.android.keepsafe.ui.scan

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The history list's ad row: a frame that takes the screen's ad container.
 */
class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(parent.context)) {
    fun bind(container: ViewGroup?) {
        container ?: return
        (container.parent as? ViewGroup)?.removeView(container)
        (itemView as FrameLayout).addView(container)
    }
}
