package com.cylerix.android.keepsafe.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {

    public AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, which the framework calls before onBind, so onBind always has an
        // authenticator to return.
        authenticator = new AccountAuthenticator(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
