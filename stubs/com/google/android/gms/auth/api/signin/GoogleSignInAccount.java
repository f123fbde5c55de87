/* Stand-in for Google Sign-In's account (play-services-auth), here so the code compiles: sign-in never succeeds here, so none is made. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private String id;
    private String idToken;

    private GoogleSignInAccount() {
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
