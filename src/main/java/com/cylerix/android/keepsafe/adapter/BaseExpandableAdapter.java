/*
 * Base for expandable adapters whose groups are the items of the dataGroup list, which
 * getGroupCount and getGroupData read directly. Subclasses supply the child rows and can use the
 * stored group and child click listeners. Each add method changes the list and then refreshes the
 * whole adapter with notifyDataSetChanged.
 */
package com.cylerix.android.keepsafe.adapter;

import android.view.View;

import com.pelrivik.android.base.coustom.view.adapter.expandable.ExpandableAdapter;
import com.pelrivik.android.base.coustom.view.adapter.holder.ChildVH;
import com.pelrivik.android.base.coustom.view.adapter.holder.GroupVH;

import java.util.List;

public abstract class BaseExpandableAdapter<T, V> extends ExpandableAdapter<GroupVH, ChildVH> {
    /**
     * Must be set through setDataGroup before the adapter is queried. The add methods silently
     * ignore a null list, but getGroupCount and getGroupData throw NullPointerException on it.
     */
    protected List<T> dataGroup;
    protected ChildItemClickListener onChildItemClickListener;
    protected GroupItemClickListener onGroupItemClickListener;

    public interface ChildItemClickListener<T> {
    }

    public interface GroupItemClickListener<T> {
        void onItemClick(View view, int i, T t);
    }

    public List<T> getDataGroup() {
        return this.dataGroup;
    }

    public void setDataGroup(List<T> list) {
        // The list is stored without notification, so the caller must refresh the adapter after
        // replacing it.
        this.dataGroup = list;
    }

    public void setOnGroupItemClickListener(GroupItemClickListener groupItemClickListener) {
        this.onGroupItemClickListener = groupItemClickListener;
    }

    /**
     * The whole list is notified. An index beyond the list size throws IndexOutOfBoundsException.
     */
    public void add(T t, int i) {
        List<T> list = this.dataGroup;
        if (list != null) {
            list.add(i, t);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<T> list) {
        List<T> list2 = this.dataGroup;
        if (list2 != null) {
            list2.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void add(T t) {
        List<T> list = this.dataGroup;
        if (list != null) {
            list.add(t);
            notifyDataSetChanged();
        }
    }

    @Override
    protected Object getGroupData(int i) {
        return this.dataGroup.get(i);
    }

    @Override
    protected int getGroupCount() {
        return this.dataGroup.size();
    }
}
