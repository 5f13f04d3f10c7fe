/*
 * Binds an UnlockView to the views inside a source view hierarchy and later releases that binding.
 * The constructor looks up each required view by resource id and stores it in a field of the
 * target. For six clickable views it also installs a DebouncingOnClickListener that forwards to
 * target.click(v), and it keeps those six views in its own fields. unbind nulls every target
 * field, detaches the six listeners and drops its own references. A second call to unbind throws
 * IllegalStateException.
 */
package com.cylerix.android.keepsafe.lock.view;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsecure.R;

public class UnlockView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the null check there is how a repeated unbind is detected.
   */
  private UnlockView target;

  /**
   * The six clickable views are kept here apart from the target's fields, so unbind can still
   * reach them to remove listeners after it has nulled the target.
   */
  private View updateTipView;

  private View adViewClosedView;

  private View unlockAdClosedView;

  private View vipView;

  /**
   * The confirm and cancel buttons have no field on the target, so these two references are the
   * only way unbind reaches their listeners.
   */
  private View confirmRequestView;

  private View cancelRequestView;

  @UiThread
  public UnlockView_ViewBinding(final UnlockView target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails with an exception that quotes the given description if
    // the id is absent or the view has another type, so every id listed here must exist in the
    // source layout.
    target.mUnLockLayout = Utils.findRequiredViewAsType(source, R.id.unlock_layout, "field 'mUnLockLayout'", RelativeLayout.class);
    target.mNumberUnLockView = Utils.findRequiredViewAsType(source, R.id.number_unlock_view, "field 'mNumberUnLockView'", NumberUnLockView.class);
    target.mGestureUnLockView = Utils.findRequiredViewAsType(source, R.id.gesture_unlock_view, "field 'mGestureUnLockView'", GestureUnLockView.class);
    target.textTip = Utils.findRequiredViewAsType(source, R.id.unlock_tip, "field 'textTip'", TextView.class);
    View view;
    // Each clickable view is found once as a plain View and then cast, so one reference serves
    // both the target field and the listener.
    view = Utils.findRequiredView(source, R.id.update_tip, "field 'textUpdateTip' and method 'click'");
    target.textUpdateTip = Utils.castView(view, R.id.update_tip, "field 'textUpdateTip'", TextView.class);
    updateTipView = view;
    // DebouncingOnClickListener ignores repeat taps that come too quickly after a handled one. All
    // six listeners call the same click method, which must tell the source apart by the view
    // passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.camera_surfaceview, "field 'mSurfaceView'", SurfaceView.class);
    // No type is requested for the portrait and landscape layouts, so they are bound as plain
    // View.
    target.mPortraitLayout = Utils.findRequiredView(source, R.id.portrait_layout, "field 'mPortraitLayout'");
    target.mLandscapeLayout = Utils.findRequiredView(source, R.id.landscape_layout, "field 'mLandscapeLayout'");
    target.lyPretend = Utils.findRequiredViewAsType(source, R.id.ly_pretend_view, "field 'lyPretend'", RelativeLayout.class);
    target.pretendContent = Utils.findRequiredViewAsType(source, R.id.pretend_content_view, "field 'pretendContent'", TextView.class);
    target.btnPretend = Utils.findRequiredViewAsType(source, R.id.pretend_btn_view, "field 'btnPretend'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", FrameLayout.class);
    View view2;
    view2 = Utils.findRequiredView(source, R.id.iv_adView_closed, "field 'mIvAdViewClosed' and method 'click'");
    target.mIvAdViewClosed = Utils.castView(view2, R.id.iv_adView_closed, "field 'mIvAdViewClosed'", ImageView.class);
    adViewClosedView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mTvAdViewClosed = Utils.findRequiredViewAsType(source, R.id.tv_adView_closed, "field 'mTvAdViewClosed'", TextView.class);
    target.mVAdViewClosed = Utils.findRequiredView(source, R.id.v_adView_closed, "field 'mVAdViewClosed'");
    target.lyAd = Utils.findRequiredViewAsType(source, R.id.unlock_ad, "field 'lyAd'", RelativeLayout.class);
    View view3;
    view3 = Utils.findRequiredView(source, R.id.iv_unlock_ad_closed, "field 'mIvUnlockAdClosed' and method 'click'");
    target.mIvUnlockAdClosed = Utils.castView(view3, R.id.iv_unlock_ad_closed, "field 'mIvUnlockAdClosed'", ImageView.class);
    unlockAdClosedView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mTvUnlockAdClosed = Utils.findRequiredViewAsType(source, R.id.tv_unlock_ad_closed, "field 'mTvUnlockAdClosed'", TextView.class);
    target.mLayoutGuide = Utils.findRequiredView(source, R.id.layout_unlock_guide, "field 'mLayoutGuide'");
    target.appIcon2 = Utils.findRequiredViewAsType(source, R.id.app_icon2, "field 'appIcon2'", ImageView.class);
    View view4;
    view4 = Utils.findRequiredView(source, R.id.img_vip, "field 'imgVip' and method 'click'");
    target.imgVip = Utils.castView(view4, R.id.img_vip, "field 'imgVip'", ImageView.class);
    vipView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.dialogRequest = Utils.findRequiredViewAsType(source, R.id.dialog_request, "field 'dialogRequest'", RelativeLayout.class);
    target.dialogContent = Utils.findRequiredViewAsType(source, R.id.dialog_content_req, "field 'dialogContent'", TextView.class);
    // Only the ViewStub itself is bound; whatever it inflates later is not reached by this
    // binding.
    target.mFingerprintViewStub = Utils.findRequiredViewAsType(source, R.id.fingerprint_unlock_view, "field 'mFingerprintViewStub'", ViewStub.class);
    View view5;
    // The description names only the method because this button has no field on the target.
    view5 = Utils.findRequiredView(source, R.id.btn_confirm_req, "method 'click'");
    confirmRequestView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // view5 is reused for the cancel button; confirmRequestView already holds the confirm button,
    // so nothing is lost.
    view5 = Utils.findRequiredView(source, R.id.btn_cancel_req, "method 'click'");
    cancelRequestView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UnlockView target = this.target;
    // Throwing here stops a second unbind from calling setOnClickListener on listener views that
    // the first call already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnLockLayout = null;
    target.mNumberUnLockView = null;
    target.mGestureUnLockView = null;
    target.textTip = null;
    target.textUpdateTip = null;
    target.appIcon = null;
    target.mSurfaceView = null;
    target.mPortraitLayout = null;
    target.mLandscapeLayout = null;
    target.lyPretend = null;
    target.pretendContent = null;
    target.btnPretend = null;
    target.adView = null;
    target.mIvAdViewClosed = null;
    target.mTvAdViewClosed = null;
    target.mVAdViewClosed = null;
    target.lyAd = null;
    target.mIvUnlockAdClosed = null;
    target.mTvUnlockAdClosed = null;
    target.mLayoutGuide = null;
    target.appIcon2 = null;
    target.imgVip = null;
    target.dialogRequest = null;
    target.dialogContent = null;
    target.mFingerprintViewStub = null;

    // The anonymous listeners capture target, so detaching them stops the views from keeping the
    // target reachable.
    updateTipView.setOnClickListener(null);
    updateTipView = null;
    adViewClosedView.setOnClickListener(null);
    adViewClosedView = null;
    unlockAdClosedView.setOnClickListener(null);
    unlockAdClosedView = null;
    vipView.setOnClickListener(null);
    vipView = null;
    confirmRequestView.setOnClickListener(null);
    confirmRequestView = null;
    cancelRequestView.setOnClickListener(null);
    cancelRequestView = null;
  }
}
