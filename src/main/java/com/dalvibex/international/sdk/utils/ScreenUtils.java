/*
 * Draws an activity's decor view into a full-size ARGB bitmap and, when asked, crops off the strip
 * above the visible display frame.
 */
package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {

    /** What the activity's window shows; without the status bar unless withStatusBar. */
    public static Bitmap screenShot(Activity activity, boolean withStatusBar) {
        View view = activity.getWindow().getDecorView();
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (withStatusBar) {
            return bitmap;
        }
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // Clamping keeps at least one row; e.g. a 1920-px-tall bitmap with frame.top 72 keeps rows
        // 72 to 1919.
        int top = Math.max(0, Math.min(frame.top, bitmap.getHeight() - 1));
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }
}
