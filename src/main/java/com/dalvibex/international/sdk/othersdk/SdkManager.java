package com.dalvibex.international.sdk.othersdk;

/**
 * Tells which optional store and partner libraries this build was packed with: a library counts
 * when its classes are present.
 */
public class SdkManager {

    public static boolean isOneStoreUsable() {
        return hasClass("com.onestore.iap.api.PurchaseClient");
    }

    public static boolean isNaverCafeUseable() {
        return hasClass("com.naver.glink.android.sdk.Glink");
    }

    public static boolean isAppsFlyUseable() {
        return hasClass("com.appsflyer.AppsFlyerLib");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name, false, SdkManager.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
