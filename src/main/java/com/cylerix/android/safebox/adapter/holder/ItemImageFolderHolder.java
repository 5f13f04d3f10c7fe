/*
 * Binds a MediaFolder into a row with its name, item count and up to three preview thumbnails.
 * Every bind first hides all shade, video icon and duration overlays, then loads previews
 * according to the item count and shows overlays only on the slots in use. Because the row may be
 * reused, each bind sets the visibility of the overlays and of slots 2 and 3 itself rather than
 * relying on earlier state. Folders are expected to hold at least one item.
 */
package com.cylerix.android.safebox.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.data.model.MediaFolder;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import app.storage.ImageLoader;

/**
 * Views ending in 1 to 3 form three preview slots, each with its own shade, video icon and
 * duration overlay.
 */
public class ItemImageFolderHolder extends BaseHolder<MediaFolder<Media>> {
    TextView mFolderName;
    TextView mImageCount;
    ImageView img_1;
    ImageView img_2;
    ImageView img_3;
    ImageView shade1;
    ImageView shade2;
    ImageView shade3;
    ImageView videoIcon1;
    ImageView videoIcon2;
    ImageView videoIcon3;
    TextView videoTime1;
    TextView videoTime2;
    TextView videoTime3;

    public ItemImageFolderHolder(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.item_picture_folder;
    }

    @Override
    public void bind(MediaFolder<Media> bean) {
        // A null folder leaves the row as it was last bound.
        if (bean != null) {
            mFolderName.setText(bean.getName());
            // The count shown is the full list size, so a folder with 5 items shows "5" although
            // only three previews appear.
            mImageCount.setText(String.valueOf(bean.getItems().size()));
            // Overlays are reset here because the row may have last shown a folder of a different
            // type or size.
            shade1.setVisibility(View.INVISIBLE);
            shade2.setVisibility(View.INVISIBLE);
            shade3.setVisibility(View.INVISIBLE);
            videoIcon1.setVisibility(View.INVISIBLE);
            videoIcon2.setVisibility(View.INVISIBLE);
            videoIcon3.setVisibility(View.INVISIBLE);
            videoTime1.setVisibility(View.INVISIBLE);
            videoTime2.setVisibility(View.INVISIBLE);
            videoTime3.setVisibility(View.INVISIBLE);
            // Up to three previews; the video overlays follow the type of the first item
            if (bean.getItems().size() == 1) {
                ImageLoader.loadImage(bean.getItems().get(0).getPath(), img_1);
                img_2.setVisibility(View.INVISIBLE);
                img_3.setVisibility(View.INVISIBLE);
                if (MediaLoader.isVideoFile(bean.getItems().get(0).getPath())) {
                    shade1.setVisibility(View.VISIBLE);
                    videoIcon1.setVisibility(View.VISIBLE);
                    videoTime1.setVisibility(View.VISIBLE);
                }
            } else if (bean.getItems().size() == 2) {
                ImageLoader.loadImage(bean.getItems().get(0).getPath(), img_1);
                ImageLoader.loadImage(bean.getItems().get(1).getPath(), img_2);
                // Set visible again because an earlier bind of a one-item folder may have hidden
                // it.
                img_2.setVisibility(View.VISIBLE);
                img_3.setVisibility(View.INVISIBLE);
                // Only the first item is tested, so when the first item is a video both slots get
                // overlays even if the second item is an image.
                if (MediaLoader.isVideoFile(bean.getItems().get(0).getPath())) {
                    shade1.setVisibility(View.VISIBLE);
                    shade2.setVisibility(View.VISIBLE);
                    videoIcon1.setVisibility(View.VISIBLE);
                    videoIcon2.setVisibility(View.VISIBLE);
                    videoTime1.setVisibility(View.VISIBLE);
                    videoTime2.setVisibility(View.VISIBLE);
                }
            } else {
                // Sizes of 3 or more take this branch and use only the first three items; the list
                // must not be empty, since this branch reads indices 0 to 2.
                ImageLoader.loadImage(bean.getItems().get(0).getPath(), img_1);
                ImageLoader.loadImage(bean.getItems().get(1).getPath(), img_2);
                ImageLoader.loadImage(bean.getItems().get(2).getPath(), img_3);
                img_2.setVisibility(View.VISIBLE);
                img_3.setVisibility(View.VISIBLE);
                if (MediaLoader.isVideoFile(bean.getItems().get(0).getPath())) {
                    shade1.setVisibility(View.VISIBLE);
                    shade2.setVisibility(View.VISIBLE);
                    shade3.setVisibility(View.VISIBLE);
                    videoIcon1.setVisibility(View.VISIBLE);
                    videoIcon2.setVisibility(View.VISIBLE);
                    videoIcon3.setVisibility(View.VISIBLE);
                    videoTime1.setVisibility(View.VISIBLE);
                    videoTime2.setVisibility(View.VISIBLE);
                    videoTime3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
