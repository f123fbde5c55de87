package com.dalvibex.international.sdk.utils;

import android.content.Context;

/** Resources looked up by name, so the SDK works whatever package the game's R class is in. */
public class ResourceUtil {

    public static int getResStr(String name) {
        return getId(name, "string");
    }

    public static int getId(String name, String type) {
        Context context = AppUtils.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
