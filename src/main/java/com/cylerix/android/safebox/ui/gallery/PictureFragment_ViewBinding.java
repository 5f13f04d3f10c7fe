/*
 * Butter Knife binding for PictureFragment. The constructor finds the recycler and the empty-view
 * ViewStub in the root view and assigns them to the fragment's fields, throwing if either is
 * missing or has another type. unbind nulls both fields, and a second call throws
 * IllegalStateException.
 */
package com.cylerix.android.safebox.ui.gallery;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.safebox.IdRes;

import butterknife.Unbinder;

public class PictureFragment_ViewBinding implements Unbinder {
  private PictureFragment target;

  @UiThread
  public PictureFragment_ViewBinding(PictureFragment target, View source) {
    this.target = target;

    target.picRecycler = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.pic_recycler, "field 'picRecycler'", RecyclerView.class);
    target.viewStub = butterknife.internal.Utils.findRequiredViewAsType(source, IdRes.empty_picture_view, "field 'viewStub'", ViewStub.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PictureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.picRecycler = null;
    target.viewStub = null;
  }
}
