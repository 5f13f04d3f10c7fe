/*
 * Shows one message with a confirm button. Callers set the message and an optional listener before
 * the view is initialised, and initView copies the message into the bound text view. A confirm
 * click notifies the listener and closes the dialog.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.safebox.LayoutIds;

public class TipDialog extends BaseDialog  {
    TextView mContentView;
    String message;
    TipDialogListener listener;

    public void setListener(TipDialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_tip_layout;
    }

    @Override
    protected void initView() {
        // mContentView must already be bound here; a message set after this call is not shown.
        mContentView.setText(message);
    }

    @Override
    protected void onBindView(View view) {

    }

    @Override
    protected void initData() {

    }

    public void onClick(View view) {
        // The listener is optional; the dialog is dismissed whether or not one is set.
        if (listener != null) listener.onConfirm(view);
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface TipDialogListener {
        public void onConfirm(View view);
    }

}
