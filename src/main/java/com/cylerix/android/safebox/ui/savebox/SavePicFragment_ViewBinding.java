/*
 * Binds SavePicFragment's views by id and wires its two floating buttons, and unbind clears them
 * again. The constructor fills picRecycler, emptyPage, mViewStub, mCameraBtn and
 * swipeRefreshLayout, and throws if a required view is missing. Clicks on the camera button go to
 * onClickCamera and clicks on the picture button go to clickView. Both button views are kept so
 * unbind can remove their listeners.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SavePicFragment_ViewBinding implements Unbinder {
  private SavePicFragment target;

  private View cameraView;

  private View pictureView;

  @UiThread
  public SavePicFragment_ViewBinding(final SavePicFragment target, View source) {
    this.target = target;

    View view;
    target.picRecycler = Utils.findRequiredViewAsType(source, com.cylerix.android.safebox.IdRes.save_pic_recycler, "field 'picRecycler'", RecyclerView.class);
    target.emptyPage = Utils.findRequiredViewAsType(source, com.cylerix.android.safebox.IdRes.layout_pic_empty, "field 'emptyPage'", RelativeLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, com.cylerix.android.safebox.IdRes.guide_view, "field 'mViewStub'", ViewStub.class);
    // The camera view is looked up once and then cast, so the field and the click listener share
    // the same view.
    view = Utils.findRequiredView(source, com.cylerix.android.safebox.IdRes.floating_camera, "field 'mCameraBtn' and method 'onClickCamera'");
    target.mCameraBtn = Utils.castView(view, com.cylerix.android.safebox.IdRes.floating_camera, "field 'mCameraBtn'", ImageView.class);
    cameraView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so a double tap sends a single
    // camera request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCamera(clicked);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, com.cylerix.android.safebox.IdRes.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, com.cylerix.android.safebox.IdRes.floating_picture, "method 'clickView'");
    pictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SavePicFragment target = this.target;
    // A second unbind throws, because the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picRecycler = null;
    target.emptyPage = null;
    target.mViewStub = null;
    target.mCameraBtn = null;
    target.swipeRefreshLayout = null;

    // Removing the listeners stops the buttons from holding a reference to the fragment once the
    // bindings are cleared.
    cameraView.setOnClickListener(null);
    cameraView = null;
    pictureView.setOnClickListener(null);
    pictureView = null;
  }
}
