package com.tencent.gcloud.transceivertool.util;

/**
 * The tool's log: plain lines on stdout (info) and stderr (errors), which Android also routes to logcat.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        System.err.println(tag + ": " + msg);
    }
}
