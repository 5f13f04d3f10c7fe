/*
 * Expandable list of TrashGroup entries, each holding TrashChild rows, built on
 * BaseExpandableAdapter's dataGroup list. Group rows get the group check listener and, except for
 * type 5, a click handler that reports the click and toggles expansion. Child rows get both child
 * listeners. One RelativeLayout is created lazily and handed to every group holder. The static
 * TrashGroupItemViewHolder.isAdShow is reset in the constructor and exposed through getIsAdShow.
 * Listeners are read at bind time, so setting one affects only rows bound afterwards.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cylerix.android.keepsafe.adapter.holder.TrashChildItemViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.TrashGroupItemViewHolder;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

public class TrashCleanExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {
    /**
     * Created on the first group-holder creation and then reused, so every group holder receives
     * the same view instance.
     */
    private RelativeLayout commonNativeBannerAdView;
    TrashChildItemViewHolder.OnChildCheckListener mChildCheckListener;
    TrasjChildDetailsAdapter.OnChildDetailCheckListener mChildDetailCheckListener;
    TrashGroupItemViewHolder.OnGroupCheckListener mGroupCheckListener;

    public Object getIsAdShow() {
        // The flag is static, so all instances of this adapter read the same value.
        return TrashGroupItemViewHolder.isAdShow;
    }

    public TrashCleanExpandAdapter() {
        // Clears the static flag so that each new adapter starts from the unset state, whatever an
        // earlier instance left there.
        TrashGroupItemViewHolder.isAdShow = null;
    }

    @Override
    protected TrashGroup getGroupData(int groupPosition) {
        return (TrashGroup) super.getGroupData(groupPosition);
    }

    @Override
    protected int getChildCount(int groupPosition) {
        // A null child list counts as zero children. The null check uses getChildList, while the
        // size is read from the childList field.
        if (this.dataGroup.get(groupPosition).getChildList() == null) {
            return 0;
        }
        return this.dataGroup.get(groupPosition).childList.size();
    }

    @Override
    protected void onBindChildViewHolder(ChildVH childVH, int groupPosition, int childPosition) {
        TrashChildItemViewHolder trashChildItemViewHolder = (TrashChildItemViewHolder) childVH;
        TrashGroup trashGroup = this.dataGroup.get(groupPosition);
        // childPosition must lie within the group's childList. The whole group is passed along
        // with the child and both child listeners.
        trashChildItemViewHolder.onBindView(groupPosition, childPosition, trashGroup, trashGroup.childList.get(childPosition), this.mChildCheckListener, this.mChildDetailCheckListener);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH groupVH, final int groupPosition) {
        final TrashGroup trashGroup = this.dataGroup.get(groupPosition);
        // The model's isExpand is refreshed from the adapter's expansion state on every bind,
        // before the holder draws the group.
        trashGroup.isExpand = isExpanded(groupPosition);
        final TrashGroupItemViewHolder trashGroupItemViewHolder = (TrashGroupItemViewHolder) groupVH;
        trashGroupItemViewHolder.onBindView(groupPosition, trashGroup, this.mGroupCheckListener);
        // Groups of type 5 get no click handler here, so clicks on them neither reach
        // onGroupItemClickListener nor toggle expansion.
        if (trashGroup.type != 5) {
            trashGroupItemViewHolder.setOnClick(new View.OnClickListener() {
                public void onClick(View view) {
                    GroupItemClickListener groupItemClickListener = TrashCleanExpandAdapter.this.onGroupItemClickListener;
                    if (groupItemClickListener != null) {
                        groupItemClickListener.onItemClick(view, groupPosition, trashGroup);
                    }
                    // The listener is told first and the group toggles afterwards. The arrow then
                    // follows the state read after the toggle.
                    if (TrashCleanExpandAdapter.this.isExpanded(groupPosition)) {
                        TrashCleanExpandAdapter.this.collapseGroup(groupPosition);
                    } else {
                        TrashCleanExpandAdapter.this.expandGroup(groupPosition);
                    }
                    trashGroupItemViewHolder.changeArrow(TrashCleanExpandAdapter.this.isExpanded(groupPosition));
                }
            });
        }
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        return new TrashChildItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trash_select_view, viewGroup, false));
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup viewGroup, int i) {
        if (this.commonNativeBannerAdView == null) {
            this.commonNativeBannerAdView = new RelativeLayout(viewGroup.getContext(), null);
            // Full parent width, height wrapping its content.
            this.commonNativeBannerAdView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        }
        return new TrashGroupItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trash_list_expand_layout, viewGroup, false), this.commonNativeBannerAdView);
    }

    public void setOnGroupCheckListener(TrashGroupItemViewHolder.OnGroupCheckListener onGroupCheckListener) {
        this.mGroupCheckListener = onGroupCheckListener;
    }

    public void setOnChildCheckListener(TrashChildItemViewHolder.OnChildCheckListener onChildCheckListener) {
        this.mChildCheckListener = onChildCheckListener;
    }

    public void setOnChildDetailCheckListener(TrasjChildDetailsAdapter.OnChildDetailCheckListener onChildDetailCheckListener) {
        this.mChildDetailCheckListener = onChildDetailCheckListener;
    }
}
