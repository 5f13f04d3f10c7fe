/*
 * Binds BaseRecycleFragment's list and two menu bars to views found by id in the inflated layout,
 * and routes clicks on the restore and delete buttons to onClickView through debounced listeners.
 * unbind() reverses this once: it nulls the fields and detaches both listeners, and a second call
 * throws IllegalStateException.
 */
package com.cylerix.android.safebox.ui.savebox.recycle;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.R;

public class BaseRecycleFragment_ViewBinding implements Unbinder {
  private BaseRecycleFragment target;

  private View view2131361955;

  private View view2131361931;

  @UiThread
  public BaseRecycleFragment_ViewBinding(final BaseRecycleFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is missing or the view has another type, so the layout
    // must contain all five views.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_pic_list, "field 'recyclerView'", RecyclerView.class);
    target.menuClick = Utils.findRequiredViewAsType(source, R.id.layout_menu_click, "field 'menuClick'", LinearLayout.class);
    target.menuUnClick = Utils.findRequiredViewAsType(source, R.id.layout_menu_unclick, "field 'menuUnClick'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_restore, "method 'onClickView'");
    // Kept so unbind can remove the listener from the restore button.
    view2131361955 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_delete, "method 'onClickView'");
    view2131361931 = view;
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
    BaseRecycleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail fast.
    this.target = null;

    target.recyclerView = null;
    target.menuClick = null;
    target.menuUnClick = null;

    view2131361955.setOnClickListener(null);
    view2131361955 = null;
    view2131361931.setOnClickListener(null);
    view2131361931 = null;
  }
}
