/*
 * Prompts whether to stop the recycle operation and pauses it over the event bus while the prompt
 * is shown. initView posts a paused WaitRecycleCommand. Confirm posts InterruptRecycleCommand and
 * cancel does not. Each button then posts an unpaused WaitRecycleCommand, dismisses, and only
 * after that calls the matching callback method.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.command.InterruptRecycleCommand;
import com.cylerix.android.safebox.command.WaitRecycleCommand;
import com.pelrivik.android.base.EventBus;

/**
 * Interrupt operation dialog
 */
public class InterruptRecycleDialog extends BaseDialog {

    /**
     * Held strongly until onDestroy sets it to null; setCallback must run before a click for
     * onConfirm or onCancel to be delivered.
     */
    RecycleDialogCallback callback;
    TextView content;

    public void setCallback(RecycleDialogCallback callback) {
        this.callback = callback;
    }

    private int mediaType = -1;

    @Override
    protected void initView(View view) {
        WaitRecycleCommand pauseEvent = new WaitRecycleCommand();
        pauseEvent.paused = true;
        EventBus.getInstance().post(pauseEvent);
    }

    @Override
    protected int getLayoutId() {
        // Shares the dialog_interrupt_safe layout with InterruptSafeDialog.
        return LayoutIds.dialog_interrupt_safe;
    }

    @Override
    protected void initData() {
        onClickEvent("VaultFilesUnlockDialogShow");

        content.setText(ResStrings.dialog_content_stop_delete_pic);
    }

    @Override
    protected void initListener() {
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == IdRes.btn_confirm) {
            onClickEvent("VaultFilesUnlockDialogConfirmClick");
            // Only the confirm path posts the interrupt; it goes out ahead of the unpaused
            // WaitRecycleCommand below.
            EventBus.getInstance().post(new InterruptRecycleCommand());
            WaitRecycleCommand pauseEvent = new WaitRecycleCommand();
            pauseEvent.paused = false;
            EventBus.getInstance().post(pauseEvent);
            // Here dismiss comes before the callback, unlike InterruptGalleryDialog, where the
            // callback runs first.
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        } else if (id == IdRes.btn_cancel) {
            if (1 == mediaType || 2 == mediaType) {
                onClickEvent("SafeOutNo");
            }

            WaitRecycleCommand pauseEvent = new WaitRecycleCommand();
            pauseEvent.paused = false;
            EventBus.getInstance().post(pauseEvent);
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        callback = null;
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key event, back included, to the dialog's default handling.
        return false;
    }

    public interface RecycleDialogCallback {
        /**
         * Continue
         */
        void onConfirm();

        /**
         * Cancel
         */
        void onCancel();
    }
}
