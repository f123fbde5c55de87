/*
 * Covers WanGame's lifecycle hooks and the login page's JavaScript bridge. onCreate requests
 * permissions, init sends the push token, and the pay timer starts and stops with login and with
 * onStop/onRestart. Bridge calls on a WebActivity copy text, return extra data by loading a
 * javascript: URL, close the page and save a screenshot. Each test builds its own SdkRun and
 * reaches the page through SdkRun.page.
 */
package com.dalvibex.international.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import stubserver.SdkStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class PageAndLifecycleTest {
    /**
     * The permissions onCreate requests, compared in order with the last request.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void onCreateAsksPermissionsAndInitSendsThePushToken() throws Exception {
        SdkRun run = new SdkRun();
        WanGame.getInstance().onCreate(run.game);
        assertArrayEquals(ASKED, shadowOf(run.game).getLastRequestedPermission().requestedPermissions);
        run.init();
        // Init must send the token Firebase gives here to the stub, which records it in
        // PUSH_TOKENS; waitFor polls because sending it is asynchronous.
        String push = FirebaseMessaging.getInstance().getToken().getResult();
        SdkRun.waitFor(() -> SdkStub.PUSH_TOKENS.containsValue(push));
    }

    @Test
    public void withoutShowPermissionOnlyTheFirstOnCreateSkipsAsking() throws Exception {
        SdkRun run = new SdkRun();
        // With SHOW_PERMISSION false the first onCreate asks nothing, and a second onCreate asks
        // with request code 2.
        SpUtil.put("SHOW_PERMISSION", false);
        WanGame.getInstance().onCreate(run.game);
        assertNull(shadowOf(run.game).getLastRequestedPermission());
        WanGame.getInstance().onCreate(run.game);
        assertEquals(2, shadowOf(run.game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void payTimerRunsOnceWhileLoggedInAndInForegroundAndDestroyEndsTheLogin() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        // Before any login, onRestart must not start the pay timer.
        WanGame.getInstance().onRestart(run.game);
        assertFalse(SdkRun.logged("open timeTask!"));
        // Logging in twice, then stopping: every queued timer task must be cancelled, so no second
        // live timer may remain from the repeated login.
        run.login("type=quick");
        run.login("type=quick");
        WanGame.getInstance().onStop(run.game);
        assertTrue(SdkRun.logged("stop timeTask!"));
        // fqTimer is private, so it is read by reflection to inspect its queue.
        ScheduledThreadPoolExecutor timer = ReflectionHelpers.getField(PayImpl.getInstance(run.game), "fqTimer");
        assertTrue(timer.getQueue().stream().allMatch(task -> ((Future<?>) task).isCancelled()));
        ShadowLog.clear();
        // Back in the foreground while still logged in, the timer restarts.
        WanGame.getInstance().onRestart(run.game);
        assertTrue(SdkRun.logged("open timeTask!"));
        // onDestroy ends the login just as logout does.
        WanGame.getInstance().onDestroy(run.game);
        assertFalse(LoginImpl.getInstance().hasLogin);
    }

    @Test
    public void pageBridgeCopiesHandsExtraDataClosesAndCounts() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        WebActivity page = run.openPage(() -> WanGame.getInstance().login(run.game));
        WebActivity.AndroidForJs js = SdkRun.page(page);
        // Opening the choice and picking quick login each log an analytics event.
        js.H5GameMutually("showChooseLogin", "");
        js.H5GameMutually("chooseLogin", "{\"type\":\"quick\"}");
        assertTrue(SdkRun.logged("logEvent open_login_page"));
        assertTrue(SdkRun.logged("logEvent click_quick_login"));

        // copy puts the JSON's content field on the system clipboard.
        js.H5GameMutually("copy", "{\"content\":\"ABC-123\"}");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // getExtraData answers by loading a javascript: URL that calls the page's getExtraData
        // with a JSON string holding the SDK token.
        js.H5GameMutually("getExtraData", "");
        String call = SdkRun.shadowWebView(page).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:getExtraData('{") && call.contains(SpUtil.getSdkToken()));

        // closeErrorPage finishes the activity.
        js.H5GameMutually("closeErrorPage", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void screenshotIsSavedOnlyWithStoragePermissionElseAsks() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        WebActivity page = run.openPage(() -> WanGame.getInstance().login(run.game));
        // Without storage permission the screenshot shows the storage toast and requests the
        // permission with code 1.
        SdkRun.page(page).H5GameMutually("screenshot", "");
        SdkRun.waitFor(() -> page.getString(page.getResources().getIdentifier("wan_toast_permission_storage", "string",
                page.getPackageName())).equals(ShadowToast.getTextOfLatestToast()));
        // The permission is requested even on the first use.
        ShadowActivity.PermissionsRequest first = shadowOf(page).getLastRequestedPermission(); // asked on first use too
        assertEquals(1, first.requestCode);

        // Once a rationale is due, another screenshot makes a new request, again with code 1.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SdkRun.page(page).H5GameMutually("screenshot", "");
        assertNotSame(first, shadowOf(page).getLastRequestedPermission());
        assertEquals(1, shadowOf(page).getLastRequestedPermission().requestCode);

        // With the permission granted, exactly one non-empty PNG is written under Pictures/wjqk.
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SdkRun.page(page).H5GameMutually("screenshot", "");
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wjqk").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
    }
}
