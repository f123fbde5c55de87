/*
 * Applies the settings the SDK's pages need to a WebView: script and DOM storage on, the page
 * fitted to the view width, text at 100% whatever the system font size, and default caching.
 */
package com.dalvibex.international.sdk.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebHelper {
    /** The name the pages reach the SDK's bridge under: window.wanSdk.H5GameMutually(from, values). */
    public static final String JsName = "wanSdk";

    @SuppressLint("SetJavaScriptEnabled")
    public static void init(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
