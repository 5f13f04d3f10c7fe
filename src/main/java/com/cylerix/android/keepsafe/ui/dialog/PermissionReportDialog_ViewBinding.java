/*
 * Binds PermissionReportDialog to its layout. It assigns the background and usage TextViews and
 * CheckBoxes from tvBackground, cbBackground, tvUsage and cbUsage, which the dialog restyles on
 * each resume. The close icon and the continue button both get debouncing listeners that pass the
 * pressed view to onClickView. That method then branches on the view's id. unbind detaches both
 * listeners and nulls the four target fields and the stored views.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PermissionReportDialog_ViewBinding implements Unbinder {
  public PermissionReportDialog target;

  public View closeView;

  public View continueView;

  @UiThread
  public PermissionReportDialog_ViewBinding(final PermissionReportDialog target, View source) {
    this.target = target;

    View view;
    // All four views must exist in source, because the dialog's onResume styles them without null
    // checks.
    target.tvBg = Utils.findRequiredViewAsType(source, R.id.tvBackground, "field 'tvBg'", TextView.class);
    target.checkBg = Utils.findRequiredViewAsType(source, R.id.cbBackground, "field 'checkBg'", CheckBox.class);
    target.tvUsage = Utils.findRequiredViewAsType(source, R.id.tvUsage, "field 'tvUsage'", TextView.class);
    target.checkUsage = Utils.findRequiredViewAsType(source, R.id.cbUsage, "field 'checkUsage'", CheckBox.class);
    // Both buttons use the same handler, so the ids here must match the cases in onClickView.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClickView'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContinue, "method 'onClickView'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionReportDialog target = this.target;
    // A second unbind throws instead of touching the cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBg = null;
    target.checkBg = null;
    target.tvUsage = null;
    target.checkUsage = null;

    // Removing the listeners ensures a late click cannot reach the dialog after its fields are
    // cleared.
    closeView.setOnClickListener(null);
    closeView = null;
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
