/*
 * Finds or creates a single account of the app's account type, then marks it syncable and
 * auto-syncing for the app's provider authority. After that, callers can request manual syncs on
 * it. initAccount must run first, because it fills the static account that requestSync reads, and
 * requestSync does nothing while that field is null. enabled turns true only after both sync flags
 * are set.
 */
package com.cylerix.android.keepsafe.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import app.base.AppContextHolder;
import com.cylerix.android.keepsecure.R;

/**
 * Adds the app's own sync account and asks the system to sync it, which keeps the process alive.
 */
public class AccountHelper {
    /** True once the account exists and is set to sync. */
    public static boolean enabled = false;
    private static Account account;

    public static void initAccount(Context context) {
        Context app = context.getApplicationContext();
        AccountManager manager = AccountManager.get(app);
        String type = app.getString(R.string.account_type);
        Account[] accounts = manager.getAccountsByType(type);
        // Reuses the first existing account of the type. Otherwise it builds one named after the
        // app, which is added only on the next line.
        account = accounts.length > 0 ? accounts[0] : new Account(app.getString(R.string.app_name), type);
        // If adding the new account fails, this returns before the sync flags are set, so enabled
        // stays false.
        if (accounts.length == 0 && !manager.addAccountExplicitly(account, null, null)) {
            return;
        }
        String authority = app.getString(R.string.account_provider);
        // A syncable value of 1 plus automatic sync let the system schedule syncs for this account
        // and authority.
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        enabled = true;
    }

    public static void requestSync(boolean expedited) {
        Context context = AppContextHolder.getInstance().getContext();
        if (account == null || context == null) {
            return;
        }
        Bundle params = new Bundle();
        // expedited comes from the caller, while the manual flag is always set to true.
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, expedited);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(account, context.getString(R.string.account_provider), params);
    }
}
