/*
 * Connects FileListActivity's view fields to layout views by id, using ButterKnife's Utils
 * helpers, and routes clicks from the stop, remove and delete buttons to onClickView. The
 * constructor must run on the UI thread before the activity uses any of these fields. unbind
 * reverses all of it: it nulls the fields and detaches the listeners, and it may be called only
 * once.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.ViewIds;

public class FileListActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind so the fields can be cleared. A null value here means unbind already ran.
   */
  private FileListActivity target;

  /**
   * The three click-source views are kept so unbind can remove their listeners.
   */
  private View btnStopView;

  private View buttonRemoveView;

  private View buttonDeleteView;

  @UiThread
  public FileListActivity_ViewBinding(final FileListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted text names the field in that error.
    target.unclickMenu = Utils.findRequiredViewAsType(source, ViewIds.layout_menu_unclick, "field 'unclickMenu'", LinearLayout.class);
    target.clickMenu = Utils.findRequiredViewAsType(source, ViewIds.layout_menu_click, "field 'clickMenu'", LinearLayout.class);
    target.mRlProgress = Utils.findRequiredViewAsType(source, ViewIds.rl_progress_view, "field 'mRlProgress'", RelativeLayout.class);
    target.progressView = Utils.findRequiredViewAsType(source, ViewIds.progress_view, "field 'progressView'", RelativeLayout.class);
    target.totalCount = Utils.findRequiredViewAsType(source, ViewIds.total_count, "field 'totalCount'", TextView.class);
    target.addNum = Utils.findRequiredViewAsType(source, ViewIds.complete_num, "field 'addNum'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, ViewIds.progress_text, "field 'progressText'", TextView.class);
    // The stop button is both a field and a click source, so it is found once, then cast and given
    // a listener.
    view = Utils.findRequiredView(source, ViewIds.btn_progress_stop, "field 'btnStop' and method 'onClickView'");
    target.btnStop = Utils.castView(view, ViewIds.btn_progress_stop, "field 'btnStop'", Button.class);
    btnStopView = view;
    // DebouncingOnClickListener suppresses near-simultaneous repeat clicks, on top of the
    // isFastClick check inside onClickView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    target.selectAll = Utils.findRequiredViewAsType(source, ViewIds.menu_checkbox, "field 'selectAll'", CheckBox.class);
    target.selectLayout = Utils.findRequiredViewAsType(source, ViewIds.ly_select_all, "field 'selectLayout'", LinearLayout.class);
    target.mRlEmpty = Utils.findRequiredViewAsType(source, ViewIds.layout_file_empty, "field 'mRlEmpty'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, ViewIds.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    // The remove and delete buttons have no field on the activity; only their click listeners are
    // bound.
    view = Utils.findRequiredView(source, ViewIds.button_remove, "method 'onClickView'");
    buttonRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, ViewIds.button_delete, "method 'onClickView'");
    buttonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileListActivity target = this.target;
    // Calling unbind a second time fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unclickMenu = null;
    target.clickMenu = null;
    target.mRlProgress = null;
    target.progressView = null;
    target.totalCount = null;
    target.addNum = null;
    target.progressText = null;
    target.btnStop = null;
    target.selectAll = null;
    target.selectLayout = null;
    target.mRlEmpty = null;
    target.mRecyclerView = null;

    // Clearing the listeners drops the views' references back to the activity.
    btnStopView.setOnClickListener(null);
    btnStopView = null;
    buttonRemoveView.setOnClickListener(null);
    buttonRemoveView = null;
    buttonDeleteView.setOnClickListener(null);
    buttonDeleteView = null;
  }
}
