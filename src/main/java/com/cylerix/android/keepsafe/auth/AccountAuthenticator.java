/*
 * Account authenticator whose every callback returns null: there is no properties editor, account
 * creation flow, credential check, token, token label, credential update or feature answer.
 * AccountHelper adds the account directly with addAccountExplicitly, without going through
 * addAccount here. No state is kept, so each method answers the same way on every call, whatever
 * arguments arrive.
 */
package com.cylerix.android.keepsafe.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the app's sync account. The account has no credentials, so every request
 * answers with nothing.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Keeps no fields; the context is only handed to the framework base class.
     */
    public AccountAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
