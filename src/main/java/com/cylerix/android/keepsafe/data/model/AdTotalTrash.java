/*
 * Collects the AdTrash entries of a scan in one list and adds up their sizes. getTotalSize walks
 * the list on every call, so it reflects any later size changes.
 */
package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * All ad junk of a scan.
 */
public class AdTotalTrash {
    private final List<BaseAdModel> adList = new ArrayList<>();

    public void addAdTrash(AdTrash adTrash) {
        adList.add(adTrash);
    }

    public List<BaseAdModel> getAdList() {
        return adList;
    }

    public long getTotalSize() {
        long size = 0;
        for (BaseAdModel model : adList) {
            size += model.getTotalSize();
        }
        return size;
    }
}
