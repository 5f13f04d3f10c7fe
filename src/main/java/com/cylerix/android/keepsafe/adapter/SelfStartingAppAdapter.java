/*
 * Recycler adapter that lists DangerousPermissionsApp items in SelfStartingAppViewHolder rows
 * created from the parent's context.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.SelfStartingAppViewHolder;
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class SelfStartingAppAdapter extends BaseRecyclerAdapter<DangerousPermissionsApp, SelfStartingAppViewHolder> {
    @Override
    protected void onBindView(SelfStartingAppViewHolder selfStartingAppViewHolder, DangerousPermissionsApp dangerousPermissionsApp, int i) {
        // The holder is not null-checked, so a null holder throws NullPointerException.
        selfStartingAppViewHolder.bindData(dangerousPermissionsApp);
    }

    @Override
    protected SelfStartingAppViewHolder onCreateItemView(ViewGroup viewGroup, int i) {
        return new SelfStartingAppViewHolder(viewGroup.getContext());
    }
}
