package com.cylerix.android.keepsafe.ui.appmanage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.BaseExpandableAdapter;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

/**
 * Each group's child count is the size of its childList, so childList must be non-null for every
 * group.
 */
public class ApkExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {

    ApkChildItemViewHolder.ChildCheckListener mChildCheckListener;
    ApkChildItemViewHolder.ChildClickListener mChildClickListener;
    ApkGroupItemViewHolder.GroupCheckListener mGroupCheckListener;

    /**
     * Listeners may be left null; they are passed to view holders unchanged. A holder receives the
     * value current when it is bound, so a later change reaches only rows bound afterwards.
     */
    public void setOnChildCheckListener(ApkChildItemViewHolder.ChildCheckListener childCheckListener) {
        this.mChildCheckListener = childCheckListener;
    }

    public void setOnChildClickListener(ApkChildItemViewHolder.ChildClickListener childClickListener) {
        this.mChildClickListener = childClickListener;
    }

    public void setOnGroupCheckListener(ApkGroupItemViewHolder.GroupCheckListener groupCheckListener) {
        this.mGroupCheckListener = groupCheckListener;
    }



    @Override
    protected int getChildCount(int groupPosition) {
        return this.dataGroup.get(groupPosition).childList.size();
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, int groupPosition, int childPosition) {
        // This cast holds because onCreateChildViewHolder always returns an
        // ApkChildItemViewHolder.
        ApkChildItemViewHolder viewHolder = (ApkChildItemViewHolder) holder;
        final TrashGroup group = dataGroup.get(groupPosition);
        final TrashChild child = group.childList.get(childPosition);
        viewHolder.onBindView(groupPosition, childPosition, group, child, mChildCheckListener, mChildClickListener);
    }

    @Override
    protected void onBindGroupViewHolder(final GroupVH holder, final int groupPosition) {
        final TrashGroup group = this.dataGroup.get(groupPosition);
        // Every bind copies the adapter's expanded state into the model, so isExpand follows the
        // view rather than driving it.
        group.isExpand = isExpanded(groupPosition);
        final ApkGroupItemViewHolder viewHolder = (ApkGroupItemViewHolder) holder;
        viewHolder.onBindView(groupPosition, group, this.mGroupCheckListener);
        // The listener is called first, then the group toggles, then the arrow shows the new
        // state. groupPosition is the position captured at the last bind.
        viewHolder.setOnClick(v -> {
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onItemClick(v, groupPosition, group);
            }
            if (isExpanded(groupPosition)) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
            viewHolder.changeArrow(isExpanded(groupPosition));
        });
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int childType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apk_list, parent, false);
        return new ApkChildItemViewHolder(view);
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int groupType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apk_list_group_layout, parent, false);
        return new ApkGroupItemViewHolder(view);
    }
}
