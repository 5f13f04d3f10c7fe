/*
 * A confirm/cancel dialog that interrupts a running job. The "dialog_interrupt_flag" argument
 * chooses what confirm posts: InterruptCommand for "dialog_interrupt_gallery", or
 * InterruptSafeCommand for "dialog_interrupt_safe", which is the event HSafeMediaService cancels
 * on. Either button reports an event, tells the optional FolderListener and dismisses.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.EventBus;

public class InterruptFolderDialog extends BaseDialog {

    FolderListener listener;

    String flag;

    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        // Requires an arguments bundle that holds "dialog_interrupt_flag"; onClick calls equals on
        // flag directly.
        this.flag = getArguments().getString("dialog_interrupt_flag");
        L.d("InterruptDialog flag : " + flag);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_interrupt_folder;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.btn_confirm) {
            onClickEvent("SafeInYes");

            // Any other flag posts nothing, but onConfirm is still called.
            if (flag.equals("dialog_interrupt_gallery")) {
                EventBus.getInstance().post(new InterruptCommand());
            } else if (flag.equals("dialog_interrupt_safe")) {
                EventBus.getInstance().post(new InterruptSafeCommand());
            }
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == IdRes.btn_cancel) {
            onClickEvent("SafeInNo");
            if (listener != null) {
                listener.onCancel();
            }
        }
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the back key to the default handling.
        return false;
    }

    @Override
    public void onDestroy() {
        // The listener is dropped so the dialog stops referring to its host.
        this.listener = null;
        super.onDestroy();

    }

    public interface FolderListener {
        void onConfirm();

        void onCancel();
    }
}
