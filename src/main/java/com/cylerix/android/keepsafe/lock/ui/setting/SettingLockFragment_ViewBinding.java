/*
 * Connects SettingLockFragment to its inflated layout: it finds each required view by id, stores
 * it in the fragment's fields, and attaches debounced click listeners to the switch and reset
 * buttons that forward to the fragment's onClick. unbind reverses this by clearing the fields and
 * listeners; a second unbind throws.
 */
package com.cylerix.android.keepsafe.lock.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsecure.R;

public class SettingLockFragment_ViewBinding implements Unbinder {
    private SettingLockFragment target;
    /**
     * These two views are kept so unbind can detach their click listeners after the fragment's
     * fields are cleared.
     */
    private View switchLockTypeView;
    private View resetButtonView;

    @UiThread
    public SettingLockFragment_ViewBinding(SettingLockFragment target, View source) {
        this.target = target;

        View view;
        // ButterKnife's required lookups throw IllegalStateException, naming the field in the
        // message, when the id is missing or the view has a different type.
        target.mTextTip = Utils.findRequiredViewAsType(source, R.id.setting_tip, "field 'mTextTip'", TextView.class);
        view = Utils.findRequiredView(source, R.id.switch_lock_type, "field 'mSwitchLockType' and method 'onClick'");
        target.mSwitchLockType = Utils.castView(view, R.id.switch_lock_type, "field 'mSwitchLockType'", ImageView.class);
        switchLockTypeView = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the previous one
        // has finished dispatching, so a double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.reset_psw, "field 'mResetButton' and method 'onClick'");
        target.mResetButton = Utils.castView(view, R.id.reset_psw, "field 'mResetButton'", TextView.class);
        resetButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mStep1 = Utils.findRequiredViewAsType(source, R.id.setp_1, "field 'mStep1'", TextView.class);
        target.mStep2 = Utils.findRequiredViewAsType(source, R.id.setp_2, "field 'mStep2'", ImageView.class);
        target.stepLine = Utils.findRequiredViewAsType(source, R.id.step_line, "field 'stepLine'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'icon'", ImageView.class);
        target.mNumberUnLockView = Utils.findRequiredViewAsType(source, R.id.number_unlock_view, "field 'mNumberUnLockView'", NumberUnLockView.class);
        target.mGestureUnLockView = Utils.findRequiredViewAsType(source, R.id.gesture_unlock_view, "field 'mGestureUnLockView'", GestureUnLockView.class);
        target.icProgress = Utils.findRequiredViewAsType(source, R.id.ic_progress, "field 'icProgress'", ImageView.class);
        target.lyLoading = Utils.findRequiredViewAsType(source, R.id.ly_loading, "field 'lyLoading'", RelativeLayout.class);
        target.anim = Utils.findRequiredViewAsType(source, R.id.lottie_anim, "field 'anim'", LottieAnimationView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingLockFragment target = this.target;
        // Clearing target first makes any later unbind fail here instead of running on null
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's view fields are null, which the fragment's null checks on anim
        // and mTextTip rely on.
        target.mTextTip = null;
        target.mSwitchLockType = null;
        target.mResetButton = null;
        target.mStep1 = null;
        target.mStep2 = null;
        target.stepLine = null;
        target.icon = null;
        target.mNumberUnLockView = null;
        target.mGestureUnLockView = null;
        target.icProgress = null;
        target.lyLoading = null;
        target.anim = null;

        switchLockTypeView.setOnClickListener(null);
        switchLockTypeView = null;
        resetButtonView.setOnClickListener(null);
        resetButtonView = null;
    }
}
