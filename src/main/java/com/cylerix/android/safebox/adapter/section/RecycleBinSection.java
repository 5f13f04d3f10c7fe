package com.cylerix.android.safebox.adapter.section;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.cylerix.android.safebox.data.model.LockFile;

/**
 * One row of the recycle bin grid: a day header (title and its "select"/"cancel select" label)
 * or one deleted file.
 */
public class RecycleBinSection extends SectionEntity<LockFile> {
    private String select;

    public RecycleBinSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public RecycleBinSection(boolean isHeader, String header, String select) {
        super(isHeader, header);
        this.select = select;
    }

    public RecycleBinSection(LockFile lockFile) {
        super(lockFile);
    }

    public String getSelect() {
        return select;
    }
}
