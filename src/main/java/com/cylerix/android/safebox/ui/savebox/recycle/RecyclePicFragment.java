/*
 * Narrows the grouped recycle-bin media grid to media type 1, using the same value for the query
 * and for getFileType.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import com.cylerix.android.safebox.data.model.LockFile;

import java.util.List;

public class RecyclePicFragment extends BaseRecycleMediaFragment {
    private int mediaType = 1;

    @Override
    protected List<LockFile> queryFiles() {
        return recycleDataSource.queryRecycleFiles(mediaType);
    }

    @Override
    protected int getFileType() {
        return mediaType;
    }
}
