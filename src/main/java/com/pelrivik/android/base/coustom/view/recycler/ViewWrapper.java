package com.pelrivik.android.base.coustom.view.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that is just its item view.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    public ViewWrapper(V itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) itemView;
    }
}
