/*
 * Sets the contract between the app-lock fragment and its presenter. The view shows a permission
 * tip, toggles the refresh indicator and loads its first data. The presenter supplies locked and
 * unlocked app sections and the locked count, checks and refreshes the hot-app list, saves hot
 * apps, restarts the lock service, and locks or unlocks a single app.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import com.cylerix.android.keepsafe.lock.adapter.section.AppLockSection;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.pelrivik.android.base.IBaseFragmentView;

import java.util.List;

public interface AppLockContract {

  interface View extends IBaseFragmentView<Object> {

    /** Shows the pending permission tip; null hides it. */
    void showPermissionTip(PermissionModel model);

    void loadFirstData();

    void showRefreshing();

    void stopRefreshing();
  }

  interface Presenter {
    List<AppLockSection> getLockedAppSections();

    List<AppLockSection> getUnlockedAppSections();

    boolean isHotAppListExpired();

    boolean isLockNotAvailable();

    void refreshHotAppsIfExpired();

    void restartLockServiceIfNeeded();

    void updateLockAppNum();

    void updateLockWorkThread();

    void showPermissionGuide();

    void release();

    int getLockedCount();

    void saveHotApps(List hotApps);

    void setAppLocked(LocalApp lockApp, boolean isLocked);
  }
}
