/*
 * Binds a TipDialog to its layout by storing the content text view in mContentView and sending
 * confirm-button clicks to the dialog's onClick through a debouncing listener. unbind clears that
 * field and the listener, and a second call throws because target is already null.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class TipDialog_ViewBinding implements Unbinder {
    private TipDialog target;

    private View viewConfirm;

    @UiThread
    public TipDialog_ViewBinding(final TipDialog target, View source) {
        this.target = target;

        target.mContentView = Utils.findRequiredViewAsType(source, IdRes.dialog_content_text, "field 'mContentView'", TextView.class);
        View view;
        // Only a click handler is attached here; TipDialog has no field for the confirm button
        // itself.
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
        TipDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentView = null;

        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
