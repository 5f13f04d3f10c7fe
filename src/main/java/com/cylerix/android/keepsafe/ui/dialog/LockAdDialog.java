/*
 * Shows an ad dialog from the dialog_ad_lock layout with a download button and a close icon.
 * initView looks the views up and initListener wires them, so initView must run first. The
 * download button runs the constructor's listener without dismissing, while the close icon
 * dismisses.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cylerix.android.keepsecure.R;
import com.cylerix.android.keepsafe.ui.base.BaseDialog;

public class LockAdDialog extends BaseDialog {

    private Button mBtnDownLoad;

    private ImageView mIvClose;

    private View.OnClickListener mDownLoadListener;

    public LockAdDialog() {

    }

    public LockAdDialog(View.OnClickListener listener) {
        mDownLoadListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ad_lock;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // With the no-argument constructor the listener is null, so the download button gets no
        // click action.
        mBtnDownLoad.setOnClickListener(mDownLoadListener);
        mIvClose.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initView(View view) {
        mBtnDownLoad = view.findViewById(R.id.btn_download);
        mIvClose = view.findViewById(R.id.iv_close);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
