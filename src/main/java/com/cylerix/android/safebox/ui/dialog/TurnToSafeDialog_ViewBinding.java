/*
 * Attaches click handling for the cancel and confirm buttons of a TurnToSafeDialog, both
 * forwarding to its onClick. It keeps the two views so that unbind can remove their listeners. No
 * dialog fields are filled, so unbind only clears listeners, and calling it twice throws because
 * target is already null.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class TurnToSafeDialog_ViewBinding implements Unbinder {
    private TurnToSafeDialog target;

    private View viewCancel;

    private View viewConfirm;

    @UiThread
    public TurnToSafeDialog_ViewBinding(final TurnToSafeDialog target, View source) {
        this.target = target;

        View view;
        // Throws if btn_cancel is missing from the layout, naming onClick in the error text.
        view = Utils.findRequiredView(source, IdRes.btn_cancel, "method 'onClick'");
        viewCancel = view;
        // The debouncing listener filters rapid repeat clicks before the dialog sees them.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, IdRes.btn_confirm, "method 'onClick'");
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TurnToSafeDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
