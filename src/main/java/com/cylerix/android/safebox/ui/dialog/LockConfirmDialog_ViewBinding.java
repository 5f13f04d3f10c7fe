/*
 * Ties a LockConfirmDialog to its layout. It finds the message and file-name text views and the
 * confirm button, which it also stores as the dialog's Button field. It sends clicks from both
 * buttons to onClick through debounced listeners. unbind clears those fields and listeners once,
 * so the dialog no longer holds the views.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class LockConfirmDialog_ViewBinding implements Unbinder {
  private LockConfirmDialog target;

  private View confirmButton;
  private View cancelButton;

  @UiThread
  public LockConfirmDialog_ViewBinding(final LockConfirmDialog target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, IdRes.dialog_title_desc, "field 'content'", TextView.class);
    // initData toggles this view's visibility and text, so binding fails early if tv_file_name is
    // absent or is not a TextView.
    target.mTvFileName = Utils.findRequiredViewAsType(source, IdRes.tv_file_name, "field 'mTvFileName'", TextView.class);
    // The confirm view is looked up once and serves both as the click source and, after castView,
    // as the confirm field; castView throws if btn_confirm is not a Button.
    view = Utils.findRequiredView(source, IdRes.btn_confirm, "field 'confirm' and method 'onClick'");
    target.confirm = Utils.castView(view, IdRes.btn_confirm, "field 'confirm'", Button.class);
    confirmButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, IdRes.btn_cancel, "method 'onClick'");
    cancelButton = view;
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
    LockConfirmDialog target = this.target;
    // Because target is nulled on the first call, calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mTvFileName = null;
    // The confirm field is cleared along with the text views, since initData writes to it.
    target.confirm = null;

    confirmButton.setOnClickListener(null);
    confirmButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
