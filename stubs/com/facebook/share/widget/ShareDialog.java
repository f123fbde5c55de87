/* Stand-in for Facebook's share dialog (facebook-share), here so the code runs: logs the shared link and answers with a locally issued post id. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.concurrent.atomic.AtomicInteger;

public class ShareDialog {
    private static final AtomicInteger POSTS = new AtomicInteger();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareDialog", "share " + content.getContentUrl() + " \"" + content.getQuote() + "\"");
        if (callback != null) {
            callback.onSuccess(new Sharer.Result("local-post-" + POSTS.incrementAndGet()));
        }
    }
}
