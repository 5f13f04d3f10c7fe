package com.cylerix.android.safebox.adapter.multi;

import com.cylerix.android.safebox.data.model.Folder;
import com.cylerix.android.safebox.data.model.Media;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Pairs a row type with a folder. The adapter reads getItemType to pick the layout for that row.
 */
public class MultipleItem implements MultiItemEntity {
    private int itemType;
    private Folder<Media> folder;

    public MultipleItem(int itemType, Folder<Media> folder) {
        this.itemType = itemType;
        this.folder = folder;
    }

    public Folder<Media> getFolder() {
        return folder;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
