/*
 * Carries the sign-in result passed to SocialAuthCallback.onSuccess; its getters return the token
 * and user id last set.
 */
package com.syvitia.android.auth.model;

public class SocialAuthAccount {
    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
    }

    public void setEmail(String email) {

    }

    public void setPhotoUrl(String url) {
    }
}
