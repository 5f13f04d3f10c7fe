/*
 * Recycler adapter for a list of media folders: it builds an ItemImageFolderHolder from the
 * parent's context for each row and fills it by passing the folder to bind.
 */
package com.cylerix.android.safebox.adapter;

import android.view.ViewGroup;

import com.cylerix.android.safebox.adapter.holder.ItemImageFolderHolder;
import com.cylerix.android.safebox.data.model.MediaFolder;
import com.cylerix.android.safebox.data.model.Media;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

public class LocalImageFolderAdapter extends BaseRecyclerAdapter<MediaFolder<Media>, ItemImageFolderHolder> {

    @Override
    protected ItemImageFolderHolder onCreateItemView(ViewGroup parent, int viewType) {
        return new ItemImageFolderHolder(parent.getContext());
    }

    @Override
    protected void onBindView(ItemImageFolderHolder holder, MediaFolder<Media> data, int position) {
        holder.bind(data);
    }
}
