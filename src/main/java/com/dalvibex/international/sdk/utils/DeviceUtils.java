/*
 * Reads device identifiers through the context from AppUtils, turning null or refused reads into
 * empty strings.
 */
package com.dalvibex.international.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalvibex.international.sdk.permission.PermissionHelper;

public class DeviceUtils {

    /** Empty without the phone-state permission or where the system no longer gives it out. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMei() {
        Context context = AppUtils.getContext();
        // Checking first avoids the SecurityException that getDeviceId throws without the
        // permission; the catch below still covers systems that refuse the call anyway.
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Settings.Secure can return null, which is mapped to an empty string.
        String id = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
