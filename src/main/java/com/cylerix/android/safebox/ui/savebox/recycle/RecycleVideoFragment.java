/*
 * Narrows the grouped recycle-bin media grid to type 2, querying that type and reporting it from
 * getFileType.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import com.cylerix.android.safebox.data.model.LockFile;

import java.util.List;

public class RecycleVideoFragment extends BaseRecycleMediaFragment {

    @Override
    protected List<LockFile> queryFiles() {
        return recycleDataSource.queryRecycleFiles(2);
    }

    @Override
    protected int getFileType() {
        return 2;
    }
}
