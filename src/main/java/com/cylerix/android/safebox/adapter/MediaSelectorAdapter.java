/*
 * Recycler adapter for single Media items: it creates a MediaSelectorViewHolder per row from the
 * parent's context and binds each item with no extra state.
 */
package com.cylerix.android.safebox.adapter;

import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.MediaSelectorViewHolder;
import com.cylerix.android.safebox.data.model.Media;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class MediaSelectorAdapter extends BaseRecyclerAdapter<Media, MediaSelectorViewHolder> {

    @Override
    protected MediaSelectorViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new MediaSelectorViewHolder(parent.getContext());
    }

    @Override
    protected void onBindView(MediaSelectorViewHolder holder, Media data, int position) {
        holder.bind(data);
    }
}
