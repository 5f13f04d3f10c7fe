/*
 * Binds FileFragment's view fields and click handlers to the inflated layout, and undoes this in
 * unbind. The constructor looks up each view by id through butterknife's Utils, which fails if a
 * required view is missing or has the wrong class, and sends taps on the stop button and the
 * floating add button to FileFragment.onClick through DebouncingOnClickListener. unbind nulls the
 * fields and removes both listeners.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.ViewIds;
import com.cylerix.android.safebox.widget.FileItemLayout;

public class FileFragment_ViewBinding implements Unbinder {
  private FileFragment target;

  /**
   * Both clickable views are kept so unbind can remove their listeners.
   */
  private View progressStopView;

  private View floatingFileView;

  @UiThread
  public FileFragment_ViewBinding(final FileFragment target, View source) {
    this.target = target;

    View view;
    target.fileItems = Utils.findRequiredViewAsType(source, ViewIds.file_layout, "field 'fileItems'", FileItemLayout.class);
    target.progressText = Utils.findRequiredViewAsType(source, ViewIds.progress_text, "field 'progressText'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, ViewIds.progress_view, "field 'progressView'", RelativeLayout.class);
    target.totalCount = Utils.findRequiredViewAsType(source, ViewIds.total_count, "field 'totalCount'", TextView.class);
    // The stop button is both a field and a click target, so it is looked up once as a View, then
    // cast for the field.
    view = Utils.findRequiredView(source, ViewIds.btn_progress_stop, "field 'mBtnProgressStop' and method 'onClick'");
    target.mBtnProgressStop = Utils.castView(view, ViewIds.btn_progress_stop, "field 'mBtnProgressStop'", Button.class);
    progressStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.addNum = Utils.findRequiredViewAsType(source, ViewIds.complete_num, "field 'addNum'", TextView.class);
    view = Utils.findRequiredView(source, ViewIds.floating_file, "method 'onClick'");
    floatingFileView = view;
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
    FileFragment target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileItems = null;
    target.progressText = null;
    target.progressView = null;
    target.totalCount = null;
    target.mBtnProgressStop = null;
    target.addNum = null;

    progressStopView.setOnClickListener(null);
    progressStopView = null;
    floatingFileView.setOnClickListener(null);
    floatingFileView = null;
  }
}
