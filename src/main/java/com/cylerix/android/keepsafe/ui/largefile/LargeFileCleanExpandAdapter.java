/*
 * Adapts a list of TrashGroup entries, each with a childList of TrashChild, to an expandable list
 * of large files. Holders are inflated from two item layouts, and binding hands each holder its
 * data plus the check listener stored here, so listeners set after binding reach a holder only
 * when it is bound again. A group click reports to the group item listener, toggles expansion and
 * redraws the arrow.
 */
package com.cylerix.android.keepsafe.ui.largefile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.BaseExpandableAdapter;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

public class LargeFileCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {
    LargeFileChildItemViewHolder.LargeFileChildCheckListener mChildCheckListener;
    LargeFileGroupItemViewHolder.LargeFileGroupCheckListener mGroupCheckListener;

    public void setOnChildCheckListener(LargeFileChildItemViewHolder.LargeFileChildCheckListener mChildCheckListener) {
        this.mChildCheckListener = mChildCheckListener;
    }

    public void setOnGroupCheckListener(LargeFileGroupItemViewHolder.LargeFileGroupCheckListener mGroupCheckListener) {
        this.mGroupCheckListener = mGroupCheckListener;
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_large_file_list_child_layout, parent, false);
        return new LargeFileChildItemViewHolder(view);
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_large_file_list_group_layout, parent, false);
        return new LargeFileGroupItemViewHolder(view);
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, int groupPosition, int childPosition) {
        // The cast relies on child holders coming from onCreateChildViewHolder.
        LargeFileChildItemViewHolder vh = (LargeFileChildItemViewHolder) holder;
        TrashGroup group = dataGroup.get(groupPosition);
        TrashChild child = group.childList.get(childPosition);
        vh.onBindView(groupPosition, childPosition, group, child, mChildCheckListener);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH holder, int groupPosition) {
        TrashGroup group = dataGroup.get(groupPosition);
        // The group's isExpand is refreshed from the adapter's expansion state on each bind,
        // before the holder reads the group.
        group.isExpand = isExpanded(groupPosition);
        LargeFileGroupItemViewHolder vh = (LargeFileGroupItemViewHolder) holder;
        vh.onBindView(groupPosition, group, mGroupCheckListener);
        vh.setOnClick(v -> {
            // The item listener sees the state before the toggle, and the lambda keeps
            // groupPosition and group as of this bind.
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onItemClick(v, groupPosition, group);
            }
            if (isExpanded(groupPosition)) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
            // Re-read after the toggle, so the arrow shows the new state.
            vh.changeArrow(isExpanded(groupPosition));
        });
    }

    @Override
    protected int getChildCount(int groupPosition) {
        // childList must be non-null for every group, as its size is read here and its entries in
        // onBindChildViewHolder.
        return dataGroup.get(groupPosition).childList.size();
    }
}
