/*
 * An item decoration for a grid list that shifts each item right by its column index times the
 * spacing, and gives every item the same bottom gap.
 */
package com.cylerix.android.keepsafe.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.device.DisplayInfo;

public class GameItemGridDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int column;

    /**
     * 5dp, converted to pixels once when the decoration is created.
     */
    private int bottom = DisplayInfo.dp2px(5f);


    public GameItemGridDecoration(int space,int column){
        this.space = space;
        this.column = column;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // shift each item right by its column index times the spacing
        int index = parent.getChildAdapterPosition(view) % column;
        // With space 10 and column 3, adapter position 7 gives index 1 and a left offset of 10. A
        // column of 0 would throw on the modulo.
        outRect.left = space * index;
        outRect.bottom = bottom;

    }
}
