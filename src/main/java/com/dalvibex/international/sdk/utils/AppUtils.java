/*
 * Keeps one application context in a static field and answers facts about the app from it. init
 * must run before getContext, getAppName or getVersionCode, which all read that field.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * The application context the SDK works with, set once by the Application, and facts about the app.
 */
public class AppUtils {
    private static Context context;

    public static void init(Context ctx) {
        // Storing the application context, not the context passed in, avoids holding an activity
        // alive.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found reads as version 0.
            return 0;
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
