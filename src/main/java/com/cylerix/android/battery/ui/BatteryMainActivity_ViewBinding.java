/*
 * ButterKnife binder for BatteryMainActivity. The constructor finds the charge, health, mode and
 * scan views under the given root and sends each one's clicks through a debouncing listener to
 * target.onClickView. It keeps the views so that unbind can detach them later.
 */
package com.cylerix.android.battery.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.battery.R;

public class BatteryMainActivity_ViewBinding implements Unbinder {
    public BatteryMainActivity target;
    public View chargeView;
    public View healthView;
    public View modeView;
    public View scanView;

    @UiThread
    public BatteryMainActivity_ViewBinding(BatteryMainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, naming the onClickView binding, if the layout has no view with
        // this id.
        view = Utils.findRequiredView(source, R.id.charge, "method 'onClickView'");
        chargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                        target.onClickView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.health, "method 'onClickView'");
        healthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                        target.onClickView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.mode, "method 'onClickView'");
        modeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                        target.onClickView(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_scan, "method 'onClickView'");
        scanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                        target.onClickView(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind may run only once: target is nulled first, so a second call throws instead of
        // touching the cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing each listener drops its reference to the activity, so these views stop calling
        // it after unbinding.
        chargeView.setOnClickListener(null);
        chargeView = null;
        healthView.setOnClickListener(null);
        healthView = null;
        modeView.setOnClickListener(null);
        modeView = null;
        scanView.setOnClickListener(null);
        scanView = null;
    }
}
