package com.cylerix.android.safebox.data.model;

import java.util.ArrayList;

/**
 * A folder of media as the gallery screens show it: the Folder that MediaLoader groups by parent
 * directory, with its items never null.
 */
public class MediaFolder<T> extends Folder<T> {

    public MediaFolder(String name) {
        super(name);
    }

    public ArrayList<T> getItems() {
        return getDatas() != null ? getDatas() : new ArrayList<T>();
    }

    public ArrayList<T> getMediaList() {
        return getItems();
    }
}
