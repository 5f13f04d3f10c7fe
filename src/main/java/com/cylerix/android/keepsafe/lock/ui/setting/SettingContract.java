package com.cylerix.android.keepsafe.lock.ui.setting;

import com.pelrivik.android.base.IBaseView;

public interface SettingContract {

  /**
   * Declares no methods of its own; everything comes from IBaseView<Object>.
   */
  public interface View extends IBaseView<Object> {
  }

  interface Presenter {
    /** labelResId is the relock tab's label (it names the relock mode). */
    void onTabClick(int labelResId);

    void setFingerprintLock(boolean isLock);
  }
}
