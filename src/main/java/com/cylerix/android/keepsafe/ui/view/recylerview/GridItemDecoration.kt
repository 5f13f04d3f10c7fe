/*
 * Sets horizontal offsets so that items sit space apart with no outer margin. Position 0 gets only
 * a right offset, position thumbnailsCount - 1 only a left offset, and every other position gets
 * both. For example, space 8 gives a 16-pixel gap between any two neighbours.
 */
package com.cylerix.android.keepsafe.ui.view.recylerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridItemDecoration(private val space: Int, private val thumbnailsCount: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        if (itemPosition == 0) {
            outRect.left = 0
            outRect.right = space
        } else if (itemPosition == thumbnailsCount - 1) {
            outRect.left = space
            outRect.right = 0
        } else {
            outRect.left = space
            outRect.right = space
        }
    }
}
