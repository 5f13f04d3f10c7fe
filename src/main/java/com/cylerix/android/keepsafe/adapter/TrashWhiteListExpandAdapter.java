/*
 * Shows TrashGroup entries and their childList items as a two-level expandable list built on
 * BaseExpandableAdapter. Group rows and child rows each inflate their own layout, and both receive
 * the shared isMultiSelect flag and the check listener held by the adapter. Tapping a group row
 * first notifies the optional group click listener, then toggles expansion and redraws the arrow.
 * setAllSelect walks the groups, changing their checked state and reporting each change to the
 * group check listener.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.android.keepsafe.adapter.holder.TrashWhiteChildItemViewHolder;
import com.cylerix.android.keepsafe.adapter.holder.TrashWhiteGroupItemViewHolder;
import com.cylerix.android.keepsafe.data.model.TrashChild;
import com.cylerix.android.keepsafe.data.model.TrashGroup;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;
import com.pelrivik.android.base.utils.L;

/**
 *
 * @description  垃圾白名单可展开列表适配器
 *
 */
public class TrashWhiteListExpandAdapter extends BaseExpandableAdapter<TrashGroup, TrashChild> {
    /**
     * Both listeners are only read when a row binds, and their setters do not refresh rows, so a
     * listener set after binding reaches only rows bound later.
     */
    TrashWhiteGroupItemViewHolder.GroupCheckListener mGroupCheckListener;
    TrashWhiteChildItemViewHolder.ChildCheckListener mChildCheckListener;

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    boolean isMultiSelect = false;

    @Override
    protected int getChildCount(int groupPosition) {
        // Each group's childList must be non-null, since its size is read directly.
        return dataGroup.get(groupPosition).childList.size();
    }

    @Override
    protected void onBindChildViewHolder(ChildVH holder, int groupPosition, int childPosition) {
        TrashWhiteChildItemViewHolder childVH = (TrashWhiteChildItemViewHolder) holder;
        TrashGroup g = dataGroup.get(groupPosition);
        childVH.onBindView(groupPosition, childPosition, g, g.childList.get(childPosition), mChildCheckListener, isMultiSelect);
    }

    @Override
    protected void onBindGroupViewHolder(GroupVH holder, final int groupPosition) {
        final TrashGroup g = dataGroup.get(groupPosition);
        // Copies the adapter's current expansion state into the model before the holder binds it.
        g.isExpand = isExpanded(groupPosition);
        final TrashWhiteGroupItemViewHolder trashGroupViewHolder = (TrashWhiteGroupItemViewHolder) holder;
        trashGroupViewHolder.onBindView(groupPosition, g, mGroupCheckListener, isMultiSelect);
        // Order matters here: the click listener sees the group before the toggle, and the arrow
        // is redrawn from the state after the toggle.
        trashGroupViewHolder.setOnClick(p -> {
            if (onGroupItemClickListener != null) {
                onGroupItemClickListener.onItemClick(p, groupPosition, g);
            }
            if (isExpanded(groupPosition)) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
            trashGroupViewHolder.changeArrow(isExpanded(groupPosition));
        });
    }

    @Override
    protected GroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the layout gets the parent's params while the list
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_white_list_expand_layout, parent, false);
        return new TrashWhiteGroupItemViewHolder(view);
    }

    @Override
    protected ChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new TrashWhiteChildItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_white_view, parent, false));
    }

    public void setOnChildCheckListener(TrashWhiteChildItemViewHolder.ChildCheckListener childCheckListener) {
        this.mChildCheckListener = childCheckListener;
    }

    public void setOnGroupCheckListener(TrashWhiteGroupItemViewHolder.GroupCheckListener groupCheckListener) {
        this.mGroupCheckListener = groupCheckListener;
    }

    public void setMultiSelect (boolean isMultiSelect) {
        this.isMultiSelect = isMultiSelect;
        // A full refresh is needed because every bound group and child row was bound with the old
        // flag.
        notifyDataSetChanged();
    }

    /**
     * Selecting all skips groups whose status is already 2, and clearing skips those with status
     * 0. For example, with statuses 0, 1, 2 and chooseAll true, groups 0 and 1 are checked and
     * reported, and group 2 is left alone. This method never calls notify itself, so any repaint
     * is left to the listener or the caller.
     */
    public void setAllSelect(boolean chooseAll) {
        for(int i=0;i<dataGroup.size();i++) {
            TrashGroup g = dataGroup.get(i);
            if (chooseAll && g.status != 2) {
                g.setChecked(true);
                L.log("mChooseAll.setOnClickListener  data.getStatus() : " + g.getStatus());
                // The continue skips only the callback. setChecked has already been applied.
                if (null == mGroupCheckListener) {
                    continue;
                }
                mGroupCheckListener.onGroupCheckedListener(i, true, g);
            } else if(!chooseAll && g.status != 0){
                g.setChecked(false);
                L.log("mChooseAll.setOnClickListener  data.getStatus() : " + g.getStatus());
                if (null == mGroupCheckListener) {
                    continue;
                }
                mGroupCheckListener.onGroupCheckedListener(i, false, g);

            }
        }
    }
}
