/*
 * Runs Google sign-in through an activity result and turns the returned account into a
 * SocialAuthAccount. signIn builds a client on first use that asks for an ID token for
 * serverClientId and the email. On later calls it signs out of that client first, then launches
 * the sign-in intent under a fixed request code and reports onStart. The host must pass its
 * onActivityResult calls to this object, which reports success, error or exception and then
 * onFinish.
 */
package com.syvitia.android.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.syvitia.android.auth.SocialAuthCallback;
import com.syvitia.android.auth.model.SocialAuthAccount;

public class GoogleAuth {
    /**
     * Request code that picks out the sign-in result among the host's activity results.
     */
    private final static int REQUEST_CODE = 7878;

    private Activity activity;
    private Fragment fragment;
    private String serverClientId;
    private SocialAuthCallback callback;
    private GoogleSignInClient signInClient;

    public GoogleAuth(Activity activity, String serverClientId, SocialAuthCallback callback){
        this.activity = activity;
        this.serverClientId = serverClientId;
        this.callback = callback;
    }

    public void signIn(){
        // The client is built once from serverClientId. Later calls reuse it after signing out of
        // it.
        if(signInClient == null){
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestIdToken(this.serverClientId);
            builder.requestEmail();
            GoogleSignInOptions gso = builder.build();
            signInClient = GoogleSignIn.getClient(this.activity, gso);
        }else{
            signInClient.signOut();
        }

        Intent signInIntent = signInClient.getSignInIntent();
        // The activity is tried first; the fragment branch runs only when activity is null.
        if(this.activity != null){
            this.activity.startActivityForResult(signInIntent, REQUEST_CODE);
        }else if(this.fragment != null){
            this.fragment.startActivityForResult(signInIntent, REQUEST_CODE);
        }

        // onStart fires once the intent is launched, not when the result arrives.
        if(this.callback != null){
            this.callback.onStart();
        }
    }

    /**
     * Only REQUEST_CODE results are parsed, but onFinish is still reported for any request code
     * when a callback is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == REQUEST_CODE) {
                if(this.callback != null){
                    // getResult throws ApiException when the sign-in task failed.
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                    if (account != null && this.callback != null) {
                        Uri uri = account.getPhotoUrl();
                        String url = null;
                        // Both a null URI and Uri.EMPTY give a null photo URL.
                        if(uri != null && !Uri.EMPTY.equals(uri)){
                            url = uri.toString();
                        }

                        SocialAuthAccount socialAuthAccount = new SocialAuthAccount();
                        // The token is the ID token requested for serverClientId, not an access
                        // token.
                        socialAuthAccount.setToken(account.getIdToken());
                        socialAuthAccount.setUserId(account.getId());
                        socialAuthAccount.setEmail(account.getEmail());
                        socialAuthAccount.setName(account.getDisplayName());
                        socialAuthAccount.setPhotoUrl(url);
                        this.callback.onSuccess(socialAuthAccount);
                    } else {
                        // A null account is reported as an error with no payload.
                        this.callback.onError(null);
                    }
                }
            }
        }catch (ApiException e){
            if(this.callback != null){
                this.callback.onException(e);
            }
        }catch (Exception e){
            if(this.callback != null){
                this.callback.onException(e);
            }
        }
        // Reached after success, error and exception alike.
        if(this.callback != null){
            this.callback.onFinish();
        }
    }
}
