/*
 * Shows a confirm/cancel prompt about stopping gallery locking and coordinates with other code
 * over the event bus. initView posts a paused WaitCommand as soon as the view exists. initData
 * reads the media type from the arguments and sets the message. onClick posts InterruptCommand on
 * confirm and calls the softly held callback, then every click posts an unpaused WaitCommand and
 * dismisses. A host must call setCallback before a click to receive onConfirm or onCancel.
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
import com.cylerix.android.safebox.command.InterruptCommand;
import com.cylerix.android.safebox.command.WaitCommand;
import com.pelrivik.android.base.EventBus;

import java.lang.ref.SoftReference;

/**
 * Asks whether to stop locking gallery media. A paused WaitCommand is posted while the dialog is
 * shown, and an unpaused one is posted on any click.
 */
public class InterruptGalleryDialog extends BaseDialog {

    /**
     * Wrapped in a SoftReference, so the garbage collector may clear it while the dialog is open;
     * each use checks both the reference and get() before calling through it.
     */
    SoftReference<GalleryDialogCallback> callback;
    TextView content;

    public void setCallback(GalleryDialogCallback callback) {
        this.callback = new SoftReference<>(callback);
    }
    private int mediaType;

    @Override
    protected void initView(View view) {
        // Posting the pause here keeps it in effect for the whole time the prompt is visible;
        // onClick posts the matching unpause on either button.
        WaitCommand event = new WaitCommand();
        event.paused = true;
        EventBus.getInstance().post(event);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_interrupt;
    }

    @Override
    protected void initData() {
        // The value defaults to 1 when the argument is absent. Values other than 1 and 2 also fire
        // VaultFilesLockDialogShow, while LockDialogShow fires for every type.
        mediaType = getArguments().getInt("dialog_interrupt_media_type", 1);
        if (1 != mediaType && 2 != mediaType) {
            onClickEvent("VaultFilesLockDialogShow");
        }

        content.setText(ResStrings.dialog_content_stop_lock_pic);
        onClickEvent("LockDialogShow");


    }

    @Override
    protected void initListener() {
    }

    /**
     * InterruptCommand is posted before onConfirm runs. Both buttons then fall through to the
     * unpause post and the dismiss.
     */
    public void onClick(View view) {
        final int id = view.getId();
        if (id == IdRes.btn_confirm) {
            if (1 != mediaType && 2 != mediaType) {
                onClickEvent("VaultFilesLockDialogShow");
            } else {
                onClickEvent("SafeOutYes");
                onClickEvent("LockDialogConfirm");
            }
            EventBus.getInstance().post(new InterruptCommand());
            if (callback != null && callback.get() != null) {
                callback.get().onConfirm();
            }
        } else if (id == IdRes.btn_cancel) {
            onClickEvent("SafeOutNo");
            if (callback != null && callback.get() != null) {
                callback.get().onCancel();
            }
        }
        WaitCommand event = new WaitCommand();
        event.paused = false;
        EventBus.getInstance().post(event);
        dismiss();
    }

    @Override
    public void onDestroy() {
        if (callback != null) {
            callback.clear();
        }
        callback = null;
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public interface GalleryDialogCallback {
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
