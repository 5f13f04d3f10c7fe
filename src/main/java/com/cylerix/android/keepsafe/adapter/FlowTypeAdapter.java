/*
 * Recycler adapter for FlowType items. It only creates holders from the parent's context and
 * forwards each item to bindData.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.FlowTypeViewHolder;
import com.cylerix.android.keepsafe.data.FlowType;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

/**
 * Every row uses FlowTypeViewHolder bound to a FlowType.
 */
public class FlowTypeAdapter extends BaseRecyclerAdapter<FlowType, BaseHolder> {
    /**
     * Static, so one width is shared by all instances. Nothing in this class reads or writes it.
     */
    public static int item_width;

    @Override
    protected void onBindView(BaseHolder baseHolder, FlowType flowTypeModel, int i) {
        baseHolder.bindData(flowTypeModel);
    }

    @Override
    protected BaseHolder onCreateItemView(ViewGroup viewGroup, int i) {
        return new FlowTypeViewHolder(viewGroup.getContext());
    }
}
