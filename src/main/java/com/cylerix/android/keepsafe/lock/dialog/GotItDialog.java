/*
 * Shows a one-button notice whose text depends on the boolean argument "type_unlock_way": true
 * selects the pattern message, and false or absent selects the PIN message.
 * GotItDialog_ViewBinding fills content and sends button taps to clickView, which tells the
 * optional listener and then closes the dialog.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;

public class GotItDialog extends BaseDialog {
    /**
     * Package-private so GotItDialog_ViewBinding can assign it.
     */
    TextView content;

    private OnGotItListener listener;
    private boolean isPatternUnlock;

    public void setListener(OnGotItListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is notified before the dialog is dismissed.
     */
    public void clickView(View view) {
        if (listener != null) {
            listener.onGotIt();
        }
        // Dismisses even after the host's state has been saved, where plain dismiss() would throw.
        dismissAllowingStateLoss();
    }

    @Override
    protected void initData() {
        // Reads the flag that initViews stores, so initViews must have run first.
        if (isPatternUnlock) {
            content.setText(R.string.tip_fingerprint_unlock_failed_pattern);
        } else {
            content.setText(R.string.tip_fingerprint_unlock_failed_pin);
        }
    }

    @Override
    protected void initViews(View root) {
        // The arguments bundle must be set, or getBoolean is called on null. A missing key gives
        // false, which shows the PIN text.
        isPatternUnlock = getArguments().getBoolean("type_unlock_way", false);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves every key, Back included, to default handling.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_got_it;
    }


    public interface OnGotItListener {
        void onGotIt();
    }
}
