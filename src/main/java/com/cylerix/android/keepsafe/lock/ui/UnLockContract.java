/*
 * Declares what the unlock screen's view must do for its presenter: show the lock screen, password
 * or pattern input, success or failure, the target app and permission tips. Presenter declares no
 * methods.
 */
package com.cylerix.android.keepsafe.lock.ui;

import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.pelrivik.android.base.IBaseView;

public interface UnLockContract {
    interface View extends IBaseView<Object> {
        void showLockScreen();

        void showPasswordInput();

        void showPatternInput();

        void showUnlockSuccess();

        void showPackageName(String topPackageName);

        void showAppIcon();

        void showPermissionTip();

        void showUnlockFailure();

        void showTopApp(TopAppInfo topAppInfo);

        void showLockSetting();

        BaseActivity getActivity();
    }

    interface Presenter {
    }
}
