/*
 * Asks the user to confirm or cancel and reports the choice through TurnToSafeCallback. Clicks
 * from both buttons arrive at onClick, which picks the callback method by view id and then
 * dismisses the dialog in every case. onDestroy drops the callback so it cannot be called after
 * teardown.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;

public class TurnToSafeDialog extends BaseDialog  {

    TurnToSafeCallback callback;

    public void setCallback(TurnToSafeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        callback = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_turn_to_safe;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onBindView(View view) {

    }

    @Override
    protected void initData() {

    }

    public void onClick(View view) {
        // A click from any other id calls neither callback method but still closes the dialog.
        if (view.getId() == IdRes.btn_confirm) {
            if (callback != null) callback.onConfirm();
        } else if (view.getId() == IdRes.btn_cancel) {
            if (callback != null) callback.onCancel();
        }
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface TurnToSafeCallback {
        public void onConfirm();
        public void onCancel();
    }
}
