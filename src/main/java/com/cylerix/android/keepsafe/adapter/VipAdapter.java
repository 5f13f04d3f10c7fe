/*
 * Binds a list of Vip models to VipViewHolder rows, building each holder from the parent's context
 * and passing the model to bindData.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.VipViewHolder;
import com.cylerix.android.keepsafe.data.net.model.Vip;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class VipAdapter extends BaseRecyclerAdapter<Vip, VipViewHolder> {
    /**
     * Static, so it is shared by every instance. Nothing in this adapter reads or writes it.
     */
    public static boolean isVip = false;

    @Override
    protected VipViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new VipViewHolder(parent.getContext());
    }

    @Override
    protected void onBindView(VipViewHolder holder, Vip data, int position) {
        holder.bindData(data);
    }

}
