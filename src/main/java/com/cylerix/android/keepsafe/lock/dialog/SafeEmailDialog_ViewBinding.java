/*
 * Binds SafeEmailDialog's layout. The constructor assigns nine view fields on the dialog, gives
 * the two edit fields focus listeners that forward to onFocusChange, and gives four views
 * debouncing click listeners that forward to onClick, which dispatches by id. The six listened-to
 * views are kept here so unbind can detach them. unbind nulls the nine dialog fields and removes
 * all six listeners. It may run only once, since a second call finds target null and throws.
 * Nulling countDownButton is what makes onCountdownChanged return early after unbinding.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cylerix.android.keepsecure.R;

public class SafeEmailDialog_ViewBinding implements Unbinder {
    private SafeEmailDialog target;

    /**
     * Views with listeners are held here so unbind can remove them.
     */
    private View newEmailView;

    private View identifyCodeView;

    private View countDownButtonView;

    private View deleteView;

    private View saveCancelView;

    private View saveConfirmView;

    @UiThread
    public SafeEmailDialog_ViewBinding(final SafeEmailDialog target, View source) {
        this.target = target;

        View view;
        // Throws at bind time if the view is missing or is not a TextView.
        target.mOldEmail = Utils.findRequiredViewAsType(source, R.id.et_dialog_email_old_account, "field 'mOldEmail'", TextView.class);
        // The same view serves as the mNewEmail field and as the focus source. The description
        // string only appears in the error message.
        view = Utils.findRequiredView(source, R.id.et_dialog_email_account, "field 'mNewEmail' and method 'onFocusChange'");
        // castView throws if the view is not an EditText.
        target.mNewEmail = Utils.castView(view, R.id.et_dialog_email_account, "field 'mNewEmail'", EditText.class);
        newEmailView = view;
        // Focus changes are forwarded directly, without debouncing.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onFocusChange(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_change_save_email_identify, "field 'identifyCode' and method 'onFocusChange'");
        target.identifyCode = Utils.castView(view, R.id.et_change_save_email_identify, "field 'identifyCode'", EditText.class);
        identifyCodeView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onFocusChange(p0, p1);
            }
        });
        // The send button is both a field, enabled and disabled by the dialog, and a click source.
        view = Utils.findRequiredView(source, R.id.btn_get_save_email_identify, "field 'countDownButton' and method 'onClick'");
        target.countDownButton = Utils.castView(view, R.id.btn_get_save_email_identify, "field 'countDownButton'", TextView.class);
        countDownButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mNewEmailLayout = Utils.findRequiredViewAsType(source, R.id.new_email_layout, "field 'mNewEmailLayout'", LinearLayout.class);
        target.mIdentifyCodeLayout = Utils.findRequiredViewAsType(source, R.id.identify_layout, "field 'mIdentifyCodeLayout'", LinearLayout.class);
        // mDel is stored on the dialog so its visibility can follow the new-email text.
        view = Utils.findRequiredView(source, R.id.delete_dialog_email_account, "field 'mDel' and method 'onClick'");
        target.mDel = Utils.castView(view, R.id.delete_dialog_email_account, "field 'mDel'", ImageView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // mBtn and mLinearLayout are the target and content views for the keyboard scroll.
        target.mBtn = Utils.findRequiredViewAsType(source, R.id.btn_layout, "field 'mBtn'", LinearLayout.class);
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.dialog_layout, "field 'mLinearLayout'", FrameLayout.class);
        // The cancel and confirm buttons are not dialog fields. Only this class keeps them, for
        // unbind.
        view = Utils.findRequiredView(source, R.id.btn_save_cancel, "method 'onClick'");
        saveCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save_confirm, "method 'onClick'");
        saveConfirmView = view;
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
        // The local copy lets this.target be cleared before the dialog's fields are reset.
        SafeEmailDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mOldEmail = null;
        target.mNewEmail = null;
        target.identifyCode = null;
        // After this, onCountdownChanged returns early.
        target.countDownButton = null;
        target.mNewEmailLayout = null;
        target.mIdentifyCodeLayout = null;
        target.mDel = null;
        target.mBtn = null;
        target.mLinearLayout = null;

        // Detaching every listener drops the views' references to the dialog.
        newEmailView.setOnFocusChangeListener(null);
        newEmailView = null;
        identifyCodeView.setOnFocusChangeListener(null);
        identifyCodeView = null;
        countDownButtonView.setOnClickListener(null);
        countDownButtonView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        saveCancelView.setOnClickListener(null);
        saveCancelView = null;
        saveConfirmView.setOnClickListener(null);
        saveConfirmView = null;
    }
}
