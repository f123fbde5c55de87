package com.dalvibex.international.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /** Safe from any thread: the toast is shown on the main thread. */
    public static void showShort(final String msg) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
