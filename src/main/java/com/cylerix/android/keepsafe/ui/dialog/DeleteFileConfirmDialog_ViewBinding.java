/*
 * Binds DeleteFileConfirmDialog to its layout. The constructor assigns the title and subtitle
 * TextViews from dialog_title and dialog_title_desc. It then gives both buttons debouncing
 * listeners that call the same onClick with the pressed view, so the dialog can branch on that
 * view's id. The button views are kept so unbind can remove the listeners and clear the target's
 * fields.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeleteFileConfirmDialog_ViewBinding implements Unbinder {
  public DeleteFileConfirmDialog target;

  public View confirmView;

  public View cancelView;

  @UiThread
  public DeleteFileConfirmDialog_ViewBinding(final DeleteFileConfirmDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title_desc, "field 'tvSubTitle'", TextView.class);
    // Passing p0 through to onClick lets it tell confirm apart from cancel by view id.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cancel button goes to the same onClick, so a layout change to either id must match the
    // switch in DeleteFileConfirmDialog.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    cancelView = view;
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
    DeleteFileConfirmDialog target = this.target;
    // Calling unbind twice throws instead of dereferencing views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubTitle = null;

    // The listeners are removed before the fields are nulled, because the nulling drops the only
    // references this binding holds.
    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
