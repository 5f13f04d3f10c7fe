/*
 * Binds LockGuideActivity's views from the inflated layout and routes clicks on the protect button
 * to its onClick, in the ButterKnife Unbinder form. The constructor fills the activity's
 * mBtnProtect and recyclerView fields. unbind clears those fields and the listener, and throws if
 * it is called a second time.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class LockGuideActivity_ViewBinding implements Unbinder {
  private LockGuideActivity target;

  private View viewProtectNum;

  @UiThread
  public LockGuideActivity_ViewBinding(final LockGuideActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_protect_num, "field 'mBtnProtect' and method 'onClick'");
    target.mBtnProtect = Utils.castView(view, R.id.btn_protect_num, "field 'mBtnProtect'", TextView.class);
    viewProtectNum = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it already handled, so a
    // quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnProtect = null;
    target.recyclerView = null;

    // The view is kept in a field only so its listener can be removed here.
    viewProtectNum.setOnClickListener(null);
    viewProtectNum = null;
  }
}
