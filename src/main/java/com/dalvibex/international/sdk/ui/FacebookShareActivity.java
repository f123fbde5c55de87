/*
 * Runs a Facebook link share as an activity of its own. The static opener stores the callback in a
 * static field and passes the text and the link as intent extras. onCreate moves the callback into
 * a local and clears the field, registers the dialog handlers on a fresh CallbackManager, and
 * shows the dialog. The dialog's result comes back through onActivityResult into that
 * CallbackManager, whose handler reports to the callback, if one was given, and finishes.
 */
package com.dalvibex.international.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.utils.LogUtil;

/**
 * Shows Facebook's share dialog for one link and hands its result to the callback given in
 * openFacebookShareView, then closes.
 */
public class FacebookShareActivity extends Activity {
    private static final String TAG_TEXT = "SHARE_TEXT";
    private static final String TAG_URL = "SHARE_URL";

    /**
     * Holds the callback only between openFacebookShareView and the next onCreate; a second open
     * before that replaces the first callback.
     */
    private static FbShareCallback shareCallback;
    private CallbackManager callbackManager;

    public static void openFacebookShareView(Activity context, String shareText, String shareUrl, FbShareCallback callback) {
        shareCallback = callback;
        Intent intent = new Intent(context, FacebookShareActivity.class);
        intent.putExtra(TAG_TEXT, shareText);
        intent.putExtra(TAG_URL, shareUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the static field at once keeps the callback from outliving this screen; the
        // handlers below use the local copy.
        final FbShareCallback callback = shareCallback;
        shareCallback = null;

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    callback.onSuccess(result.getPostId());
                }
                finish();
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e("facebook share error: " + error.getMessage());
                if (callback != null) {
                    callback.onError(error.getMessage());
                }
                finish();
            }
        });

        // A missing URL extra gives a null content URL rather than a parse of null; the share text
        // goes in as the quote.
        String url = getIntent().getStringExtra(TAG_URL);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(url == null ? null : Uri.parse(url))
                .setQuote(getIntent().getStringExtra(TAG_TEXT))
                .build();
        shareDialog.show(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the dialog's result never reaches callbackManager, so no handler
        // runs and the activity stays open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
