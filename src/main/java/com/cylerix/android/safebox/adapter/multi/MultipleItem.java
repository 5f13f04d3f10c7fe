/*
 * Pairs a media folder with a view-type code for a multi-type list, and getItemType returns the
 * code given at construction.
 */
package com.cylerix.android.safebox.adapter.multi;

import com.cylerix.android.safebox.data.model.MediaFolder;
import com.cylerix.android.safebox.data.model.Media;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem implements MultiItemEntity {
    private int itemType;
    private MediaFolder<Media> folder;

    public MultipleItem(int itemType, MediaFolder<Media> folder) {
        this.itemType = itemType;
        this.folder = folder;
    }

    public MediaFolder<Media> getFolder() {
        return folder;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
