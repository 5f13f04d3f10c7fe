/*
 * Reusable confirm dialog. Chainable setters store texts and options in fields, and onViewCreated
 * copies them into the common layout once. Clicks on the buttons and on the outer layout all go
 * through onClick, which dismisses the dialog and then calls every listener callback for that
 * side. cancelOnTouchOutside governs both outside taps and the back key.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;

/**
 * Two-button prompt (title, message, cancel on the left, confirm on the right). Texts are given as
 * strings or string resources before show; the listener gets the button's view id.
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener {

    private CharSequence title;
    private CharSequence content;
    private CharSequence confirmText;
    private CharSequence cancelText;
    /**
     * Defaults to true. When false, both an outside tap and the back key leave the dialog open.
     */
    private boolean cancelOnTouchOutside = true;
    /**
     * Optional; with none set, the buttons still dismiss.
     */
    private OnDialogClickListener listener;

    /** Left button is cancel, right button is confirm; callers implement the names they use. */
    public interface OnDialogClickListener {
        default void onCancel(@Nullable Integer viewId) {}

        default void onConfirm(@Nullable Integer viewId) {}

        default void onCancelClick(@Nullable Integer viewId) {}

        default void onConfirmClick(@Nullable Integer viewId) {}

        default void onLeftClick(@Nullable Integer viewId) {}

        default void onRightClick(@Nullable Integer viewId) {}
    }

    public interface OnBtnClickListener extends OnDialogClickListener {}

    public interface OnButtonClickListener extends OnDialogClickListener {}

    /** Confirm button of the custom delete/detail dialogs. */
    public interface ConfirmListener {
        void onConfirm(View view);
    }

    /**
     * Resource 0 becomes null, which setText then skips, so the layout's own text stays.
     */
    private String text(int res) {
        return res == 0 ? null : getAppContext().getString(res);
    }

    /**
     * Strings resolve through the app context, so the setters work before the dialog is attached.
     */
    private Context getAppContext() {
        return app.base.AppContextHolder.getInstance().getContext();
    }

    public CommonDialog setTitle(int res) { title = text(res); return this; }

    public CommonDialog setTitle(CharSequence text) { title = text; return this; }

    public CommonDialog setContent(int res) { content = text(res); return this; }

    public CommonDialog setContent(CharSequence text) { content = text; return this; }

    /**
     * Same as setContent(int); setConfirmText and setRightButton alias setConfirm, and
     * setLeftButton aliases setCancel.
     */
    public CommonDialog setMessage(int res) { return setContent(res); }

    public CommonDialog setConfirm(int res) { confirmText = text(res); return this; }

    public CommonDialog setConfirm(CharSequence text) { confirmText = text; return this; }

    public CommonDialog setConfirmText(int res) { return setConfirm(res); }

    public CommonDialog setRightButton(int res) { return setConfirm(res); }

    public CommonDialog setCancel(int res) { cancelText = text(res); return this; }

    public CommonDialog setCancel(CharSequence text) { cancelText = text; return this; }

    public CommonDialog setLeftButton(int res) { return setCancel(res); }

    public CommonDialog setCancelOnTouchOutside(boolean cancel) { cancelOnTouchOutside = cancel; return this; }

    public CommonDialog setOnDialogClickListener(OnDialogClickListener l) { listener = l; return this; }

    /**
     * All three listener setters replace the same single field, so only the last one given is
     * called.
     */
    public CommonDialog setOnBtnClickListener(OnDialogClickListener l) { listener = l; return this; }

    public CommonDialog setOnButtonClickListener(OnDialogClickListener l) { listener = l; return this; }

    public void showDialog(FragmentManager manager) {
        show(manager);
    }

    /**
     * Shows the dialog only when the context is a FragmentActivity; otherwise nothing happens.
     */
    public void show(Context context) {
        if (context instanceof FragmentActivity) {
            show(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common;
    }

    @Override
    protected void onViewCreated(View view) {
        // The fields are read only here, so texts set after the view is built do not reach the
        // screen.
        setText(view, R.id.tv_title, title);
        setText(view, R.id.tv_content, content);
        setText(view, R.id.btn_confirm, confirmText);
        setText(view, R.id.btn_cancel, cancelText);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        // The outer layout gets a click listener so that taps outside the card reach onClick.
        view.findViewById(R.id.rl_common_dialog).setOnClickListener(this);
    }

    /**
     * Null or empty text leaves the layout's default text in place.
     */
    private static void setText(View root, int id, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView) root.findViewById(id)).setText(text);
        }
    }

    /** Back closes the dialog unless outside touches are turned off. */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the event. Back is eaten only when cancelOnTouchOutside is
        // false. With the default true, this returns false for every key.
        return !cancelOnTouchOutside && keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            // Dismisses first, then calls all three cancel-side callbacks in a fixed order. A
            // listener that implements more than one of them runs each.
            dismiss();
            if (listener != null) {
                listener.onCancel(id);
                listener.onCancelClick(id);
                listener.onLeftClick(id);
            }
        } else if (id == R.id.btn_confirm) {
            dismiss();
            if (listener != null) {
                listener.onConfirm(id);
                listener.onConfirmClick(id);
                listener.onRightClick(id);
            }
        } else if (id == R.id.rl_common_dialog && cancelOnTouchOutside) {
            dismiss();
        }
    }
}
