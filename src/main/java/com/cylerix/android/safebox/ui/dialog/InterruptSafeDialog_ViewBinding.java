/*
 * Attaches an InterruptSafeDialog to its layout. It assigns the message view to content and sends
 * clicks from both buttons to onClick through debounced listeners. unbind clears these references
 * exactly once.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class InterruptSafeDialog_ViewBinding implements Unbinder {
  private InterruptSafeDialog target;

  private View cancelButton;
  private View confirmButton;

  @UiThread
  public InterruptSafeDialog_ViewBinding(final InterruptSafeDialog target, View source) {
    this.target = target;

    View view;
    // A missing view or a wrong view type under dialog_title_desc throws here, so the failure
    // shows at bind time rather than later in initData.
    target.content = Utils.findRequiredViewAsType(source, IdRes.dialog_title_desc, "field 'content'", TextView.class);
    view = Utils.findRequiredView(source, IdRes.btn_cancel, "method 'onClick'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The confirm listener is wired the same way as cancel; onClick branches on the view id.
    view = Utils.findRequiredView(source, IdRes.btn_confirm, "method 'onClick'");
    confirmButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InterruptSafeDialog target = this.target;
    // Target is nulled by the first unbind, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;

    cancelButton.setOnClickListener(null);
    cancelButton = null;
    confirmButton.setOnClickListener(null);
    confirmButton = null;
  }
}
