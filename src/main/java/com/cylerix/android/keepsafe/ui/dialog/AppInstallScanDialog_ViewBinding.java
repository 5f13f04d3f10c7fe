/*
 * Connects the layout of AppInstallScanDialog to that activity. The constructor looks up the icon,
 * name and spinner views and assigns them to the target's public fields. It also attaches click
 * listeners that forward the clean, cancel and "no more" buttons to onClean, onCancel and
 * onNomore. The button views are kept in fields so unbind can detach their listeners and drop
 * every reference.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppInstallScanDialog_ViewBinding implements Unbinder {
  public AppInstallScanDialog target;

  public View cleanView;

  public View cancelView;

  public View noMoreView;

  /**
   * Each findRequired call throws when the id is missing from source. The description string names
   * the field or method in that error.
   */
  @UiThread
  public AppInstallScanDialog_ViewBinding(final AppInstallScanDialog target, View source) {
    this.target = target;

    View view;
    target.img_icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'img_icon'", ImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.img_rotation = Utils.findRequiredViewAsType(source, R.id.img_rotation, "field 'img_rotation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_clean, "method 'onClean'");
    cleanView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so onClean runs at most once per
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClean();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_no_more, "method 'onNomore'");
    noMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNomore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AppInstallScanDialog target = this.target;
    // A second unbind call fails here instead of running into the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so even a partly finished unbind counts as done.
    this.target = null;

    target.img_icon = null;
    target.tv_name = null;
    target.img_rotation = null;

    cleanView.setOnClickListener(null);
    cleanView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    noMoreView.setOnClickListener(null);
    noMoreView = null;
  }
}
