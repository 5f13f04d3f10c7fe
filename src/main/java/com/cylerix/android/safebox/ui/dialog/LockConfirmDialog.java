/*
 * Asks the user to confirm one media action and then starts it. initData reads three media lists
 * from the arguments and takes the first non-empty one, in the order lock, unlock, delete, to set
 * actionType and the texts. On confirm, performConfirmAction starts HMediaService for lock or
 * HSafeMediaService for unlock and then calls onProceed; for delete it calls onDelete. Cancel
 * calls the cancel callback, and either button dismisses the dialog.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.android.skyunion.statistics.Crashlytics;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;
import com.cylerix.android.safebox.ResStrings;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.service.HMediaService;
import com.cylerix.android.safebox.service.HSafeMediaService;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

import java.util.ArrayList;

/**
 * Confirms locking, unlocking or deleting the selected media.
 *
 */
public class LockConfirmDialog extends BaseDialog {


    TextView content;
    TextView mTvFileName;
    Button confirm;
    private ArrayList<Media> lockMediaList;
    private ArrayList<Media> unlockMediaList;
    private ArrayList<Media> deleteMediaList;
    private int mediaType;
    private LockConfirmCancelCallback cancelCallback;
    /**
     * 0 means lock, 1 unlock, 2 delete, as set in initData. If all three lists are empty it stays
     * 0, so confirm takes the lock branch.
     */
    private int actionType = 0;

    @Override
    protected void initView(View view) {
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_lock_confirm;
    }

    @Override
    protected void initData() {
        mediaType = getArguments().getInt("dialog_interrupt_media_type", 1);
        lockMediaList = getArguments().getParcelableArrayList("select_lock_media");
        unlockMediaList = getArguments().getParcelableArrayList("select_unlock_media");
        deleteMediaList = getArguments().getParcelableArrayList("select_delete_media");

        // Types 1 and 2 hide the file-name row. Other types show the name of the first file in the
        // chosen list; for example, a path /x/a.jpg displays a.jpg.
        if (1 == mediaType || 2 == mediaType) {
            mTvFileName.setVisibility(View.GONE);
        } else {
            mTvFileName.setVisibility(View.VISIBLE);
        }

        // The branches exclude each other: with both the lock and unlock lists non-empty, only the
        // lock list is used and actionType is 0.
        if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(lockMediaList)) {
            actionType = 0;
            // The lock branch keeps the confirm button's text from the layout; the unlock and
            // delete branches replace it.
            content.setText(ResStrings.dialog_lock_confirm_content);
            // Checked against the visibility set just above, so a file name is only read when it
            // will be shown.
            if (mTvFileName.getVisibility() == View.VISIBLE) {
                mTvFileName.setText(com.blankj.utilcode.util.FileUtils.getFileName(lockMediaList.get(0).getPath()));
            }
        } else if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(unlockMediaList)) {
            actionType = 1;
            content.setText(ResStrings.dialog_unlock_confirm_content);
            confirm.setText(ResStrings.dialog_btn_confirm);
            if (mTvFileName.getVisibility() == View.VISIBLE) {
                mTvFileName.setText(com.blankj.utilcode.util.FileUtils.getFileName(unlockMediaList.get(0).getPath()));
            }
        } else if (com.blankj.utilcode.util.ObjectUtils.isNotEmpty(deleteMediaList)) {
            actionType = 2;
            content.setText(ResStrings.dialog_delete_confirm_content);
            confirm.setText(ResStrings.delete);
            if (mTvFileName.getVisibility() == View.VISIBLE) {
                mTvFileName.setText(com.blankj.utilcode.util.FileUtils.getFileName(deleteMediaList.get(0).getPath()));
            }
        }
    }

    private void performConfirmAction() {
        // A fast repeat click returns without acting, but onClick still dismisses the dialog
        // afterward.
        if (CommonUtil.isFastClick()) {
            return;
        }
        switch (actionType) {
            case 0: {
                try {
                    Intent intent = new Intent(getContext(), HMediaService.class);
                    intent.putExtra("select_lock_media", lockMediaList);
                    // ContextCompat picks startForegroundService or startService by API level. A
                    // failure here is recorded and logged, and onProceed is still called below.
                    ContextCompat.startForegroundService(getContext(), intent);
                } catch (Exception e) {
                    Crashlytics.recordThrottled(e);
                    L.log("Service error " + e.getMessage());
                }
                if (actionListener != null) {
                    actionListener.onProceed();
                }
                break;
            }
            case 1: {
                // Stored before the service starts, so InterruptSafeFolderDialog, which reads this
                // key, shows the unlock text.
                KeyValueStore.getInstance().putString("edit_media_action", "edit_media_action_unlock");
                try {
                    Intent intent = new Intent(getContext(), HSafeMediaService.class);
                    intent.putExtra("select_unlock_media", unlockMediaList);
                    ContextCompat.startForegroundService(getContext(), intent);
                } catch (Exception e) {
                    Crashlytics.recordThrottled(e);
                    L.log("Service error " + e.getMessage());
                }
                if (actionListener != null) {
                    actionListener.onProceed();
                }
                break;
            }
            case 2: {
                if (actionListener != null) {
                    // Delete starts no service here and passes no list; it only calls onDelete.
                    actionListener.onDelete();
                }
                break;
            }
        }
    }


    @Override
    protected void initListener() {
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == IdRes.btn_cancel) {
            if (cancelCallback != null) {
                cancelCallback.onCancel();
            }
        } else if (id == IdRes.btn_confirm) {
            performConfirmAction();
        }
        // Runs after either button, including when a fast click made performConfirmAction return
        // early.
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    public void setCancelCallback(LockConfirmCancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public interface LockConfirmCancelCallback {
        /**
         * Cancel
         */
        void onCancel();
    }

    /**
     * Optional: with no listener set, lock and unlock still start their services but nothing is
     * notified.
     */
    LockConfirmActionListener actionListener;

    public void setActionListener(LockConfirmActionListener listener) {
        this.actionListener = listener;
    }

    public interface LockConfirmActionListener {
        /**
         * Proceed with action
         */
        void onProceed();
        /**
         * Delete
         */
        void onDelete();
    }
}
