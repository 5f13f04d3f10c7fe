/*
 * Asks whether to interrupt work and posts the matching interrupt command over the event bus.
 * initData reads a target flag from the arguments and the last action from KeyValueStore, where
 * LockConfirmDialog stores edit_media_action_unlock before starting an unlock. onClick posts
 * InterruptCommand or InterruptSafeCommand according to the flag, calls the callback, then
 * dismisses. Unlike the other interrupt dialogs, it posts no pause or unpause command.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;
import com.pelrivik.android.base.EventBus;

/**
 * Interrupt operation dialog
 *
 */
public class InterruptSafeFolderDialog extends BaseDialog {

    SafeFolderDialogCallback callback;
    TextView content;
    /**
     * Chooses what confirm posts: dialog_interrupt_gallery gives InterruptCommand,
     * dialog_interrupt_safe gives InterruptSafeCommand, and any other value posts nothing.
     */
    String flag;

    public void setCallback(SafeFolderDialogCallback callback) {
        this.callback = callback;
    }
    String action;

    @Override
    protected void initView(View view) {
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_interrupt_safe_folder;
    }

    @Override
    protected void initData() {
        flag = getArguments().getString("dialog_interrupt_flag");
        // Read from shared storage rather than the arguments. The empty default leaves the layout
        // text unchanged, and any non-unlock value shows the delete text.
        action = KeyValueStore.getInstance().getString("edit_media_action", "");
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("edit_media_action_unlock")) {
                content.setText(ResStrings.dialog_bgr_unlock_media);
            } else {
                content.setText(ResStrings.dialog_bgr_delete_media);
            }
        }
        L.log("InterruptDialog flag : " + flag);
    }

    @Override
    protected void initListener() {
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == IdRes.btn_confirm) {
            onClickEvent("SafeInYes");
            if (flag.equals("dialog_interrupt_gallery")) {
                EventBus.getInstance().post(new InterruptCommand());
            } else if (flag.equals("dialog_interrupt_safe")) {
                EventBus.getInstance().post(new InterruptSafeCommand());
            }
            if (callback != null) {
                callback.onConfirm();
            }
        } else if (id == IdRes.btn_cancel) {
            onClickEvent("SafeInNo");
            if (callback != null) {
                callback.onCancel();
            }
        }
        // Both buttons reach this dismiss after their callback has run.
        dismiss();
    }

    @Override
    public void onDestroy() {
        callback = null;
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface SafeFolderDialogCallback {
        /**
         * Confirm
         */
        void onConfirm();

        /**
         * Cancel
         */
        void onCancel();
    }
}
