/*
 * Connects LockSettingActivity to its inflated layout. It looks up each required view by id, casts
 * it to the field's type and assigns it to the activity. It sends check changes on both switches
 * to onCheckedChanged and clicks on the two rows to onViewClick. Views that get listeners are kept
 * so that unbind can detach them and null the activity's fields, and a second unbind throws.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsafe.lock.widget.LockSettingLayout;
import com.cylerix.android.keepsecure.R;

public class LockSettingActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which is how a repeated unbind is detected.
     */
    private LockSettingActivity target;
    /**
     * These four views are kept only so that unbind can remove their listeners.
     */
    private View viewSwitchFingerprint;
    private View viewSwitchHideTrail;
    private View viewResetLockPsw;
    private View viewSecretMail;

    @UiThread
    public LockSettingActivity_ViewBinding(final LockSettingActivity lockSettingActivity, View view) {
        this.target = lockSettingActivity;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type. The quoted field name is used in that error message.
        lockSettingActivity.mLockSettingLayout = Utils.findRequiredViewAsType(view, R.id.layout_lock_setting, "field 'mLockSettingLayout'", LockSettingLayout.class);
        View switchFingerprint = Utils.findRequiredView(view, R.id.switch_fingerprint, "field 'mSwitchFingerprint'");
        lockSettingActivity.mSwitchFingerprint = Utils.castView(switchFingerprint, R.id.switch_fingerprint, "field 'mSwitchFingerprint'", CheckBox.class);
        this.viewSwitchFingerprint = switchFingerprint;
        ((CompoundButton) switchFingerprint).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                lockSettingActivity.onCheckedChanged(compoundButton, isChecked);
            }
        });
        View switchHideTrail = Utils.findRequiredView(view, R.id.switch_hide_trail, "field 'mSwitchHideTrail'");
        lockSettingActivity.mSwitchHideTrail = Utils.castView(switchHideTrail, R.id.switch_hide_trail, "field 'mSwitchHideTrail'", CheckBox.class);
        this.viewSwitchHideTrail = switchHideTrail;
        ((CompoundButton) switchHideTrail).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                lockSettingActivity.onCheckedChanged(compoundButton, isChecked);
            }
        });
        lockSettingActivity.mTvEmailDesc = Utils.findRequiredViewAsType(view, R.id.tv_email_desc, "field 'mTvEmailDesc'", TextView.class);
        lockSettingActivity.mIvEmailRed = Utils.findRequiredViewAsType(view, R.id.iv_email_red, "field 'mIvEmailRed'", ImageView.class);
        // The description names the method being bound and appears in the error if the view is
        // missing.
        View resetLockPsw = Utils.findRequiredView(view, R.id.rl_reset_lock_psw, "method 'onViewClick'");
        this.viewResetLockPsw = resetLockPsw;
        // DebouncingOnClickListener drops rapid repeat clicks, so one tap cannot open two
        // fragments or two screens.
        resetLockPsw.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                lockSettingActivity.onViewClick(v);
            }
        });
        View secretMail = Utils.findRequiredView(view, R.id.ly_secret_mail, "method 'onViewClick'");
        this.viewSecretMail = secretMail;
        secretMail.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                lockSettingActivity.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LockSettingActivity lockSettingActivity = this.target;
        // Throws on a second call, when the bindings have already been cleared.
        if (lockSettingActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the other fields, so any later unbind reaches the check above.
        this.target = null;
        lockSettingActivity.mLockSettingLayout = null;
        lockSettingActivity.mSwitchFingerprint = null;
        lockSettingActivity.mSwitchHideTrail = null;
        lockSettingActivity.mTvEmailDesc = null;
        lockSettingActivity.mIvEmailRed = null;
        ((CompoundButton) this.viewSwitchFingerprint).setOnCheckedChangeListener(null);
        this.viewSwitchFingerprint = null;
        ((CompoundButton) this.viewSwitchHideTrail).setOnCheckedChangeListener(null);
        this.viewSwitchHideTrail = null;
        this.viewResetLockPsw.setOnClickListener(null);
        this.viewResetLockPsw = null;
        this.viewSecretMail.setOnClickListener(null);
        this.viewSecretMail = null;
    }
}
