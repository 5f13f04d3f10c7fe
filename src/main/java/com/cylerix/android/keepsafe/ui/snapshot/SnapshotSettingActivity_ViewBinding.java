/*
 * Connects views from the activity's layout to fields of a SnapshotSettingActivity and sends the
 * checked changes of two switches and three radio buttons to that activity's single
 * onCheckedChanged handler. The constructor looks up every view, checks its type and registers the
 * listeners. unbind reverses this by clearing the activity's fields and detaching each listener.
 * unbind may run only once per binding, because it marks the binding as cleared and a second call
 * throws.
 */
package com.cylerix.android.keepsafe.ui.snapshot;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class SnapshotSettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private SnapshotSettingActivity target;

  /**
   * These five fields keep the views that got a checked-change listener, so unbind can still
   * detach them after the activity's own fields are cleared.
   */
  private View switchVolumeView;
  private View mailInvaderPhotosSwitchView;
  private View onceView;
  private View secondaryView;
  private View thriceView;

  @UiThread
  public SnapshotSettingActivity_ViewBinding(final SnapshotSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source, and the description string, naming
    // the field and the handler, is what that failure reports.
    view = Utils.findRequiredView(source, R.id.switch_on_volume, "field 'mCamareVolumeSwitch' and method 'onCheckedChanged'");
    // castView additionally checks that the found view really is a Switch before it is stored in
    // the activity.
    target.mCamareVolumeSwitch = Utils.castView(view, R.id.switch_on_volume, "field 'mCamareVolumeSwitch'", Switch.class);
    switchVolumeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every listener in this constructor forwards to this same method, so the activity must
        // tell the buttons apart by the buttonView it receives.
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_on_mail_invader_photos, "field 'mMailInvaderPhotosSwitch' and method 'onCheckedChanged'");
    target.mMailInvaderPhotosSwitch = Utils.castView(view, R.id.switch_on_mail_invader_photos, "field 'mMailInvaderPhotosSwitch'", Switch.class);
    mailInvaderPhotosSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    // The description text gets no listener, so no view field is kept for it here.
    target.mMailInvaderPhotosDesc = Utils.findRequiredViewAsType(source, R.id.mail_invader_photo_desc, "field 'mMailInvaderPhotosDesc'", TextView.class);
    // The three radio buttons are wired the same way as the switches and share the same handler.
    view = Utils.findRequiredView(source, R.id.once, "field 'mOnce' and method 'onCheckedChanged'");
    target.mOnce = Utils.castView(view, R.id.once, "field 'mOnce'", RadioButton.class);
    onceView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.secondary, "field 'mSecondary' and method 'onCheckedChanged'");
    target.mSecondary = Utils.castView(view, R.id.secondary, "field 'mSecondary'", RadioButton.class);
    secondaryView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.thrice, "field 'mThrice' and method 'onCheckedChanged'");
    target.mThrice = Utils.castView(view, R.id.thrice, "field 'mThrice'", RadioButton.class);
    thriceView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    // The sound setting row is only stored, with no listener attached.
    target.settingSound = Utils.findRequiredViewAsType(source, R.id.setting_sound, "field 'settingSound'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first so its fields can be cleared after the field itself
    // has been set to null.
    SnapshotSettingActivity target = this.target;
    // A second call to unbind lands here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields stops the activity from holding views after unbinding.
    target.mCamareVolumeSwitch = null;
    target.mMailInvaderPhotosSwitch = null;
    target.mMailInvaderPhotosDesc = null;
    target.mOnce = null;
    target.mSecondary = null;
    target.mThrice = null;
    target.settingSound = null;

    ((CompoundButton) switchVolumeView).setOnCheckedChangeListener(null);
    // Its listener is removed first, so a later checked change cannot reach the unbound activity,
    // and then the stored view is dropped.
    switchVolumeView = null;
    ((CompoundButton) mailInvaderPhotosSwitchView).setOnCheckedChangeListener(null);
    mailInvaderPhotosSwitchView = null;
    ((CompoundButton) onceView).setOnCheckedChangeListener(null);
    onceView = null;
    ((CompoundButton) secondaryView).setOnCheckedChangeListener(null);
    secondaryView = null;
    ((CompoundButton) thriceView).setOnCheckedChangeListener(null);
    thriceView = null;
  }
}
