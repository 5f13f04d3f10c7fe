/*
 * Receives the stages of a social sign-in: start, success with an account, error, exception and
 * finish.
 */
package com.syvitia.android.auth;

import com.syvitia.android.auth.model.SocialAuthAccount;

public interface SocialAuthCallback {
    void onFinish();
    void onException(Exception e);
    void onError(Object object);
    void onStart();
    void onSuccess(SocialAuthAccount account);
}
