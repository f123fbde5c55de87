package com.dalvibex.international.sdk;

import android.app.Application;

import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.utils.AppUtils;

/** Gives the SDK the app's context before any screen starts, and starts analytics. */
public class WanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        FirebaseHelper.onCreate(this);
        AppsFlyHelper.init(this);
    }
}
