/*
 * A confirm/cancel dialog with a remind checkbox whose state is passed on with every outcome. The
 * checkbox listener keeps checked up to date, and initData shows it along with any non-empty
 * content and button texts. Confirm, cancel or back each pass checked to the matching
 * RemindListener method before the dialog closes. initView reports a show event through
 * onClickEvent.
 */
package com.cylerix.android.safebox.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.safebox.IdRes;
import com.cylerix.android.safebox.LayoutIds;

public class CommonRemindDialog extends BaseDialog {


    Button mBtnConfirm;
    Button mBtnCancle;
    TextView mTxtContent;

    CheckBox checkBox;
    /**
     * Last checkbox state; starts false and is passed as isTips to each listener call.
     */
    private boolean checked = false;

    RemindListener listener;

    String content ;
    String confirmText;
    String cancelText;

    public CommonRemindDialog() {

    }

    /**
     * Sets the listener and texts; the no-argument constructor leaves them null, so clicks then
     * only dismiss.
     */
    public CommonRemindDialog(String content, String confirmText, String cancelText, RemindListener listener) {
        this.listener = listener;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected void initView(View view) {
        onClickEvent("NotificationsDetainDialogShow");
    }

    @Override
    protected void initData() {
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(content)) {
            mTxtContent.setText(content);
        }
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(confirmText)) {
            mBtnConfirm.setText(confirmText);
        }
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(cancelText)) {
            mBtnCancle.setText(cancelText);
        }
        // Pushes the stored state into the checkbox, so the box starts unchecked unless checked
        // was already set.
        checkBox.setChecked(checked);
    }

    @Override
    protected void initListener() {
        checkBox.setOnCheckedChangeListener(this::onCheckChanged);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_secret_dialog;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(checked);
            }
        } else if (id == IdRes.btn_cancel) {
            if (listener != null) {
                listener.cancel(checked);
            }
        }
        // Dismisses on every click, whether or not a listener is set.
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed only when a listener is set; the listener then gets the checkbox state
        // and the dialog closes. Without a listener, returning false leaves back to the default
        // handling.
        if (listener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onBackPressed(checked);
            dismiss();
            return true;
        }
        return false;
    }

    public void onCheckChanged(CompoundButton buttonView, boolean checked) {
        this.checked = checked;
    }

    public interface RemindListener {
        void onConfirm(boolean isTips);

        void cancel(boolean isTips);

        void onBackPressed(boolean isTips);
    }
}
