/*
 * Prompts whether to stop an unlock or delete run and pauses it over the event bus while open.
 * initView posts a paused WaitSafeCommand. initData reads the media type and the action from the
 * arguments and picks the message. Confirm posts InterruptSafeCommand, unpauses, dismisses and
 * finishes the host activity. Cancel only unpauses and dismisses.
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
import com.cylerix.android.safebox.command.InterruptSafeCommand;
import com.cylerix.android.safebox.command.WaitSafeCommand;
import com.pelrivik.android.base.EventBus;

/**
 * Interrupt operation dialog
 */
public class InterruptSafeDialog extends BaseDialog {

    String action;

    TextView content;

    private int mediaType;

    @Override
    protected void initView(View view) {
        WaitSafeCommand pauseEvent = new WaitSafeCommand();
        pauseEvent.paused = true;
        EventBus.getInstance().post(pauseEvent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_interrupt_safe;
    }

    @Override
    protected void initData() {
        // The value defaults to 1. Types 1 and 2 get the SafeOut events in onClick; other types
        // get the VaultFiles events.
        mediaType = getArguments().getInt("dialog_interrupt_media_type", 1);
        if (1 != mediaType && 2 != mediaType) {
            onClickEvent("VaultFilesUnlockDialogShow");

        }
        action = getArguments().getString("edit_media_action");
        // An empty or missing action leaves the layout's own text. Any non-empty value other than
        // edit_media_action_unlock is shown with the delete text.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("edit_media_action_unlock")) {
                onClickEvent("UnlockDialogShow");
                content.setText(ResStrings.dialog_content_stop_unlock_pic);
            } else {
                onClickEvent("DeleteDialogShow");
                content.setText(ResStrings.dialog_content_stop_delete_pic);
            }
        }
    }

    @Override
    protected void initListener() {
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == IdRes.btn_confirm) {
            if (1 == mediaType || 2 == mediaType) {
                onClickEvent("SafeOutYes");
            } else {
                onClickEvent("VaultFilesUnlockDialogConfirmClick");

            }
            EventBus.getInstance().post(new InterruptSafeCommand());
            // Putting the constant first keeps this from throwing when action is null; a null
            // action then counts as delete.
            if ("edit_media_action_unlock".equals(action)) {
                onClickEvent("UnlockDialogConfirm");
            } else {
                onClickEvent("DeleteDialogConfirm");
            }
            WaitSafeCommand pauseEvent = new WaitSafeCommand();
            pauseEvent.paused = false;
            EventBus.getInstance().post(pauseEvent);
            dismiss();
            // Only confirm finishes the host activity; cancel leaves it open.
            getActivity().finish();

        } else if (id == IdRes.btn_cancel) {
            if (1 == mediaType || 2 == mediaType) {
                onClickEvent("SafeOutNo");
            }

            WaitSafeCommand pauseEvent = new WaitSafeCommand();
            pauseEvent.paused = false;
            EventBus.getInstance().post(pauseEvent);
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false means key events are not consumed here.
        return false;
    }

}
