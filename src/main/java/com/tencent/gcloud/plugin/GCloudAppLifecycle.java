/*
 * Plugins register by class name, and each name is created by reflection once and kept in
 * insertion order. Every lifecycle method then passes its arguments to each registered observer in
 * that order. The shared Instance is the one place where registration and the activity's
 * forwarding meet.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the game activity's lifecycle calls on to the GCloud plugins' observers, named by class.
 */
public class GCloudAppLifecycle {
    private static final String TAG = "GCloudAppLifecycle";
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    /** What a plugin implements to follow the activity's lifecycle. */
    public interface Observer {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onRestart();

        void onNewIntent(Intent intent);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Insertion order fixes the order in which observers receive calls; the class-name key makes
     * sure each class is instantiated at most once.
     */
    private final Map<String, Observer> observers = new LinkedHashMap<>();

    /** Creates the named Observer once; a class that isn't there, or isn't an Observer, is logged. */
    public void addObserverByName(String className) {
        // A repeated name is ignored, so the first instance keeps receiving calls.
        if (observers.containsKey(className)) return;
        try {
            // Needs a no-argument constructor that can be reached. A missing class, a constructor
            // that cannot be reached, or a class that is not an Observer is caught and logged.
            // Errors such as ExceptionInInitializerError are not Exceptions, so they propagate.
            observers.put(className, (Observer) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Log.w(TAG, "observer " + className + " not added: " + e);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // An observer that throws ends the loop, and the observers after it miss the call.
        for (Observer o : observers.values()) o.onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        for (Observer o : observers.values()) o.onStart();
    }

    public void onResume() {
        for (Observer o : observers.values()) o.onResume();
    }

    public void onPause() {
        for (Observer o : observers.values()) o.onPause();
    }

    public void onStop() {
        for (Observer o : observers.values()) o.onStop();
    }

    public void onDestroy() {
        for (Observer o : observers.values()) o.onDestroy();
    }

    public void onRestart() {
        for (Observer o : observers.values()) o.onRestart();
    }

    public void onNewIntent(Intent intent) {
        for (Observer o : observers.values()) o.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Observer o : observers.values()) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Observer o : observers.values()) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
