/*
 * Recycler adapter for Media rows with one shared edit flag. setEditMode stores the flag and
 * redraws all rows, and onBindView passes it to each holder before binding the data.
 */
package com.cylerix.android.safebox.adapter;

import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.SaveMediaViewHolder;
import com.cylerix.android.safebox.data.model.Media;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class SaveMediaAdapter extends BaseRecyclerAdapter<Media, SaveMediaViewHolder> {

    private boolean editMode;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    protected SaveMediaViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new SaveMediaViewHolder(parent.getContext());
    }

    @Override
    protected void onBindView(SaveMediaViewHolder holder, Media data, int position) {
        // The flag is set on every bind, so recycled rows pick up the current mode too.
        holder.setUpEdit(editMode);
        holder.bind(data);
    }
}
