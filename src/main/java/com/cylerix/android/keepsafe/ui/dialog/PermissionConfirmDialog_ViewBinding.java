/*
 * Binds PermissionConfirmDialog to its layout. The confirm button is both stored in the
 * mConfirmBtn field and given a click listener. The close button only gets a listener. Both
 * listeners forward the pressed view to the dialog's single onClick. unbind detaches the two
 * listeners and nulls the field and the view references.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PermissionConfirmDialog_ViewBinding implements Unbinder {
  public PermissionConfirmDialog target;

  public View confirmView;

  public View closeView;

  @UiThread
  public PermissionConfirmDialog_ViewBinding(final PermissionConfirmDialog target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the listener. The description names both uses for
    // the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mConfirmBtn' and method 'onClick'");
    // castView throws when the view under btn_confirm is not a Button.
    target.mConfirmBtn = Utils.castView(view, R.id.btn_confirm, "field 'mConfirmBtn'", Button.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Close shares onClick with confirm, so that method has to branch on the view id.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    closeView = view;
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
    PermissionConfirmDialog target = this.target;
    // A repeated unbind is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConfirmBtn = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
