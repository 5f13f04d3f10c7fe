package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (outside sign-in service). Nobody is ever signed in
 * here, so there is no current token.
 */
public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
