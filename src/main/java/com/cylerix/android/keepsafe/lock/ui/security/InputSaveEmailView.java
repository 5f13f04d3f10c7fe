/*
 * Callback the email-saving presenter invokes after storing the address.
 */
package com.cylerix.android.keepsafe.lock.ui.security;

import com.pelrivik.android.base.IBaseView;

public interface InputSaveEmailView extends IBaseView {
    void onEmailSaved(boolean result);
}
