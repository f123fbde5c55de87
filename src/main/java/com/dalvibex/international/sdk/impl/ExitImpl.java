/*
 * Shows a confirmation dialog for leaving the game on the given activity, and calls the callback's
 * onSuccess only when the confirm button is pressed.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.utils.ResourceUtil;

/** Asks the player to confirm leaving the game; only a confirm reaches the callback. */
public class ExitImpl {
    private static ExitImpl instance;

    private ExitImpl() {
    }

    /**
     * synchronized makes the lazy creation happen once, even when several threads call it.
     */
    public static synchronized ExitImpl getInstance() {
        if (instance == null) {
            instance = new ExitImpl();
        }
        return instance;
    }

    public void exit(Activity context, final ExitCallback exitCallback) {
        // Texts are looked up by resource name through ResourceUtil; the cancel button has no
        // listener, so it only dismisses the dialog and the callback hears nothing.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(ResourceUtil.getResStr("wan_tips_exit")))
                .setPositiveButton(context.getString(ResourceUtil.getResStr("wan_tips_confirm")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCallback.onSuccess();
                    }
                })
                .setNegativeButton(context.getString(ResourceUtil.getResStr("wan_tips_cancel")), null)
                .show();
    }
}
