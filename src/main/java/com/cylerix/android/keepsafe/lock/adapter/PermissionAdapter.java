/*
 * Connects PermissionModel items to PermissionViewHolder rows through the BaseRecyclerAdapter
 * hooks. Every view type produces the same holder, built from the parent's Context only. Binding
 * passes the whole model to holder.bind.
 */
package com.cylerix.android.keepsafe.lock.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class PermissionAdapter extends BaseRecyclerAdapter<PermissionModel, PermissionViewHolder> {
    @Override
    protected PermissionViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new PermissionViewHolder(parent.getContext());
    }

    @Override
    protected void onBindView(PermissionViewHolder holder, PermissionModel entity, int position) {
        holder.bind(entity);
    }
}
