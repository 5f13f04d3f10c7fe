/*
 * Connects TrashListActivity's view fields to its layout and undoes the connection. The
 * constructor looks up each id in the source view, checks its type and stores it straight into the
 * activity's field, then hooks clicks on the func layout to target.onClick. unbind may run only
 * once; afterwards the activity's fields are null, and a second call throws. target and funcView
 * are kept so that unbind can clear them.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepsecure.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Assigns the junk list's view fields from the inflated layout by id and sends taps on the clean
 * button to onClick. unbind sets them back to null.
 */
public class TrashListActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that to detect a repeated call.
   */
  public TrashListActivity target;

  /**
   * Held separately because unbind must remove the click listener after the activity's field has
   * been cleared.
   */
  public View funcView;

  @UiThread
  public TrashListActivity_ViewBinding(final TrashListActivity target, View source) {
    this.target = target;
    // Each required lookup throws IllegalStateException naming the field when the id is missing or
    // the view has another type, so the layout and the fields must match.
    target.trashRecyclerView = Utils.findRequiredViewAsType(source, R.id.trash_recycler_view, "field 'trashRecyclerView'", RecyclerView.class);
    target.lyTopHead = Utils.findRequiredViewAsType(source, R.id.ly_top_head, "field 'lyTopHead'", ViewGroup.class);
    target.lyScanItemList = Utils.findRequiredViewAsType(source, R.id.ly_scan_item_list, "field 'lyScanItemList'", ViewGroup.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mLayoutMain'", ViewGroup.class);
    target.lyTrashSize = Utils.findRequiredViewAsType(source, R.id.ly_trash_size, "field 'lyTrashSize'", ViewGroup.class);
    target.mScanPath = Utils.findRequiredViewAsType(source, R.id.scan_path, "field 'mScanPath'", TextView.class);
    // Looked up without a type check because the field is a plain View.
    target.mLayoutFunc = Utils.findRequiredView(source, R.id.layout_func, "field 'mLayoutFunc'");
    target.mTvFuncLoading = Utils.findRequiredViewAsType(source, R.id.tv_func_loading, "field 'mTvFuncLoading'", TextView.class);
    target.funcButton = Utils.findRequiredViewAsType(source, R.id.func_button, "field 'funcButton'", TextView.class);
    target.trashSizeView = Utils.findRequiredViewAsType(source, R.id.trash_size, "field 'trashSizeView'", TextView.class);
    target.trashSizeType = Utils.findRequiredViewAsType(source, R.id.trash_size_type, "field 'trashSizeType'", TextView.class);
    target.mLayoutTopInfo = Utils.findRequiredView(source, R.id.layout_top_info, "field 'mLayoutTopInfo'");
    target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
    target.mScanCacheCompleted = Utils.findRequiredViewAsType(source, R.id.scan_cache_completed, "field 'mScanCacheCompleted'", LottieAnimationView.class);
    target.mScanCacheLoading = Utils.findRequiredViewAsType(source, R.id.scan_cache_loading, "field 'mScanCacheLoading'", ProgressBar.class);
    target.mScanUninstallCompleted = Utils.findRequiredViewAsType(source, R.id.scan_uninstall_completed, "field 'mScanUninstallCompleted'", LottieAnimationView.class);
    target.mScanUninstallLoading = Utils.findRequiredViewAsType(source, R.id.scan_uninstall_loading, "field 'mScanUninstallLoading'", ProgressBar.class);
    target.mScanAdCompleted = Utils.findRequiredViewAsType(source, R.id.scan_ad_completed, "field 'mScanAdCompleted'", LottieAnimationView.class);
    target.mScanAdLoading = Utils.findRequiredViewAsType(source, R.id.scan_ad_loading, "field 'mScanAdLoading'", ProgressBar.class);
    target.mScanApkCompleted = Utils.findRequiredViewAsType(source, R.id.scan_apk_completed, "field 'mScanApkCompleted'", LottieAnimationView.class);
    target.mScanApkLoading = Utils.findRequiredViewAsType(source, R.id.scan_apk_loading, "field 'mScanApkLoading'", ProgressBar.class);
    // Taps are taken on the layout_func container, not on funcButton, so its whole area is
    // clickable.
    funcView = target.mLayoutFunc;
    // DebouncingOnClickListener drops a second click that comes before the first has finished, so
    // a quick double tap calls onClick once.
    funcView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrashListActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails the check above.
    this.target = null;
    target.trashRecyclerView = null;
    target.lyTopHead = null;
    target.lyScanItemList = null;
    target.pb = null;
    target.mLayoutMain = null;
    target.lyTrashSize = null;
    target.mScanPath = null;
    target.mLayoutFunc = null;
    target.mTvFuncLoading = null;
    target.funcButton = null;
    target.trashSizeView = null;
    target.trashSizeType = null;
    target.mLayoutTopInfo = null;
    target.titleDivider = null;
    target.mScanCacheCompleted = null;
    target.mScanCacheLoading = null;
    target.mScanUninstallCompleted = null;
    target.mScanUninstallLoading = null;
    target.mScanAdCompleted = null;
    target.mScanAdLoading = null;
    target.mScanApkCompleted = null;
    target.mScanApkLoading = null;
    // Removing the listener drops the anonymous listener's reference to the activity, which the
    // view would otherwise keep.
    funcView.setOnClickListener(null);
    funcView = null;
  }
}
