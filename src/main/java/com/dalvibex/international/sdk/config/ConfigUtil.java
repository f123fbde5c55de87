/*
 * Reads the SDK's settings from the application meta-data in the manifest, through one lazily
 * created shared instance. Each getter names one fixed key, and getAfString passes any key
 * through, all resolved by meta against the context AppUtils holds.
 */
package com.dalvibex.international.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalvibex.international.sdk.utils.AppUtils;

/** The SDK's settings from the manifest's application meta-data. */
public class ConfigUtil {
    private static ConfigUtil instance;

    private ConfigUtil() {
    }

    public static synchronized ConfigUtil instance() {
        if (instance == null) {
            instance = new ConfigUtil();
        }
        return instance;
    }

    /** Read on every call; numbers that aapt stored as numbers come back as text. */
    private String meta(String key) {
        try {
            // AppUtils must already hold a context; WanApplication sets it in onCreate.
            Context context = AppUtils.getContext();
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without any meta-data gives a null bundle, and that case, like an absent
            // key, yields null.
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name is treated the same as a missing key, returning null rather
            // than throwing.
            return null;
        }
    }

    public String getChannelKey() {
        return meta("WAN_APP_KEY");
    }

    public String getChannelId() {
        return meta("WAN_CHANNEL_AD_ID");
    }

    public String getGameId() {
        return meta("WAN_PACKAGE_ID");
    }

    public String getApiBase() {
        return meta("WAN_API_BASE");
    }

    /**
     * Not limited to the WAN_ keys; any meta-data name is looked up.
     */
    public String getAfString(String key) {
        return meta(key);
    }
}
