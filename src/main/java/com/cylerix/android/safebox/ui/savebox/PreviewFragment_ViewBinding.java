/*
 * Binds PreviewFragment's image and btnVideo fields to the layout by id, and routes clicks on the
 * video button to the fragment's onClick through ButterKnife's DebouncingOnClickListener. unbind,
 * allowed only once, nulls both fields and removes the listener.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.ViewIds;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PreviewFragment_ViewBinding implements Unbinder {
  private PreviewFragment target;

  private View buttonVideoView;

  @UiThread
  public PreviewFragment_ViewBinding(final PreviewFragment target, View source) {
    this.target = target;

    View view;
    // This throws if preview_image is missing or is not an ImageViewTouch.
    target.image = Utils.findRequiredViewAsType(source, ViewIds.preview_image, "field 'image'", ImageViewTouch.class);
    // The video button is found once, then used both as the btnVideo field and as the click
    // source.
    view = Utils.findRequiredView(source, ViewIds.button_video, "field 'btnVideo' and method 'onClick'");
    target.btnVideo = Utils.castView(view, ViewIds.button_video, "field 'btnVideo'", ImageView.class);
    buttonVideoView = view;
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
    PreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.btnVideo = null;

    // Removing the listener drops the button's reference back to the fragment.
    buttonVideoView.setOnClickListener(null);
    buttonVideoView = null;
  }
}
