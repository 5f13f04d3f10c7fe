/*
 * Binds LockGuideNewActivity's two title views and routes protect-button clicks to its onClick, in
 * the ButterKnife Unbinder form. A missing required view fails in the constructor. unbind nulls
 * the fields and removes the listener, and throws if it is called again.
 */
package com.cylerix.android.keepsafe.lock.ui.guide;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class LockGuideNewActivity_ViewBinding implements Unbinder {
  private LockGuideNewActivity target;

  private View viewProtectNum;

  @UiThread
  public LockGuideNewActivity_ViewBinding(final LockGuideNewActivity target, View source) {
    this.target = target;

    View view;
    target.txv_title = Utils.findRequiredViewAsType(source, R.id.txv_title, "field 'txv_title'", TextView.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field 'title2'", TextView.class);
    // The button is looked up only to attach the click listener; no field of the activity holds
    // it.
    view = Utils.findRequiredView(source, R.id.btn_protect_num, "method 'onClick'");
    viewProtectNum = view;
    // Debounced, so a quick second tap does not start a second password setup or purchase page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LockGuideNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txv_title = null;
    target.title2 = null;

    viewProtectNum.setOnClickListener(null);
    viewProtectNum = null;
  }
}
