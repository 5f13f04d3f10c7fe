package com.pelrivik.android.base.coustom.view.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder around one item view that the adapter builds in code.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {
    private final V view;

    public ViewWrapper(@NonNull V itemView) {
        super(itemView);
        view = itemView;
    }

    public V getView() {
        return view;
    }
}
