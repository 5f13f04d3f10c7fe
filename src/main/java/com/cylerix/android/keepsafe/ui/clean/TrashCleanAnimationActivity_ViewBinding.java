/*
 * Looks up five views by id in the given source view and assigns them to the activity's fields.
 * findRequiredView calls are used, so each view must be present in the layout. unbind clears those
 * fields and the activity reference, so a second unbind throws IllegalStateException.
 */
package com.cylerix.android.keepsafe.ui.clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.cylerix.android.keepsecure.R;

import butterknife.internal.Utils;

public class TrashCleanAnimationActivity_ViewBinding implements Unbinder {
  public TrashCleanAnimationActivity activity;

  @UiThread
  public TrashCleanAnimationActivity_ViewBinding(TrashCleanAnimationActivity activity, View source) {
    this.activity = activity;
    activity.mFanView = Utils.findRequiredViewAsType(source, R.id.fan_view, "field 'mFanView'", ImageView.class);
    activity.tvCleanedSize = Utils.findRequiredViewAsType(source, R.id.trash_size, "field 'tvCleanedSize'", TextView.class);
    activity.tvUnit = Utils.findRequiredViewAsType(source, R.id.unit_tv, "field 'tvUnit'", TextView.class);
    activity.mLayoutMain = Utils.findRequiredView(source, R.id.layout_main, "field 'mLayoutMain'");
    activity.mRlAnim = Utils.findRequiredViewAsType(source, R.id.rotate_view, "field 'mRlAnim'", RelativeLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    TrashCleanAnimationActivity activity = this.activity;
    // A null activity means unbind already ran once.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.mFanView = null;
    activity.tvCleanedSize = null;
    activity.tvUnit = null;
    activity.mLayoutMain = null;
    activity.mRlAnim = null;
  }
}
