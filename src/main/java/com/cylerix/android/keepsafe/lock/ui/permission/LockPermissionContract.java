/*
 * Pairs the lock-permission screen with its presenter. The view shows a list of PermissionModel
 * entries and exposes its activity. The presenter loads that list, reacts to a tapped entry, shows
 * the float-window guide and stops a timer.
 */
package com.cylerix.android.keepsafe.lock.ui.permission;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

public interface LockPermissionContract {

  public interface View extends IBaseView<Object> {
    void showPermissions(List<PermissionModel> models);

    BaseActivity getBaseActivity();
  }

  interface Presenter {
    void loadPermissionList();

    void showFloatWindowGuide();

    void stopTimer();

    void handlePermissionClick(PermissionModel model);
  }
}
