package com.cylerix.android.keepsafe.ui.home;

import androidx.fragment.app.FragmentActivity;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.yanzhenjie.permission.RationaleListener;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * Contract between the home screen and its presenter.
 */
public interface MainContract {
    interface Presenter {
        /** Called when the home tab is shown: first-show event, then a delayed game-list refresh. */
        void onPageShow();

        /** Schedules the next "best status" (guide) refresh. */
        void startPolling();

        void release();

        boolean hasStoragePermission();

        void reportStoragePermission();

        boolean hasLocationPermission();

        void requestStoragePermission(RationaleListener rationaleListener);

        void requestLocationPermission(RationaleListener rationaleListener);

        void reportLocationPermission();

        /**
         * Callers can check this before showing the guide of a finished task.
         */
        boolean hasNewTask();

        void checkPermissionRemind();

        void onCleanStateChanged(boolean clean);
    }

    interface View {

        /**
         * The guide to show (1 scan, 2 clean, 3 boost, 4 cool down), the pending guide count and
         * the pending security issues, in that order.
         */
        void showBestStatus(int from, int pending, int securityCount);

        <T> LifecycleTransformer<T> bindToLifecycle();

        void refreshLockState();

        void showTrashCleaned();

        void showTrashSize(StorageSize size, long bytes);

        void showNoTrash();

        void showStoragePermissionDenied();

        FragmentActivity getActivity();
    }
}
