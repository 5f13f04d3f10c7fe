package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.android.base.utils.L;

/**
 * Vertical list layout that survives the data changing under a running layout pass (rows are
 * removed by swipes and by reloads at the same time): the inconsistency is logged, not thrown.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            L.b("layout error >>> " + e);
        }
    }
}
