/*
 * Sizes grid cells so that the adapter's load-more footer spans a full row of spanCount columns,
 * while every other position takes a single column.
 */
package com.cylerix.android.safebox.widget;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class FooterSpanSize extends GridLayoutManager.SpanSizeLookup {
    private BaseRecyclerAdapter adapter;
    private int spanCount;

    public FooterSpanSize(BaseRecyclerAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int positon) {
        return adapter.isLoadMoreFooter(positon) ? spanCount : 1;
    }
}
