/*
 * Base for the SDK's web-page activities. It hides the title bar, keeps the activity in context,
 * and finds layouts and views by resource name. Both copy and callJsMethod post their work to the
 * UI thread. A subclass must assign fq_webView before callJsMethod runs, because the posted
 * runnable uses the field directly.
 */
package com.dalvibex.international.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

/** The SDK's page screens: resources by name, the clipboard, and calls into the page's script. */
public class BaseActivity extends Activity {
    protected Activity context;
    protected WebView fq_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before any content is set, so it comes ahead of
        // super.onCreate and ahead of any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getId(name, "layout");
    }

    protected int getResId(String name) {
        return ResourceUtil.getId(name, "id");
    }

    /** Safe from the bridge's thread. */
    protected void copy(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("content", content));
                ToastUtil.showShort(getString(ResourceUtil.getResStr("wan_toast_copied")));
            }
        });
    }

    /** Calls the page's function with one text argument; safe from the bridge's thread. */
    protected void callJsMethod(final String method, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With method "show" and data "hi" this loads javascript:show('hi'), so the page
                // function receives data as a single string argument.
                fq_webView.loadUrl(String.format("javascript:%s('%s')", method, data));
            }
        });
    }
}
