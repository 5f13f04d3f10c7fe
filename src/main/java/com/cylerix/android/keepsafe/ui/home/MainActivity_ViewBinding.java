/*
 * Binds MainActivity's six view fields to views in its layout by id, failing with an error that
 * names the field if a required view is missing or has the wrong type. unbind nulls those same
 * fields and drops the target, so it may run once per binding; a second call throws
 * IllegalStateException.
 */
package com.cylerix.android.keepsafe.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;
import com.flyco.tablayout.CommonTabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // The string names the field in the error thrown when the id is absent or the view has another
    // type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", CommonTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mIvBottomMask = Utils.findRequiredViewAsType(source, R.id.iv_bottom_mask, "field 'mIvBottomMask'", ImageView.class);
    // The divider is bound as a plain View, so no cast is needed.
    target.mBottomDivider = Utils.findRequiredView(source, R.id.bottom_divider, "field 'mBottomDivider'");
    target.ll_tab_guide = Utils.findRequiredViewAsType(source, R.id.ll_tab_guide, "field 'll_tab_guide'", LinearLayout.class);
    target.img_tab_guide_close = Utils.findRequiredViewAsType(source, R.id.img_tab_guide_close, "field 'img_tab_guide_close'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind fails fast at the check above.
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mIvBottomMask = null;
    target.mBottomDivider = null;
    target.ll_tab_guide = null;
    target.img_tab_guide_close = null;
  }
}
