/*
 * Shows the dialog_update_loading layout as a plain dialog: no views are looked up, no data is
 * loaded and no listeners are set, so it only displays the layout.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;

import org.jetbrains.annotations.Nullable;

public final class SettingLoadingDialog extends BaseDialog {


    public void _$_clearFindViewByIdCache() {
    }

    @Override
    public boolean onKey(@Nullable DialogInterface dialog, int keyCode, @Nullable KeyEvent event) {
        // Returning false leaves key events unconsumed, so default key handling goes on.
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_loading;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initView(@Nullable View view) {

    }
}
