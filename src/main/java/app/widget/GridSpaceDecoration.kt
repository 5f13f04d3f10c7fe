package app.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps for the 3-column picture grids of image clean: each picture gets `space` below it and
 * the horizontal gaps are shared so all columns keep the same width; rows spanning the whole
 * width (date headers) get none. The column of a row is read from the grid itself; the two
 * position lists the pages keep (two of the three columns, as each page counts them) are only
 * held here.
 */
class GridSpaceDecoration(
    private val space: Int,
    val firstIndexes: List<Int>,
    val secondIndexes: List<Int>
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: return
        if (params.spanSize >= spanCount) {
            return
        }
        val column = params.spanIndex
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        outRect.bottom = space
    }
}
