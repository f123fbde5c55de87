/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), here so the game's
 * activity runs without the engine: a FrameLayout, the current activity, and UnitySendMessage that
 * logs each message and keeps it in MESSAGES ("object.method(message)") so a run can read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String m = gameObject + "." + method + "(" + message + ")";
        Log.i("Unity", "UnitySendMessage " + m);
        MESSAGES.add(m);
    }
}
