/*
 * Recycler adapter that shows PermissionsApp items in AppDetailViewHolder rows, built from the
 * parent's context and filled through bindData.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.AppDetailViewHolder;
import com.cylerix.android.keepsafe.data.PermissionsApp;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class AppDetailPermissionsAdapter extends BaseRecyclerAdapter<PermissionsApp, BaseHolder> {
    @Override
    protected void onBindView(BaseHolder baseHolder, PermissionsApp permissionsApp, int i) {
        // Nothing is null-checked here: a null holder throws NullPointerException.
        baseHolder.bindData(permissionsApp);
    }

    @Override
    protected BaseHolder onCreateItemView(ViewGroup viewGroup, int i) {
        return new AppDetailViewHolder(viewGroup.getContext());
    }
}
