package com.pelrivik.android.base.coustom.view.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list it owns; each change notifies the view.
 */
public abstract class ArrayRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final List<E> list = new ArrayList<>();

    public int size() {
        return list.size();
    }

    public E get(int position) {
        return list.get(position);
    }

    public void addAll(Collection<? extends E> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public boolean remove(E item) {
        int index = list.indexOf(item);
        if (index < 0) {
            return false;
        }
        list.remove(index);
        notifyItemRemoved(index);
        return true;
    }
}
