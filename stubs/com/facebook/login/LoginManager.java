/* Stand-in for Facebook login (facebook-login), here so the code runs: login is not available here, so each attempt ends in onError. */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("LoginManager", "logIn " + permissions);
        if (callback != null) {
            callback.onError(new FacebookException("Facebook login is not available here"));
        }
    }

    public void logOut() {
        Log.i("LoginManager", "logOut");
    }
}
