/*
 * Binds four views of NotificationListActivity from the given root and makes the clean button call
 * onCleanClick through a debouncing listener. unbind nulls those fields and the listener, and can
 * run only once.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NotificationListActivity_ViewBinding implements Unbinder {
  public NotificationListActivity target;

  public View cleanButtonView;

  @UiThread
  public NotificationListActivity_ViewBinding(NotificationListActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'",
        RecyclerView.class);
    target.mLayoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'mLayoutContent'");
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
    // One lookup serves both the field and the click handler, so the error message for a missing
    // view names both.
    View view = Utils.findRequiredView(source, R.id.btn_clean, "field 'mBtnClean' and method 'onCleanClick'");
    target.mBtnClean = Utils.castView(view, R.id.btn_clean, "field 'mBtnClean'", Button.class);
    cleanButtonView = view;
    // Butter Knife's debouncing listener drops rapid repeat taps, so a double tap cannot start two
    // cleans.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCleanClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationListActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLayoutContent = null;
    target.mDesc = null;
    target.mBtnClean = null;

    // Removes the listener so the button no longer refers to the activity.
    cleanButtonView.setOnClickListener(null);
    cleanButtonView = null;
  }
}
