/*
 * Wires SnapshotSettingDialog's layout in Butter Knife style without binding any fields. The rl
 * view calls onClickDismiss, while snapshot_setting and snapshot_clear both call onClick, which
 * tells them apart by view id. The three views are kept only so unbind can detach their listeners.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class SnapshotSettingDialog_ViewBinding implements Unbinder {
    private SnapshotSettingDialog target;

    private View viewRl;

    private View viewSnapshotSetting;

    private View viewSnapshotClear;

    @UiThread
    public SnapshotSettingDialog_ViewBinding(SnapshotSettingDialog target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id; the quoted text names the bound method in
        // that error.
        view = Utils.findRequiredView(source, R.id.rl, "method 'onClickDismiss'");
        viewRl = view;
        // Debouncing stops a quick double tap from dismissing twice or posting the clear command
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickDismiss();
            }
        });
        view = Utils.findRequiredView(source, R.id.snapshot_setting, "method 'onClick'");
        viewSnapshotSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.snapshot_clear, "method 'onClick'");
        viewSnapshotClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SnapshotSettingDialog target = this.target;
        // A second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the listeners are touched lets a repeated unbind fail at the check
        // above.
        this.target = null;

        // Each listener captured the dialog, so detaching them stops the views from holding on to
        // it.
        viewRl.setOnClickListener(null);
        viewRl = null;
        viewSnapshotSetting.setOnClickListener(null);
        viewSnapshotSetting = null;
        viewSnapshotClear.setOnClickListener(null);
        viewSnapshotClear = null;
    }
}
