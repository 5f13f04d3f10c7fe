/*
 * Stores three callbacks through setListeners and wires them to the dialog's two buttons and its
 * close icon in initListener. Each handler dismisses the dialog first and then runs its callback
 * if it was set, so setListeners must be called before the views are bound.
 */
package com.cylerix.android.keepsafe.ui.permission;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;

/**
 * Asks whether the user turned auto-start on: "Turned on", "Not yet" or the close icon. Each
 * answer runs its listener and dismisses the dialog.
 */
public class PermissionUserCheckDialog extends BaseDialog {
    private View.OnClickListener openedListener;
    private View.OnClickListener unopenedListener;
    private Runnable closeListener;

    /**
     * Any of the three may be null, and that control then only dismisses the dialog.
     */
    public void setListeners(View.OnClickListener opened, View.OnClickListener unopened, Runnable closed) {
        this.openedListener = opened;
        this.unopenedListener = unopened;
        this.closeListener = closed;
    }

    /**
     * The fixed tag lets the fragment manager find this dialog by name.
     */
    public void showDialog(FragmentManager manager) {
        show(manager, "PermissionUserCheckDialog");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_permission_user_check;
    }

    @Override
    protected void initListener(View rootView) {
        rootView.findViewById(R.id.btn_opened).setOnClickListener(v -> {
            // The dismiss comes first, so the callback may safely open another dialog or screen.
            dismissAllowingStateLoss();
            if (openedListener != null) openedListener.onClick(v);
        });
        rootView.findViewById(R.id.btn_unopened).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (unopenedListener != null) unopenedListener.onClick(v);
        });
        rootView.findViewById(R.id.ivClose).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (closeListener != null) closeListener.run();
        });
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves back and other keys to the default dialog handling.
        return false;
    }
}
