/*
 * Declares a permission-confirmation dialog on the dialog_permission_confirm layout. Its confirm
 * button is bound by PermissionConfirmDialog_ViewBinding, and its setup hooks are empty.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.cylerix.android.keepsecure.R;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;

public class PermissionConfirmDialog extends BaseDialog {

    /**
     * Assigned from btn_confirm by the binding and cleared to null by unbind.
     */
    public Button mConfirmBtn;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_confirm;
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
        return false;
    }

    public void onClick(View v) {
        throw null;
    }
}
