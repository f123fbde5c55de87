package com.dalvibex.international.sdk.othersdk.navercafe;

import android.app.Activity;

import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.naver.glink.android.sdk.Glink;

public class NaverCafeHelper {
    private static boolean isInit;

    public static void init(Activity context, int cafeId, String clientId, String clientSecret) {
        Glink.init(context, clientId, clientSecret, cafeId);
        isInit = true;
    }

    /**
     * Shows or hides the sdk's float view, so it does not cover the cafe; without the cafe it stays.
     */
    public static void setFloatViewVisible(Activity activity, boolean visible) {
        if (isInit) {
            FloatManager.setVisible(visible);
        }
    }

    public static void startHome(Activity activity) {
        if (!isInit) {
            LogUtil.e("naver cafe hasn't been init!");
            return;
        }
        Glink.startHome(activity);
    }
}
