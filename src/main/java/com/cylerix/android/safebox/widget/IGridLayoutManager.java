package com.cylerix.android.safebox.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

/**
 * Grid of the media pickers: the adapter's load-more footer takes a whole row.
 */
public class IGridLayoutManager extends GridLayoutManager {

    public IGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        setSpanSizeLookup(new FooterSpanSize(adapter, getSpanCount()));
    }
}
