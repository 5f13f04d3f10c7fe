/*
 * Confirms unlocking a list of media taken from the arguments and runs the unlock through
 * MediaLoader. It reuses LockConfirmDialog's layout and changes the texts only when the list is
 * non-empty. On confirm it calls onApply, starts the unlock and dismisses; when the loader reports
 * back, it posts UpdateSingleEditCommand and calls onComplete. Cancel only dismisses.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.command.UpdateSingleEditCommand;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.pelrivik.android.base.EventBus;

import java.util.ArrayList;

/**
 * Confirms unlocking the previewed media.
 *
 */
public class PreviewEditDialog extends BaseDialog {

    Button confirm;
    TextView content;
    private ArrayList<Media> media;
    /**
     * Required before a confirm click, since both onClick and the loader callback call it
     * directly.
     */
    private PreviewEditListener listener;


    @Override
    protected void initView(View view) {
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_lock_confirm;
    }

    @Override
    protected void initData() {
        media = getArguments().getParcelableArrayList("select_unlock_media");
        if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(media)) {
            content.setText(ResStrings.dialog_unlock_confirm_content);
            confirm.setText(ResStrings.dialog_btn_confirm);
        }
    }

    @Override
    protected void initListener() {
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == IdRes.btn_confirm) {
            // onApply runs before the unlock starts, and dismiss follows once applyEdits returns,
            // without waiting for the loader callback.
            listener.onApply();
            applyEdits();
        }
        dismiss();


    }

    @Override
    public void onDetach() {
        // The list came from the arguments bundle; it is emptied and released when the dialog
        // detaches.
        if (media != null) {
            media.clear();
        }
        media = null;
        super.onDetach();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    private void applyEdits() {
        MediaLoader.unlockMedias(getContext(), media, new MediaLoader.OnMediaCallBack() {
            @Override
            public void onMediaLoaded(ArrayList<Media> list) {
                // UpdateSingleEditCommand is posted before onComplete is called.
                UpdateSingleEditCommand event = new UpdateSingleEditCommand();
                EventBus.getInstance().post(event);
                // Uses the outer dialog's listener field, so the listener must still be set when
                // the loader calls back.
                PreviewEditDialog.this.listener.onComplete();
            }
        });
    }

    public void setListener(PreviewEditListener listener) {
        this.listener = listener;
    }

    public interface PreviewEditListener {
        /**
         * Apply edit option
         */
        void onApply();
        /**
         * Edit action complete
         */
        void onComplete();
    }

}
