/*
 * Fills a SecurityViewHolder's view fields by looking up each child of a row's root view by ID and
 * casting it to the declared type, and clears those fields again on unbind. The constructor must
 * run on the UI thread after the row layout is inflated. Utils.findRequiredViewAsType throws when
 * an ID is missing from the layout or the view has another type, and the quoted field name goes
 * into that error message. unbind may be called only once per binding.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class SecurityViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  private SecurityViewHolder holder;

  @UiThread
  public SecurityViewHolder_ViewBinding(SecurityViewHolder holder, View source) {
    this.holder = holder;

    // IDs come from two R classes; the fully qualified ones must stay qualified, since the imported
    // R is a different class.
    holder.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    holder.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    holder.tv_bom = Utils.findRequiredViewAsType(source, R.id.tv_bom, "field 'tv_bom'", TextView.class);
    holder.tv_ignore = Utils.findRequiredViewAsType(source, R.id.tv_ignore, "field 'tv_ignore'", TextView.class);
    holder.tv_repair = Utils.findRequiredViewAsType(source, R.id.tv_repair, "field 'tv_repair'", TextView.class);
    holder.vg_safe = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.vg_safe, "field 'vg_safe'", RelativeLayout.class);
    holder.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
    holder.imageView2 = Utils.findRequiredViewAsType(source, R.id.imageView2, "field 'imageView2'", ImageView.class);
    holder.imageView3 = Utils.findRequiredViewAsType(source, R.id.imageView3, "field 'imageView3'", ImageView.class);
    holder.imageView4 = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.imageView4, "field 'imageView4'", ImageView.class);
    holder.imageView5 = Utils.findRequiredViewAsType(source, com.cylerix.android.keepsafe.R.id.imageView5, "field 'imageView5'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local first lets the field be cleared before the views are, so the guard trips
    // on any later call.
    SecurityViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // After this, a second unbind throws IllegalStateException instead of silently nulling fields
    // again.
    this.holder = null;

    // Nulling each view field stops the holder from keeping the inflated views reachable after
    // unbinding.
    holder.iv_pic = null;
    holder.tv_title = null;
    holder.tv_bom = null;
    holder.tv_ignore = null;
    holder.tv_repair = null;
    holder.vg_safe = null;
    holder.imageView1 = null;
    holder.imageView2 = null;
    holder.imageView3 = null;
    holder.imageView4 = null;
    holder.imageView5 = null;
  }
}
