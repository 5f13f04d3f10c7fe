/*
 * Binds one Media into a selectable grid cell: its thumbnail, video overlays shown for videos and
 * hidden for images, and a check box that mirrors the item's selected flag.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.data.model.Media;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import app.storage.ImageLoader;

public class MediaSelectorViewHolder extends BaseHolder<Media> {
    ImageView mediaImg;
    ImageView videoIcon;
    TextView videoTime;
    CheckBox selectIt;
    ImageView shade;

    static {
        new MediaMetadataRetriever();
    }

    public MediaSelectorViewHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.item_safebox_select_media;
    }

    @Override
    public void bind(Media bean) {
        // bean must be non-null; unlike the file list holder, there is no empty check before its
        // path is read.
        ImageLoader.loadImage(bean.getPath(), mediaImg);
        // Media kind comes from the flags on the Media here, not from its path.
        if (bean.isVideo()) {
            videoIcon.setVisibility(View.VISIBLE);
            videoTime.setVisibility(View.VISIBLE);
            shade.setVisibility(View.VISIBLE);
        }

        if (bean.isImage()) {
            videoIcon.setVisibility(View.GONE);
            videoTime.setVisibility(View.GONE);
            shade.setVisibility(View.GONE);
        }

        // The check box is set on every bind in both states, so a recycled cell never keeps the
        // previous item's tick.
        if (bean.selected) {
            selectIt.setChecked(true);
        } else {
            selectIt.setChecked(false);
        }
    }
}
