// Stand-in for Google sign-in (outside sign-in service): every result is cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (outside sign-in service). Without Google Play services every
 * sign-in result is a failure with status 12501 (sign-in cancelled).
 */
public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return new Task<GoogleSignInAccount>(false, null) {
            @Override
            public Exception getException() {
                return new ApiException(SIGN_IN_CANCELLED, "sign in cancelled");
            }
        };
    }
}
