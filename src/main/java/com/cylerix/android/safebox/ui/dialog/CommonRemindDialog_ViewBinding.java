/*
 * Binds a CommonRemindDialog to its layout. The constructor finds both buttons, the content text
 * and the remind checkbox by id, fills the dialog's fields, and sends both button clicks to
 * CommonRemindDialog.onClick through debouncing listeners. unbind may run once; it clears the
 * fields and detaches the click listeners.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.safebox.IdRes;

public class CommonRemindDialog_ViewBinding implements Unbinder {
    private CommonRemindDialog target;

    private View view1033;
    private View view1031;

    @UiThread
    public CommonRemindDialog_ViewBinding(final CommonRemindDialog target, View source) {
        this.target = target;


        // The button view is kept so unbind can remove its listener; the quoted text names the
        // field and method in the error raised when the id is absent.
        view1033 = Utils.findRequiredView(source, IdRes.btn_confirm, "field 'mBtnConfirm' and method 'onClick'");
        target.mBtnConfirm = Utils.castView(view1033, IdRes.btn_confirm, "field 'mBtnConfirm'", Button.class);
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
        // The checkbox gets no listener here; CommonRemindDialog.initListener attaches its change
        // handler.
        target.checkBox = Utils.findRequiredViewAsType(source, IdRes.cb_remind, "field 'checkBox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is cleared before the fields, so any later unbind throws.
        CommonRemindDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mBtnConfirm = null;
        target.mBtnCancle = null;
        target.mTxtContent = null;
        target.checkBox = null;

        // Detaching the listeners stops the buttons from keeping the dialog reachable.
        view1033.setOnClickListener(null);
        view1033 = null;
        view1031.setOnClickListener(null);
        view1031 = null;
    }
}
