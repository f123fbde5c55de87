/* Stand-in for the AppsFlyer SDK, here so the code runs: logs what it is given; tracks nothing before init with a dev key. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i("AppsFlyer", "init");
        return this;
    }

    public void enableUninstallTracking(String senderId) {
        Log.i("AppsFlyer", "enableUninstallTracking " + senderId);
    }

    public void setImeiData(String imei) {
        Log.i("AppsFlyer", "setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        Log.i("AppsFlyer", "setAndroidIdData " + androidId);
    }

    /**
     * Only logs: the Application is ignored and no launch or session is reported, whereas the real
     * SDK starts session tracking with it.
     */
    public void startTracking(Application app) {
        Log.i("AppsFlyer", "startTracking");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        if (devKey == null) {
            Log.w("AppsFlyer", "trackEvent before init: " + eventName);
            return;
        }
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + values);
    }
}
