/*
 * Exercises the shared GCloudAppLifecycle instance and PluginUtils under Robolectric. Observers
 * are registered by class name, every lifecycle callback is driven once, and ShadowLog is checked
 * for the log lines written when a class or native library cannot be loaded. Recorder writes each
 * callback it receives into the static calls list, which the first test compares with the order it
 * drove them in.
 */
package com.tencent.gcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCloudAppLifecycleTest {
    /**
     * Static because the test keeps no Recorder reference after registering by name, so the list
     * is the only way to see what the registered observer received.
     */
    public static final List<String> calls = new ArrayList<>();

    public static class Recorder implements GCloudAppLifecycle.Observer {
        public void onCreate(Activity a, Bundle b) { calls.add("create"); }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroy() { calls.add("destroy"); }
        public void onRestart() { calls.add("restart"); }
        public void onNewIntent(Intent i) { calls.add("intent"); }
        public void onActivityResult(int req, int res, Intent d) { calls.add("result " + req); }
        public void onRequestPermissionsResult(int req, String[] p, int[] g) { calls.add("permissions " + req); }
    }

    static boolean logged(String tag, String text) {
        // True when any line captured from android.util.Log under this tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void observersByNameGetEveryCallAndMissingOnesAreLogged() {
        GCloudAppLifecycle lc = GCloudAppLifecycle.Instance;
        lc.addObserverByName("com.example.NoSuchObserver");
        lc.addObserverByName(Recorder.class.getName());
        // Registered twice on purpose: the expected list below has one entry per callback, so a
        // second registration of the same class must not double the calls.
        lc.addObserverByName(Recorder.class.getName());
        // Cleared after registration so the list holds only the callbacks driven below, whatever
        // earlier tests left in this static list.
        calls.clear();
        assertTrue(logged("GCloudAppLifecycle", "NoSuchObserver"));

        // Null activity and bundle are fine here because Recorder ignores its arguments; only the
        // order of dispatch is checked.
        lc.onCreate(null, null);
        lc.onStart();
        lc.onResume();
        lc.onPause();
        lc.onStop();
        lc.onRestart();
        lc.onNewIntent(new Intent());
        lc.onActivityResult(7, 0, null);
        lc.onRequestPermissionsResult(100, new String[0], new int[0]);
        lc.onDestroy();
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "intent", "result 7",
                "permissions 100", "destroy"), calls);
    }

    @Test
    public void missingNativeLibraryIsLogged() {
        // The call has to return normally for a missing library, since the test then checks the
        // log for the name.
        PluginUtils.loadLibrary("NoSuchPlugin");
        assertTrue(logged("PluginUtils", "NoSuchPlugin"));
    }
}
