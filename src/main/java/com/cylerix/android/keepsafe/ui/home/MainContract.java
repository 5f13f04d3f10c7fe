package com.cylerix.android.keepsafe.ui.home;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.base.BaseFragment;
import com.pelrivik.android.base.IBaseFragmentView;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.yanzhenjie.permission.RationaleListener;

/**
 * Contract between the home screen and its presenter.
 */
public interface MainContract {
    interface Presenter {
        void start();

        void refresh();

        void clearCache();

        /**
         * The index is passed as given, with no range check at this level.
         */
        void onTabSelected(int index);

        void requestPermission(RationaleListener listener);

        /**
         * The request code lets the fragment match the permission result to this call.
         */
        void requestPermissionFor(RationaleListener handler, BaseFragment fragment, int requestCode);

        /**
         * Callers can check this before starting another scan or a clean.
         */
        boolean isScanning();

        void onResume();

        void onPause();

        void onDestroy();

        boolean hasPermission();

        void setScanEnabled(boolean enabled);
    }

    interface View extends IBaseFragmentView<Presenter> {

        void showStorage(StorageSize size, long progress);

        void onScanDone();

        void onCleanDone();

        /**
         * Badge counts for the home, antivirus and game entries, in that order.
         */
        void showBadge(int home, int antivirus, int game);

        void showLoading();

        void hideLoading();

        void showHome();

        BaseActivity getActivity();
    }
}
