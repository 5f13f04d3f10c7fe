/*
 * Sets the horizontal and bottom spacing of grid items by adapter position. Positions in the left
 * list get the whole space on their right only. Positions in the middle list split it evenly
 * between both sides. Every other position gets the whole space on its left only.
 */
package com.cylerix.android.keepsafe.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class ImageCleanGridDecoration : RecyclerView.ItemDecoration {

    private var space = 0
    private var middleIndexList = ArrayList<Int>()
    private var leftIndexList = ArrayList<Int>()

    /**
     * With this constructor both index lists stay empty, so every item takes the final branch:
     * full space on the left and none on the right.
     */
    constructor(space: Int) {
        this.space = space
    }

    constructor(space: Int, leftIndexList: ArrayList<Int>, middleIndexList: ArrayList<Int>) {
        this.space = space
        this.middleIndexList = middleIndexList
        this.leftIndexList = leftIndexList
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        if (leftIndexList.contains(pos)) {
            outRect.left = 0
            outRect.right = (space)
        } else if (middleIndexList.contains(pos)) {
            outRect.left = space / 2
            outRect.right = space / 2
        } else {
            outRect.left = space
            outRect.right = 0
        }
        // The bottom gap is 1.5 times the space, truncated to an int; for example, a space of 10
        // gives a bottom gap of 15.
        outRect.bottom = (space * 1.5).toInt()
    }
}
