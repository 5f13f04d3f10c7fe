/*
 * Finds the views of TrashCleanResultADActivity's layout and stores them in its public fields. It
 * wires the "more" text to toAppManager and the delete text to deleteApkOrApp through debouncing
 * click listeners. unbind reverses this by nulling the fields and detaching both listeners.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrashCleanResultADActivity_ViewBinding implements Unbinder {
  public TrashCleanResultADActivity target;

  /**
   * Kept so that unbind can remove the click listener; the same applies to deleteView.
   */
  public View appCleanMoreView;

  public View deleteView;

  @UiThread
  public TrashCleanResultADActivity_ViewBinding(TrashCleanResultADActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has the wrong type, so layout
    // and fields must stay in step.
    target.mTvTrashSize = Utils.findRequiredViewAsType(source, R.id.tv_trash_size, "field 'mTvTrashSize'", TextView.class);
    target.mTvTrashSizeSuffix = Utils.findRequiredViewAsType(source, R.id.tv_trash_size_suffix, "field 'mTvTrashSizeSuffix'", TextView.class);
    target.mLayoutAppTrash = Utils.findRequiredView(source, R.id.layout_app_trash, "field 'mLayoutAppTrash'");
    target.mTvAppCleanTitle = Utils.findRequiredViewAsType(source, R.id.tv_app_clean_title, "field 'mTvAppCleanTitle'", TextView.class);
    target.mLayoutAppCleanList = Utils.findRequiredViewAsType(source, R.id.layout_app_clean_list, "field 'mLayoutAppCleanList'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_app_clean_more, "field 'mTvAppCleanMore' and method 'toAppManager'");
    target.mTvAppCleanMore = Utils.castView(view, R.id.tv_app_clean_more, "field 'mTvAppCleanMore'", TextView.class);
    appCleanMoreView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so toAppManager is not run twice for one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAppManager();
      }
    });
    target.mTvAppCleanSize = Utils.findRequiredViewAsType(source, R.id.tv_app_clean_size, "field 'mTvAppCleanSize'", TextView.class);
    target.mVgImageClean = Utils.findRequiredViewAsType(source, R.id.vgImageClean, "field 'mVgImageClean'", ViewGroup.class);
    target.layoutAd = Utils.findRequiredViewAsType(source, R.id.layout_ad, "field 'layoutAd'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_app_clean_delete, "field 'mTvDelete' and method 'deleteApkOrApp'");
    target.mTvDelete = Utils.castView(view, R.id.tv_app_clean_delete, "field 'mTvDelete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteApkOrApp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrashCleanResultADActivity target = this.target;
    // Calling unbind twice fails, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTrashSize = null;
    target.mTvTrashSizeSuffix = null;
    target.mLayoutAppTrash = null;
    target.mTvAppCleanTitle = null;
    target.mLayoutAppCleanList = null;
    target.mTvAppCleanMore = null;
    target.mTvAppCleanSize = null;
    target.mVgImageClean = null;
    target.layoutAd = null;
    target.mTvDelete = null;

    // Detaching the listeners stops them from calling into the released activity.
    appCleanMoreView.setOnClickListener(null);
    appCleanMoreView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
