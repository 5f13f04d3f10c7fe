/*
 * A two-button message dialog set up through chained setters before it is shown. initData copies
 * each non-empty title, content and button text into the views, and the layout's own text stays
 * wherever a value is empty. The views and the click wiring come from CommonDialog_ViewBinding.
 * Each button calls its optional listener and then dismisses, and a BackKeyListener can take over
 * the back key.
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

public class CommonDialog extends BaseDialog {

    /**
     * Filled in by CommonDialog_ViewBinding; null before binding and after unbind.
     */
    TextView mTvTitle;
    Button mBtnConfirm;
    Button mBtnCancle;
    TextView mTxtContent;

    CancelListener cancelListener;
    ConfirmListener confirmListener;
    BackKeyListener backKeyListener;

    String title;
    String content;
    String confirmText;
    String cancelText;

    public CommonDialog() {

    }

    /**
     * Setters return this for chaining; values must be set before initData runs to be shown.
     */
    public CommonDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public CommonDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CommonDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected void initData() {
        // Each string is applied only when non-empty, so an unset value keeps the text from the
        // layout.
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(content)) {
            mTxtContent.setText(content);
        }
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(confirmText)) {
            mBtnConfirm.setText(confirmText);
        }
        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(cancelText)) {
            mBtnCancle.setText(cancelText);
        }
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.dialog_common_layout;
    }

    public void onClick(View view) {
        int id = view.getId();
        // The listener runs before dismiss, and the dialog closes even when no listener is set.
        if (id == IdRes.btn_confirm) {
            if (confirmListener != null) {
                confirmListener.onClick(view);
            }
            dismiss();
        } else if (id == IdRes.btn_cancel) {
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
            dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key only when a BackKeyListener is set; the dialog is not dismissed
        // here, so the listener decides what happens. Returning false leaves back to the default
        // handling.
        if (backKeyListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyListener.call();
            return true;
        }
        return false;
    }

    public CommonDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public interface ConfirmListener {
        void onClick(View view);
    }

    public interface CancelListener {
        void onClick(View view);
    }

    public interface BackKeyListener {
        void call();
    }
}
