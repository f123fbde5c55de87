/*
 * Stand-in for the notch-screen library (mobi.notch.NotchScreenProxy), here so the game runs: reads
 * the window's DisplayCutout once the window is attached (none here, so no notch and no insets).
 */
package mobi.notch;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class NotchScreenProxy {
    private static final NotchScreenProxy INSTANCE = new NotchScreenProxy();
    private DisplayCutout cutout;

    public interface InitListener {
        void initComplete();
    }

    public static NotchScreenProxy getNotchScreenProxy() {
        return INSTANCE;
    }

    public void initAndUseNotch(Activity activity, final InitListener listener) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                cutout = insets == null ? null : insets.getDisplayCutout();
                listener.initComplete();
            }
        });
    }

    public boolean isNotch() {
        return cutout != null;
    }

    public int getSafeLeft() {
        return cutout == null ? 0 : cutout.getSafeInsetLeft();
    }

    public int getSafeRight() {
        return cutout == null ? 0 : cutout.getSafeInsetRight();
    }

    public int getSafeTop() {
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public int getSafeBottom() {
        return cutout == null ? 0 : cutout.getSafeInsetBottom();
    }

    public void onDestroy() {
        cutout = null;
    }
}
