package com.pelrivik.android.base.common.dialog;

import android.view.View;

/**
 * The base library's confirm dialogs: callers build their own dialog views and report the confirm
 * tap through ConfirmListener.
 */
public class CommonDialog {

    public interface ConfirmListener {
        void onConfirm(View v);
    }
}
