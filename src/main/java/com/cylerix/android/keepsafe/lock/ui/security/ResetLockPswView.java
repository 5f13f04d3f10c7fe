/*
 * Fragment view told whether the emailed verification code was accepted.
 */
package com.cylerix.android.keepsafe.lock.ui.security;

import com.pelrivik.android.base.IBaseFragmentView;

public interface ResetLockPswView extends IBaseFragmentView<Object> {
    void onVerifyResult(boolean isVerify);
}
