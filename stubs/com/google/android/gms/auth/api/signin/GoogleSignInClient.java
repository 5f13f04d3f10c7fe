// Stand-in for Google sign-in (outside sign-in service): its intent names a screen not here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Google sign-in client (outside sign-in service). The sign-in intent names
 * Google Play services' sign-in screen, which does not exist here.
 */
public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public void signOut() {
    }
}
