/*
 * Binds UnLockActivity's root layout and its portrait and landscape view stubs. The constructor
 * looks each required view up by id in source and assigns it to the target's field. unbind clears
 * those fields and drops the target.
 */
package com.cylerix.android.keepsafe.lock.ui;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class UnLockActivity_ViewBinding implements Unbinder {
  private UnLockActivity target;

  @UiThread
  public UnLockActivity_ViewBinding(UnLockActivity target, View source) {
    this.target = target;

    target.mRootBackground = Utils.findRequiredViewAsType(source, R.id.unlock_layout, "field 'mRootBackground'", RelativeLayout.class);
    target.mPortraitLayoutViewStub = Utils.findRequiredViewAsType(source, R.id.portrait_layout, "field 'mPortraitLayoutViewStub'", ViewStub.class);
    target.mLandscapeLayoutViewStub = Utils.findRequiredViewAsType(source, R.id.landscape_layout, "field 'mLandscapeLayoutViewStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnLockActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootBackground = null;
    target.mPortraitLayoutViewStub = null;
    target.mLandscapeLayoutViewStub = null;
  }
}
