/*
 * Asks the user to confirm a file deletion in a dialog with a title, a subtitle and confirm and
 * cancel buttons. Both buttons are routed into onClick, which forwards the choice to an optional
 * ConfirmListener and then always dismisses.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.pelrivik.android.base.utils.CommonUtil;

public class DeleteFileConfirmDialog extends BaseDialog {

    public TextView tvTitle;

    public TextView tvSubTitle;

    /**
     * Optional. When it is null, both buttons only dismiss the dialog.
     */
    public ConfirmListener listener;

    /**
     * The button is told apart by view id. Any id other than the two buttons falls through to the
     * dismiss.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The listener is skipped when unset or when CommonUtil reports a fast click, but
                // the dialog is still dismissed below.
                if (listener != null && !CommonUtil.isFastClick()) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_confirm:
                if (listener != null && !CommonUtil.isFastClick()) {
                    // The fast-click guard applies to confirm just as it does to cancel.
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
        // Runs for every id, so the dialog closes even when the listener was skipped.
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_confirm;
    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return false;
    }

    /**
     * Receives at most one callback per button press.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

}
