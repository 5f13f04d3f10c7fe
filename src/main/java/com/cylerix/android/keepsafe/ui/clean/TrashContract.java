package com.cylerix.android.keepsafe.ui.clean;

import android.app.Activity;

import com.pelrivik.android.base.IBaseView;
import com.pelrivik.android.base.utils.model.StorageSize;

/**
 * Screens of the trash scan and clean flow implement this. It has no Presenter type, since the
 * base view is typed on Object.
 */
public interface TrashContract {
    interface View extends IBaseView<Object> {

        void showProgress(int progress);

        void showScanItem(int i, int progress, String name);

        /**
         * Cleaned size and promotion count come as raw numbers, while the storage totals come as
         * StorageSize.
         */
        void showCleanResult(long cleanedSize, int promotionCount, StorageSize totalStorage, StorageSize freeStorage);

        void showNoTrash();

        void showEmpty();

        void onScanFinished();

        void onCleanFinished();

        Activity getActivity();

        void showScanning();

        void showCleaning();

        void setCurrentPath(String path);
    }
}
