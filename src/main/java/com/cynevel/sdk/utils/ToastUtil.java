/*
 * Shows a short or long toast with the given text; show builds the same Runnable for both and
 * picks the thread it runs on.
 */
package com.cynevel.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        };
        // An Activity lets the toast be posted to its UI thread, so callers on any thread can pass
        // one.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(r);
        } else {
            // Any other Context gets no thread switch, so the caller must already be on a thread
            // with a Looper, as Toast requires.
            r.run();
        }
    }
}
