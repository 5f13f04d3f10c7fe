/*
 * Binds one Media into a saved-media grid cell with a thumbnail, video overlays and a check box
 * that appears only in edit mode. Unlike the selector cell, it decides the media kind from the
 * file path through MediaLoader rather than from flags on the Media.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import app.storage.ImageLoader;

public class SaveMediaViewHolder extends BaseHolder<Media> {
    ImageView mediaImg;
    ImageView videoIcon;
    TextView videoTime;
    CheckBox selectIt;
    ImageView shade;
    /**
     * Set through setUpEdit before bind, which reads it to show or hide the check box.
     */
    private boolean editMode;

    public SaveMediaViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.item_save_media;
    }

    public void setUpEdit(boolean edit) {
        this.editMode = edit;
    }

    @Override
    public void bind(Media bean) {
        // Visibility is set in both branches, so a recycled cell drops the check box when edit
        // mode is off.
        if (editMode) {
            selectIt.setVisibility(View.VISIBLE);
        } else {
            selectIt.setVisibility(View.GONE);
        }
        ImageLoader.loadImage(bean.getPath(), mediaImg);
        if (MediaLoader.isVideoFile(bean.getPath())) {
            videoIcon.setVisibility(View.VISIBLE);
            videoTime.setVisibility(View.VISIBLE);
            shade.setVisibility(View.VISIBLE);
        }

        if (MediaLoader.isImageFile(bean.getPath())) {
            videoIcon.setVisibility(View.GONE);
            videoTime.setVisibility(View.GONE);
            shade.setVisibility(View.GONE);
        }

        // The checked state is applied even while the box is hidden, so a rebind in edit mode
        // shows the current selection.
        if (bean.selected) {
            selectIt.setChecked(true);
        } else {
            selectIt.setChecked(false);
        }
    }
}
