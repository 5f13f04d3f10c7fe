package com.cylerix.android.keepsafe.lock.ui.applock;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.pelrivik.android.base.IBaseFragmentView;

public interface AppLockContract {

  /**
   * Fragment view for the app lock list, covering its permission prompt and empty state.
   */
  interface View extends IBaseFragmentView<Object> {

    void showPermission(PermissionModel model);

    void setPermissionCount(int i);

    void refreshList();

    void showEmptyView();
  }
}
