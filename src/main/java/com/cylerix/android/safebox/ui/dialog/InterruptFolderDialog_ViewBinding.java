/*
 * Routes clicks on the cancel and confirm buttons of an InterruptFolderDialog to its onClick. No
 * fields are bound, since the dialog only reacts to clicks. unbind may run once and detaches both
 * listeners.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class InterruptFolderDialog_ViewBinding implements Unbinder {
    private InterruptFolderDialog target;

    private View cancelView;
    private View confirmView;

    @UiThread
    public InterruptFolderDialog_ViewBinding(final InterruptFolderDialog target, View source) {
        this.target = target;

        // The view is required; a missing id throws, with the quoted method name in the message.
        cancelView = Utils.findRequiredView(source, IdRes.btn_cancel, "method 'onClick'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        confirmView = Utils.findRequiredView(source, IdRes.btn_confirm, "method 'onClick'");
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        // target is checked and cleared in place, so a second unbind throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
