package com.cylerix.android.keepsafe.ui.clean;

import android.app.Activity;

import com.pelrivik.android.base.IBaseView;
import com.pelrivik.android.base.utils.model.StorageSize;

/**
 * The junk list screen implements this view for TrashPresenter. It has no Presenter type, since
 * the base view is typed on Object.
 */
public interface TrashContract {
    interface View extends IBaseView<Object> {

        void showNoTrash();

        void onScanFinished();

        Activity getActivity();

        void onApkScanFinished();

        void onResidualScanFinished();

        void onCacheScanFinished();

        void onAdScanFinished();

        /**
         * Scanned total and item count; the first size feeds the header, the second the clean
         * button.
         */
        void updateTrashSize(long totalSize, int trashCount, StorageSize headerSize, StorageSize buttonSize);

        void updateScanState(int scanState);

        void updateSelectedSize(int page, int position, String selectedSize);

        void onRecentlyCleaned();

        void requestStoragePermission();

        void logEvent(String event);
    }
}
