/*
 * Wires a PreviewEditDialog to its inflated layout. The constructor stores the content text view
 * and confirm button in the dialog's fields. Clicks on both confirm and cancel go to the dialog's
 * single onClick, which has to tell them apart by view id. unbind reverses all of this and may run
 * only once.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class PreviewEditDialog_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a null value here marks the bindings as already cleared, so a second
     * unbind throws.
     */
    private PreviewEditDialog target;

    private View viewConfirm;

    private View viewCancel;

    @UiThread
    public PreviewEditDialog_ViewBinding(final PreviewEditDialog target, View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, IdRes.dialog_title_desc, "field 'content'", TextView.class);
        View view;
        // Throws if the id is absent from the layout; the quoted text names the field and method
        // in that error message.
        view = Utils.findRequiredView(source, IdRes.btn_confirm, "field 'confirm' and method 'onClick'");
        target.confirm = Utils.castView(view, IdRes.btn_confirm, "field 'confirm'", Button.class);
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, IdRes.btn_cancel, "method 'onClick'");
        viewCancel = view;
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
        PreviewEditDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
        target.confirm = null;

        // Removing the listeners drops the anonymous classes that reference the dialog, so the
        // views no longer point back to it.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
