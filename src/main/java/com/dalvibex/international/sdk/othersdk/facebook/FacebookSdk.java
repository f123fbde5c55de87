/*
 * Wraps Facebook login, logout, app event logging and the friends page. login registers a callback
 * on a fresh CallbackManager and then starts a read-permission login. The answer reaches that
 * callback only after the host activity passes its result to onActivityResult, which forwards it
 * to the same static manager.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.Collections;

public class FacebookSdk {
    /**
     * Replaced on every login and read by onActivityResult; it is null until the first login, and
     * results arriving before then are ignored.
     */
    private static CallbackManager callbackManager;

    public static void login(Activity activity, final FacebookLoginCallback callback) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Profile profile = Profile.getCurrentProfile();
                // Profile can be null after login; in that case a null nickname is both saved and
                // passed on.
                String nikeName = profile == null ? null : profile.getName();
                SpUtil.setFacebookNikeName(nikeName);
                callback.onSuccess(loginResult.getAccessToken().getToken(), nikeName);
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported as an error with the text cancel.
                callback.onError("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e("facebook login error: " + error.getMessage());
                callback.onError(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    public static void eventCount(String eventName, Bundle params) {
        // Events with a null or empty name are dropped before they reach the logger.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        AppEventsLogger.newLogger(AppUtils.getContext()).logEvent(eventName, params);
    }

    /**
     * Opens the friends page whose address the server gave at init.
     */
    public static void openFacebookFriendsView(Activity context) {
        WebActivity.openWebFloatView(context, SpUtil.getFacebookFriendsUrl());
    }
}
