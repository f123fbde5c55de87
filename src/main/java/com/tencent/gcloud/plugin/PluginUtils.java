package com.tencent.gcloud.plugin;

import android.util.Log;

public class PluginUtils {
    private static final String TAG = "PluginUtils";

    /** Loads a plugin's native library; one that isn't packaged is logged and left out. */
    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "native library " + name + " not loaded: " + e.getMessage());
        }
    }
}
