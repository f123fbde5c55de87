/*
 * Static wrappers over android.util.Log that write every message under the single tag SGSDK. The
 * print_ methods only forward: print_d goes to d, print_w to w, and print_e to Log.e.
 */
package com.cynevel.sdk.utils;

import android.util.Log;

/**
 * Log output of the SG layer, under one tag.
 */
public class SGDebug {

    private static final String TAG = "SGSDK";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(Object from, String msg) {
        // from must not be null, because getClass is called on it to prefix the message with its
        // simple class name.
        Log.d(TAG, from.getClass().getSimpleName() + ": " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void print_d(String msg) {
        d(msg);
    }

    public static void print_w(String msg) {
        w(msg);
    }

    public static void print_e(String msg) {
        Log.e(TAG, msg);
    }
}
