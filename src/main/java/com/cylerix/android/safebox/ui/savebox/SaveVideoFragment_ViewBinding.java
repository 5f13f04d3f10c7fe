/*
 * Binds SaveVideoFragment's view fields by id from the inflated layout and connects its two
 * floating buttons to onClickVideoCamera and clickView through debouncing click listeners. unbind
 * clears those fields and both listeners and may run only once.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylerix.android.safebox.IdRes;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SaveVideoFragment_ViewBinding implements Unbinder {

  private SaveVideoFragment target;

  /**
   * Both button views are kept only so unbind can remove their click listeners.
   */
  private View floatingVideoView;

  private View cameraButtonView;

  @UiThread
  public SaveVideoFragment_ViewBinding(final SaveVideoFragment fragment, View source) {
    target = fragment;

    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in the message.
    fragment.videoRecycler = Utils.findRequiredViewAsType(source, IdRes.save_video_recycler, "field 'videoRecycler'", RecyclerView.class);
    fragment.emptyPage = Utils.findRequiredViewAsType(source, IdRes.layout_video_empty, "field 'emptyPage'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, IdRes.floating_video_camera, "field 'mCameraBtn' and method 'onClickVideoCamera'");
    fragment.mCameraBtn = Utils.castView(view, IdRes.floating_video_camera, "field 'mCameraBtn'", ImageView.class);
    cameraButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClickVideoCamera(p0);
      }
    });
    fragment.swipeRefreshLayout = Utils.findRequiredViewAsType(source, IdRes.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // floating_video has no field; only its click handler is bound.
    view = Utils.findRequiredView(source, IdRes.floating_video, "method 'clickView'");
    floatingVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.clickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveVideoFragment target = this.target;
    // The target is nulled first, so a second call fails here instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoRecycler = null;
    target.emptyPage = null;
    target.mCameraBtn = null;
    target.swipeRefreshLayout = null;


    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;

    floatingVideoView.setOnClickListener(null);
    floatingVideoView = null;
  }
}
