/*
 * Connects a CommonDialog to its inflated layout. The constructor looks up the title, both buttons
 * and the content view by id, stores them in the dialog's fields, and routes both button clicks to
 * CommonDialog.onClick. unbind reverses this once, clearing the fields and listeners so the views
 * and the dialog no longer refer to each other.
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

public class CommonDialog_ViewBinding implements Unbinder {
    private CommonDialog target;

    private View view1033;
    private View view1031;

    @UiThread
    public CommonDialog_ViewBinding(final CommonDialog target, View source) {
        this.target = target;


        // findRequiredView and findRequiredViewAsType throw when the id is missing or the view has
        // the wrong type; the quoted text names the field in the message.
        target.mTvTitle = Utils.findRequiredViewAsType(source, IdRes.dialog_title, "field 'mTvTitle'", TextView.class);
        view1033 = Utils.findRequiredView(source, IdRes.btn_confirm, "field 'mBtnConfirm' and method 'onClick'");
        target.mBtnConfirm = Utils.castView(view1033, IdRes.btn_confirm, "field 'mBtnConfirm'", Button.class);
        // DebouncingOnClickListener drops repeat clicks that arrive before the main thread's next
        // pass, so a quick double tap calls onClick once.
        view1033.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        view1031 = Utils.findRequiredView(source, IdRes.btn_cancel, "field 'mBtnCancle' and method 'onClick'");
        target.mBtnCancle = Utils.castView(view1031, IdRes.btn_cancel, "field 'mBtnCancle'", Button.class);
        view1031.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.mTxtContent = Utils.findRequiredViewAsType(source, IdRes.dialog_content, "field 'mTxtContent'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target and then clearing it makes a second unbind throw instead of nulling the
        // fields again.
        CommonDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvTitle = null;
        target.mBtnConfirm = null;
        target.mBtnCancle = null;
        target.mTxtContent = null;

        // Removing the listeners stops the views from holding anonymous listeners that reference
        // the dialog.
        view1033.setOnClickListener(null);
        view1033 = null;
        view1031.setOnClickListener(null);
        view1031 = null;
    }
}
