package com.pelrivik.android.base.coustom.view.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a group row in an ExpandableAdapter.
 */
public class GroupVH extends RecyclerView.ViewHolder {
    public GroupVH(@NonNull View itemView) {
        super(itemView);
    }
}
