package com.cylerix.android.keepsafe.ui.largefile;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.pelrivik.android.base.IBaseView;

/**
 * What LargeFileCleanPresenter asks of the large-file page.
 */
public interface LargeFileCleanView extends IBaseView<Object> {
    void setScanProgress(float progress);

    void startScan();

    /** Scan done: total size found and size selected. */
    void onScanFinished(long totalSize, long cleanSize);

    /** isClean true after a clean: the total left; false after a scan. */
    void showTotalSize(long totalSize, boolean isClean);

    void updateCleanButton(long cleanSize);

    void refreshList();

    BaseActivity getBaseActivity();
}
