/*
 * Drives a Facebook login through an off-screen LoginButton and reports the result to a
 * SocialAuthCallback. signIn either reports an existing access token at once or clicks the button.
 * When the login succeeds, the ProfileTracker starts, and the next profile change builds an
 * account with token, id, name and picture URL. Login errors go to onException. The object watches
 * its owner's lifecycle, and on destroy release stops tracking and unregisters the button, after
 * which signIn can only report an existing token.
 */
package com.syvitia.android.auth.fb;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syvitia.android.auth.SocialAuthCallback;
import com.syvitia.android.auth.model.SocialAuthAccount;

public class FacebookAuth implements LifecycleObserver {
    /**
     * Receiver of results; it may be null, so every use checks it first.
     */
    private SocialAuthCallback callback;
    /**
     * Links the LoginButton's registered callback to login results; it is cleared on release.
     */
    private CallbackManager callbackManager;
    /**
     * Started only after a login succeeds; its profile-change event produces the success report.
     */
    private ProfileTracker profileTracker;
    private LoginButton loginButton;

    /**
     * Registers as a lifecycle observer only when the context is a LifecycleOwner; otherwise
     * release must be called by hand. width and height size the profile picture URL.
     */
    public FacebookAuth(Context context, final int width, final int height, SocialAuthCallback callback) {
        this.callback = callback;

        //Observe the ON_DESTROY of Fragment or Activity Lifecycle
        // 判断所属的 LifecycleOwner 是否是 Fragment 或者 Activity
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }

        callbackManager = CallbackManager.Factory.create();
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if(currentProfile != null && FacebookAuth.this.callback != null){
                    SocialAuthAccount socialAuthAccount = new SocialAuthAccount();
                    // The token and user id come from the current access token, not from the
                    // profile.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    socialAuthAccount.setToken(accessToken.getToken());
                    socialAuthAccount.setUserId(accessToken.getUserId());
                    socialAuthAccount.setName(currentProfile.getName());
                    Uri uri = currentProfile.getProfilePictureUri(width, height);
                    // A missing picture URI becomes a null photo URL.
                    socialAuthAccount.setPhotoUrl(uri != null ? String.valueOf(uri) : null);
                    FacebookAuth.this.callback.onSuccess(socialAuthAccount);
                }
            }
        };

        loginButton = new LoginButton(context);
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success is not reported here; it waits for the profile change so that the name
                // and picture can be included.
                profileTracker.startTracking();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                if(FacebookAuth.this.callback != null){
                    FacebookAuth.this.callback.onException(error);
                }
            }
        });
    }

    /**
     * Runs on the owner's ON_DESTROY; each field is nulled after cleanup, so a second call does
     * nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release(){
        if(this.profileTracker != null){
            this.profileTracker.stopTracking();
            this.profileTracker = null;
        }
        if(this.loginButton != null){
            // The callback manager is dropped only together with the button, because unregistering
            // needs both.
            if(this.callbackManager != null){
                this.loginButton.unregisterCallback(this.callbackManager);
                this.callbackManager = null;
            }
            this.loginButton.invalidate();
            this.loginButton = null;
        }
    }

    /**
     * A cached token skips the login: success is reported with the token and user id only, with no
     * name or photo.
     */
    public void signIn(){
        AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null){
            SocialAuthAccount socialAuthAccount = new SocialAuthAccount();
            socialAuthAccount.setToken(token.getToken());
            socialAuthAccount.setUserId(token.getUserId());
            if(this.callback != null){
                this.callback.onSuccess(socialAuthAccount);
            }
        }else{
            // After release the button is gone and no login starts.
            if(this.loginButton != null){
                this.loginButton.performClick();
            }
        }
    }
}
