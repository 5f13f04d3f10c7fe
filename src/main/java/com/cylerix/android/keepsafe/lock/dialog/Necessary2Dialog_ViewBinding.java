/*
 * Wires Necessary2Dialog's layout: btn_close and btn_permission_confirm both get debouncing click
 * listeners that forward to the same onClick, which tells them apart by view id. It assigns no
 * fields on the dialog. It keeps the two buttons only so unbind can remove their listeners. unbind
 * may run once, and a second call throws.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class Necessary2Dialog_ViewBinding implements Unbinder {
    private Necessary2Dialog target;

    private View closeButton;

    private View confirmButton;

    @UiThread
    public Necessary2Dialog_ViewBinding(final Necessary2Dialog target, View source) {
        this.target = target;

        View view;
        // Throws at bind time if the layout lacks btn_close.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_permission_confirm, "method 'onClick'");
        confirmButton = view;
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
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a repeated unbind throw.
        target = null;


        // Removing the listeners drops the buttons' references to the dialog.
        closeButton.setOnClickListener(null);
        closeButton = null;
        confirmButton.setOnClickListener(null);
        confirmButton = null;
    }
}
