/* Stand-in for Google Sign-In's client (play-services-auth), here so the code runs: the sign-in intent names the requested client id; sign-out and revoke succeed at once. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut() {
        Log.i("GoogleSignIn", "signOut");
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        Log.i("GoogleSignIn", "revokeAccess");
        return Tasks.forResult(null);
    }
}
