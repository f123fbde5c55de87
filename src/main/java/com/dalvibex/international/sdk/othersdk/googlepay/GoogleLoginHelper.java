/*
 * Runs Google Sign-In from an activity and hands the resulting ID token to a callback. googleLogin
 * builds a sign-in client that asks for email, id and an ID token for the server client ID, which
 * must be set first through setGoogleServerClientId. It then starts the sign-in activity, and the
 * host activity must forward its onActivityResult here so the result reaches the stored callback.
 * Client and callback are static, so a later googleLogin replaces the earlier callback. signOut
 * and revokeAccess reuse the client from the last googleLogin and only log until one has run, or
 * after destroy.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalvibex.international.sdk.utils.LogUtil;

public class GoogleLoginHelper {
    /**
     * Matched in onActivityResult to pick out the sign-in result, so it must not equal any other
     * request code the host activity uses.
     */
    private static final int RC_GET_AUTH_CODE = 9999;


    /**
     * Must be non-empty before googleLogin, or the login logs an error and returns without calling
     * the callback.
     */
    private static String GOOGLE_SERVER_CLIENT_ID;

    public static String getGoogleServerClientId() {
        return GOOGLE_SERVER_CLIENT_ID;
    }

    public static void setGoogleServerClientId(String googleServerClientId) {
        GOOGLE_SERVER_CLIENT_ID = googleServerClientId;
    }

    private static GoogleSignInClient googleSignInClient;
    private static GoogleLoginCallback googleLoginCallback;

    public static void googleLogin(Activity activity, GoogleLoginCallback callback) {
        if (activity == null) {
            LogUtil.e("google login failed. context is null:");
            // These early returns never call the callback, so the caller gets no result at all.
            return;
        }
        LogUtil.i("google login context: " + activity.getPackageName());
        if (TextUtils.isEmpty(GOOGLE_SERVER_CLIENT_ID)) {
            LogUtil.e("google login failed. client ID is null");
            return;
        }

        // Stored before the sign-in activity starts so the later onActivityResult call can report
        // to it.
        googleLoginCallback = callback;
        googleSignInClient = GoogleSignIn.getClient(activity, new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(GOOGLE_SERVER_CLIENT_ID)
                .build());

        Intent signInIntent = googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }


    /**
     * Returns the account on success and null for another request code or a failed sign-in. A
     * failed sign-in goes to the callback's onError.
     */
    public static GoogleSignInAccount onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code returns null without touching the callback.
        if (requestCode == RC_GET_AUTH_CODE) {
            String result;
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled; the catch
                // turns that into a callback onError with the exception text.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                loginSuccess(account);
                return account;
            } catch (ApiException e) {
                result = "Sign-in failed" + e;
                LogUtil.e(result);
                loginFailed(result);
            }
            return null;
        }
        return null;
    }

    private static void loginSuccess(GoogleSignInAccount account) {
        if (account == null) {
            loginFailed("account is null");
            return;
        }
        // With no callback set, a successful account is only returned, not reported.
        if (googleLoginCallback != null) {
            LogUtil.i("google login success: " + account.getId());
            // The callback gets the ID token requested for the server client ID, not the account
            // id that is logged.
            googleLoginCallback.onSuccess(account.getIdToken());
        }
    }

    private static void loginFailed(String error) {
        if (googleLoginCallback != null) {
            LogUtil.i("google login error: " + error);
            googleLoginCallback.onError(error);
        }
    }

    public static void signOut() {
        GoogleSignInClient signInClient = googleSignInClient;
        if (signInClient == null) {
            LogUtil.e("google Sign-out failed. signInClient is null");
            return;
        }
        signInClient.signOut();
    }

    /**
     * Clears only the client; the stored callback stays until the next googleLogin replaces it.
     */
    public static void destroy(){
        googleSignInClient = null;
    }

    /**
     * An instance method, but it reads the shared static client, so it acts on whichever client
     * the last googleLogin built.
     */
    public void revokeAccess(OnCompleteListener<Void> onCompleteListener) {
        GoogleSignInClient signInClient = googleSignInClient;
        if (signInClient == null) {
            LogUtil.e("google revokeAccess failed. signInClient is null");
            return;
        }
        signInClient
                .revokeAccess()
                .addOnCompleteListener(onCompleteListener);
    }

}
