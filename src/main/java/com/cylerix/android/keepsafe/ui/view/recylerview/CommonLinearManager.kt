/*
 * Vertical LinearLayoutManager whose smooth scroll stops with the target item at the top of the
 * list. smoothScrollToPosition builds a PositionSmoothScroller, which asks the enclosing manager
 * for the scroll direction and always snaps to start.
 */
package com.cylerix.android.keepsafe.ui.view.recylerview

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CommonLinearManager(
    context: Context
) : LinearLayoutManager(context, VERTICAL, false) {
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView, state: RecyclerView.State?,
        position: Int
    ) {
        // A new scroller is built on every call, and the passed state is not used.
        val smoothScroller: LinearSmoothScroller = PositionSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    inner class PositionSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        public override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Uses the manager's own direction logic, which compares the target with the first
            // child's position and the reverse-layout flag, and returns null when the list has no
            // children.
            return this@CommonLinearManager.computeScrollVectorForPosition(targetPosition)
        }

        // Aligns the target item with the top of the list.
        public override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
}
