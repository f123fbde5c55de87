package com.dalvibex.international.sdk.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvibex.international.sdk.utils.LogUtil;

/** Web pages stay in the view; other links (store, mail, other apps) go to the app that handles them. */
public class WanWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogUtil.e("no app for " + url);
        }
        return true;
    }
}
