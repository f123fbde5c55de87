package com.dalvibex.international.sdk.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Adds the file chooser calls of older WebViews (before Android 5), which WebChromeClient no
 * longer declares; alone it answers that no file was chosen.
 */
public class WanWebChromeClient extends WebChromeClient {

    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        filePathCallback.onReceiveValue(null);
    }

    public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
        filePathCallback.onReceiveValue(null);
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        filePathCallback.onReceiveValue(null);
    }
}
