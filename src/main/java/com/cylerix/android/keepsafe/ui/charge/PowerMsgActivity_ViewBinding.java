/*
 * Binds PowerMsgActivity's public view fields to views in the inflated layout by resource id, and
 * routes clicks on the six charging-stage views to onDialogShow. The constructor must run before
 * the activity touches those fields. unbind reverses it by nulling every field and removing the
 * six listeners, and it may be called only once.
 */
package com.cylerix.android.keepsafe.ui.charge;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.CircleProgressBar;

public class PowerMsgActivity_ViewBinding implements Unbinder {
  /**
   * Nulled at the start of unbind; a null value marks the binding as already cleared.
   */
  public PowerMsgActivity target;
  
  /**
   * The six clickable views are kept here only so unbind can detach their listeners.
   */
  public View imgCharge1View;
  
  public View tvCharge1View;
  
  public View imgCharge2View;
  
  public View tvCharge2View;
  
  public View imgCharge3View;
  
  public View tvCharge3View;
  
  /**
   * Each required lookup throws if the id is missing from source, and the quoted description names
   * the field in the error. castView also throws if the view has another type.
   */
  @UiThread
  public PowerMsgActivity_ViewBinding(PowerMsgActivity target, View source) {
    this.target = target;
    target.back = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'back'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.circle_progress_bar, "field 'progressBar'", CircleProgressBar.class);
    target.parentBattery = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'parentBattery'", TextView.class);
    target.chargeTime = Utils.findRequiredViewAsType(source, R.id.tv_charge, "field 'chargeTime'", TextView.class);
    // The view is looked up once and used both for the field and for the listener, so both refer
    // to the same instance.
    View view = Utils.findRequiredView(source, R.id.img_charging_1, "field 'imgCharge1' and method 'onDialogShow'");
    target.imgCharge1 = Utils.castView(view, R.id.img_charging_1, "field 'imgCharge1'", ImageView.class);
    this.imgCharge1View = view;
    // Butter Knife's debouncing listener ignores repeat clicks that arrive before the next
    // main-thread pass, so a fast double tap calls onDialogShow once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onDialogShow(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.tv_normal_charge, "field 'tvCharge1' and method 'onDialogShow'");
    target.tvCharge1 = Utils.castView(view, R.id.tv_normal_charge, "field 'tvCharge1'", TextView.class);
    this.tvCharge1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onDialogShow(v);
          }
        });
    // The id without a number is the stage-2 icon, matching the case in onDialogShow that checks
    // chargeLevel 2.
    view = Utils.findRequiredView(source, R.id.img_charging, "field 'imgCharge2' and method 'onDialogShow'");
    target.imgCharge2 = Utils.castView(view, R.id.img_charging, "field 'imgCharge2'", ImageView.class);
    this.imgCharge2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onDialogShow(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.tv_charging_2, "field 'tvCharge2' and method 'onDialogShow'");
    target.tvCharge2 = Utils.castView(view, R.id.tv_charging_2, "field 'tvCharge2'", TextView.class);
    this.tvCharge2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onDialogShow(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.img_charging_3, "field 'imgCharge3' and method 'onDialogShow'");
    target.imgCharge3 = Utils.castView(view, R.id.img_charging_3, "field 'imgCharge3'", ImageView.class);
    this.imgCharge3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onDialogShow(v);
          }
        });
    view = Utils.findRequiredView(source, R.id.tv_turbulent, "field 'tvCharge3' and method 'onDialogShow'");
    target.tvCharge3 = Utils.castView(view, R.id.tv_turbulent, "field 'tvCharge3'", TextView.class);
    this.tvCharge3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onDialogShow(v);
          }
        });
    // The remaining views are bound without click handlers.
    target.lyCapacity = Utils.findRequiredViewAsType(source, R.id.ly_capacity, "field 'lyCapacity'", RelativeLayout.class);
    target.health = Utils.findRequiredViewAsType(source, R.id.desc_1, "field 'health'", TextView.class);
    target.capacity = Utils.findRequiredViewAsType(source, R.id.desc_2, "field 'capacity'", TextView.class);
    target.temperature = Utils.findRequiredViewAsType(source, R.id.desc_3, "field 'temperature'", TextView.class);
    target.voltage = Utils.findRequiredViewAsType(source, R.id.desc_4, "field 'voltage'", TextView.class);
    target.tvCharge = Utils.findRequiredViewAsType(source, R.id.tv_charging, "field 'tvCharge'", TextView.class);
    target.vgCharging = Utils.findRequiredViewAsType(source, R.id.vg_charging, "field 'vgCharging'", LinearLayout.class);
    target.vgUsing = Utils.findRequiredViewAsType(source, R.id.vg_using, "field 'vgUsing'", LinearLayout.class);
    target.txvWeb = Utils.findRequiredViewAsType(source, R.id.txv_web, "field 'txvWeb'", TextView.class);
    target.txvVideo = Utils.findRequiredViewAsType(source, R.id.txv_video, "field 'txvVideo'", TextView.class);
    target.txvPhone = Utils.findRequiredViewAsType(source, R.id.txv_phone, "field 'txvPhone'", TextView.class);
  }
  
  /**
   * Clears target first, so any second call reaches the throw below.
   */
  @Override
  @CallSuper
  public void unbind() {
    PowerMsgActivity powerMsgActivity = this.target;
    if (powerMsgActivity != null) {
      this.target = null;
      powerMsgActivity.back = null;
      powerMsgActivity.progressBar = null;
      powerMsgActivity.parentBattery = null;
      powerMsgActivity.chargeTime = null;
      powerMsgActivity.imgCharge1 = null;
      powerMsgActivity.tvCharge1 = null;
      powerMsgActivity.imgCharge2 = null;
      powerMsgActivity.tvCharge2 = null;
      powerMsgActivity.imgCharge3 = null;
      powerMsgActivity.tvCharge3 = null;
      powerMsgActivity.lyCapacity = null;
      powerMsgActivity.health = null;
      powerMsgActivity.capacity = null;
      powerMsgActivity.temperature = null;
      powerMsgActivity.voltage = null;
      powerMsgActivity.tvCharge = null;
      powerMsgActivity.vgCharging = null;
      powerMsgActivity.vgUsing = null;
      powerMsgActivity.txvWeb = null;
      powerMsgActivity.txvVideo = null;
      powerMsgActivity.txvPhone = null;
      // The anonymous listeners capture the activity, so clearing them keeps the views from
      // holding it after unbind.
      this.imgCharge1View.setOnClickListener(null);
      this.imgCharge1View = null;
      this.tvCharge1View.setOnClickListener(null);
      this.tvCharge1View = null;
      this.imgCharge2View.setOnClickListener(null);
      this.imgCharge2View = null;
      this.tvCharge2View.setOnClickListener(null);
      this.tvCharge2View = null;
      this.imgCharge3View.setOnClickListener(null);
      this.imgCharge3View = null;
      this.tvCharge3View.setOnClickListener(null);
      this.tvCharge3View = null;
      return;
    } 
    // Reached on any call after the first, since target was nulled then.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
