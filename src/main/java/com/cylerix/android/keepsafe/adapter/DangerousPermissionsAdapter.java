/*
 * Recycler adapter that binds DangerousPermissionsApp items into DangerousPermissionsViewHolder
 * rows created from the parent's context.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.DangerousPermissionsViewHolder;
import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class DangerousPermissionsAdapter extends BaseRecyclerAdapter<DangerousPermissionsApp, DangerousPermissionsViewHolder> {
    @Override
    protected void onBindView(DangerousPermissionsViewHolder dangerousPermissionsViewHolder, DangerousPermissionsApp dangerousPermissionsApp, int i) {
        // The holder is not null-checked, so a null holder throws NullPointerException.
        dangerousPermissionsViewHolder.bindData(dangerousPermissionsApp);
    }

    @Override
    protected DangerousPermissionsViewHolder onCreateItemView(ViewGroup viewGroup, int i) {
        return new DangerousPermissionsViewHolder(viewGroup.getContext());
    }
}
