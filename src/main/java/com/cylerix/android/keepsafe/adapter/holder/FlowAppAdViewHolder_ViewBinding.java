/*
 * Binds the ad container and the native ad view from an item view into the holder's fields, and
 * clears them again on unbind.
 */
package com.cylerix.android.keepsafe.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class FlowAppAdViewHolder_ViewBinding implements Unbinder {
  private FlowAppAdViewHolder target;

  @UiThread
  public FlowAppAdViewHolder_ViewBinding(FlowAppAdViewHolder target, View source) {
    this.target = target;

    // ButterKnife throws if the view is missing or has another type, naming the field in the
    // message.
    target.layoutAd = Utils.findRequiredViewAsType(source, R.id.ly_ad, "field 'layoutAd'", RelativeLayout.class);
    target.unifiedNativeAdView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'unifiedNativeAdView'", UnifiedNativeAdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowAppAdViewHolder target = this.target;
    // A second unbind call fails here because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutAd = null;
    target.unifiedNativeAdView = null;
  }
}
