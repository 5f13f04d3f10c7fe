/*
 * Flattens groups and their children into one row list for RecyclerView. Expanded state is a set
 * of group indices, and getItemCount, groupStart and locate each walk the groups from the first,
 * counting one row per group plus its children when expanded. Each lookup therefore costs time
 * linear in the group count. Expand and collapse send ranged insert and remove notices built from
 * that walk, while subclasses supply the counts, holders and binding by group and child index.
 */
package com.pelrivik.android.base.coustom.view.adapter.expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter of groups that expand to show their children. Rows are laid out flat:
 * each group row is followed by its children while the group is expanded.
 */
public abstract class ExpandableAdapter<G extends GroupVH, C extends ChildVH> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * Holds group indices, not group data, so an entry stays tied to a position.
     */
    private final Set<Integer> expanded = new HashSet<>();

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int groupPosition);

    protected abstract G onCreateGroupViewHolder(ViewGroup parent, int viewType);

    protected abstract C onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGroupViewHolder(G holder, int groupPosition);

    protected abstract void onBindChildViewHolder(C holder, int groupPosition, int childPosition);

    protected Object getGroupData(int groupPosition) {
        return null;
    }

    public boolean isExpanded(int groupPosition) {
        return expanded.contains(groupPosition);
    }

    public void expandGroup(int groupPosition) {
        // add returns false for a group that is already expanded, so a repeated call sends no
        // notice. groupStart sums only earlier groups, so adding this group first leaves it
        // unchanged; e.g. group 0 collapsed and group 1 expanded with 3 children gives group 2 a
        // start of 1 + 4 = 5, so its 2 children are inserted at 6.
        if (expanded.add(groupPosition)) {
            notifyItemRangeInserted(groupStart(groupPosition) + 1, getChildCount(groupPosition));
        }
    }

    public void collapseGroup(int groupPosition) {
        if (expanded.contains(groupPosition)) {
            int count = getChildCount(groupPosition);
            // The group is removed before the notice so getItemCount already reflects the shorter
            // list when RecyclerView asks.
            expanded.remove(groupPosition);
            notifyItemRangeRemoved(groupStart(groupPosition) + 1, count);
        }
    }

    public void expandAll() {
        for (int i = 0; i < getGroupCount(); i++) {
            expanded.add(i);
        }
        // Many groups can change at once, so every row is refreshed instead of sending per-group
        // ranges.
        notifyDataSetChanged();
    }

    public void notifyGroupChanged(int groupPosition) {
        // Covers the group row and its visible children, e.g. an expanded group with 3 children
        // refreshes 4 rows from its start.
        notifyItemRangeChanged(groupStart(groupPosition), 1 + visibleChildren(groupPosition));
    }

    public void notifyChildRemoved(int groupPosition, int childPosition) {
        // Refreshes every row rather than computing the removed child's flat position.
        notifyDataSetChanged();
    }

    private int visibleChildren(int groupPosition) {
        return isExpanded(groupPosition) ? getChildCount(groupPosition) : 0;
    }

    /** Adapter position of the group's own row. */
    public int getGroupAdapterPosition(int groupPosition) {
        return groupStart(groupPosition);
    }

    /**
     * Adds 1 + visible children for each earlier group; group 0 always starts at 0.
     */
    private int groupStart(int groupPosition) {
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += 1 + visibleChildren(i);
        }
        return position;
    }

    /** {group, child} for a flat position; child is -1 on a group row. */
    private int[] locate(int position) {
        // Trace with group 0 expanded with 2 children and group 1 collapsed: position 2 becomes 1
        // after the group row and is under 2, giving {0, 1}; position 3 becomes 2, then 0, and at
        // group 1 returns {1, -1}.
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int children = visibleChildren(g);
            if (position < children) {
                return new int[]{g, position};
            }
            position -= children;
        }
        // Reached only for a position at or past getItemCount.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += 1 + visibleChildren(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is only 0 or 1 here, and it is passed through unchanged to the subclass.
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            // These casts rely on onCreateViewHolder having built a G for group types and a C for
            // child types.
            onBindGroupViewHolder((G) holder, at[0]);
        } else {
            onBindChildViewHolder((C) holder, at[0], at[1]);
        }
    }
}
