/*
 * Callbacks through which DialogPresenter reports send-code and verify outcomes to its view.
 */
package com.cylerix.android.keepsafe.lock.dialog;

import com.pelrivik.android.base.IBaseFragmentView;

public interface SafeEmailView extends IBaseFragmentView<Object> {
    void onSendCodeResult(boolean success);

    void onVerifyResult(boolean success);
}
