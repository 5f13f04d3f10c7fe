/*
 * Recycler adapter of plain title strings, each shown in a GameTitleViewHolder through bindData.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepclean.adapter.holder.GameTitleViewHolder;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class GameTitleAdapter extends BaseRecyclerAdapter<String, BaseHolder> {
    /**
     * Static and shared by all instances. It is not used within this class.
     */
    public static int item_width;

    @Override
    protected void onBindView(BaseHolder baseHolder, String title, int position) {
        baseHolder.bindData(title);
    }

    @Override
    protected BaseHolder onCreateItemView(ViewGroup viewGroup, int i) {
        return new GameTitleViewHolder(viewGroup.getContext());
    }
}
