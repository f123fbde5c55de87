/*
 * Tests GameMainActivity through the calls Unity makes into it, each test on a fresh launch from
 * Game.launch. Outcomes are read from the Unity messages, toasts and log tags. Stub records are
 * checked too: order events on the SG server, roles on the SDK server, and exit records on the
 * stats server. Payment tests need Game.login first; otherwise the pay opens the login page
 * instead.
 */
package com.telrorix.wjqk;

import static com.telrorix.wjqk.Game.unity;
import static com.telrorix.wjqk.Game.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.cynevel.sdk.plugin.user.IUserIconListener;
import com.cynevel.sdk.plugin.user.UserProxy;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.gcloud.plugin.GCloudAppLifecycleTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkStub;
import stubserver.SgStub;
import stubserver.StatsStub;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
    /**
     * Left without a closing brace so tests can append more keys or just "}".
     */
    static final String ROLE = "{roleID:'r1',roleName:'Hero',roleLevel:3,serverID:7,serverName:'S7',createRoleTime:1700000000,vip:1";
    /**
     * The cpOrderId placeholder lets each test tell its order events apart through events().
     */
    static final String PAY = "{itemId:'wjqk_gem_60',cpOrderId:'%s',price:'0',itemName:'',itemDes:'gems',roleId:'r1',"
            + "roleName:'Hero',coinName:'gem',remainCoin:'5',serverId:'7',serverName:'S7',roleLevel:'3',vip:'1',legionName:''}";
    private ActivityController<GameMainActivity> controller;
    private GameMainActivity game;

    @Before
    public void launch() throws Exception {
        controller = Game.launch();
        game = controller.get();
    }

    @Test
    public void loginChecksTheChannelLoginWithTheSgServer() throws Exception {
        String uid = Game.login(game);
        assertEquals(SgStub.USERS.get(uid)[1], game.GetUserId());
        assertFalse(game.GetSDKToken().isEmpty());
    }

    @Test
    public void cancelledLoginToastsAndFails() throws Exception {
        game.Login("quick");
        Game.act(Game.page(game), "closeLoginWindow", "");
        until(() -> unity("OnLoginFail"));
        assertEquals("登錄失敗", ShadowToast.getTextOfLatestToast());
        assertEquals("", game.GetUserId());
    }

    @Test
    public void switchLoginAndLogoutReachUnityAsLoginOut() throws Exception {
        Game.login(game);
        game.SwitchLogin();
        Game.act(Game.page(game), "switchUser", "");
        until(() -> unity("OnLoginOut"));
        UnityPlayer.MESSAGES.clear();
        game.Logout();
        until(() -> unity("OnLoginOut"));
    }

    @Test
    public void payNeedsEveryKeyThenALogin() throws Exception {
        try {
            // A pay JSON missing keys throws JSONException back to the caller.
            game.Pay("{itemId:'wjqk_gem_60'}");
            fail();
        } catch (JSONException expected) {
        }
        game.Pay(String.format(PAY, "o-early"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        // Paying before login toasts the expected text and opens the login page, and no order
        // event reaches the SG server.
        assertNotNull(Game.page(game));
        assertTrue(events("o-early").isEmpty());
    }

    @Test
    public void payPlacesTheOrderThenPaysThroughTheSdk() throws Exception {
        Game.login(game);
        game.SubmitExtraData(ROLE + "}", GameMainActivity.em_login_success);
        game.Pay(String.format(PAY, "o-1"));
        until(() -> unity("OnPayFail"));
        // A failed pay records status "0" and then "2" for its order; the price sent is 99
        // although PAY carries '0'.
        until(() -> events("o-1").size() == 2);
        assertEquals("0", events("o-1").get(0));
        assertEquals("2", events("o-1").get(1));
        assertEquals("99", SgStub.ORDER_EVENTS.get(SgStub.ORDER_EVENTS.size() - 1).get("price"));
        // The billing flag is static, so it is reset in finally to keep a failing assertion from
        // leaving later pays successful.
        BillingClient.paid = true;
        try {
            game.Pay(String.format(PAY, "o-2"));
            until(() -> unity("OnPaySuccess") && events("o-2").size() == 2);
            assertEquals(List.of("0", "1"), events("o-2"));
        } finally {
            BillingClient.paid = false;
        }
    }

    @Test
    public void extraDataReachesTheSdkAndTheTrackers() throws Exception {
        Game.login(game);
        // Data that is not JSON must not throw.
        game.SubmitExtraData("not json", GameMainActivity.em_download_start);
        // The on_30min ad type maps to af_on_30min for AppsFlyer and fb_mobile_content_view for
        // Facebook.
        game.SubmitExtraData(ROLE + ",af_adrev_ad_type:'on_30min'}", GameMainActivity.em_sq_click_event);
        assertTrue(logged("AppsFlyer", "af_on_30min"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_content_view"));
        game.SubmitExtraData(ROLE + "}", GameMainActivity.em_create_role);
        assertTrue(logged("AppEventsLogger", "fb_mobile_search"));
        // Role creation reaches the SDK server from another thread, hence the wait.
        until(() -> SdkStub.ROLES.stream().anyMatch(r -> "create".equals(r[1])));
    }

    @Test
    public void exitConfirmedFinishesAndEndsTheStatsSession() throws Exception {
        game.Exit();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button keeps the game running; only the positive one finishes it and sends
        // the stats exit record.
        assertFalse(game.isFinishing());
        game.Exit();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        until(() -> StatsStub.RECORDS.stream().anyMatch(r -> "exit".equals(r.get("op"))));
        // A confirmed exit sends no message to Unity.
        assertTrue(UnityPlayer.MESSAGES.isEmpty());
    }

    @Test
    public void exitWithoutAChannelDialogLetsTheGameShowItsOwn() {
        // Without a channel exit dialog, Exit only tells Unity to show its own and does not
        // finish.
        UserProxy.getInstance().setHasExitDialog(false);
        game.Exit();
        assertTrue(unity("OnShowExitDialog"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void deviceAndConfigAnswers() {
        // With no battery broadcast the level reads 100; after the sticky broadcast of 42 is
        // delivered it reads 42.
        assertEquals(100f, game.GetBatteryLevel(), 0f);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42f, game.GetBatteryLevel(), 0f);
        assertEquals(0, game.GetNotchSupportInfo());
        assertEquals("wangame", game.GetChannel());
        assertEquals("wjqk2024", game.GetAppKey());
    }

    @Test
    public void splashIsAddedOnceAndRemoved() throws Exception {
        FrameLayout player = (FrameLayout) game.findViewById(android.R.id.content);
        FrameLayout unity = (FrameLayout) player.getChildAt(0);
        // onShowSplash runs once from another thread and once on the main thread, yet only one
        // splash view may be added to the Unity frame.
        Thread unityThread = new Thread(game::onShowSplash); // Unity calls from its own thread
        unityThread.start();
        unityThread.join();
        game.onShowSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unity.getChildCount());
        game.HideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unity.getChildCount());
    }

    @Test
    public void lifecycleReachesTheChannelAndGCloud() {
        // The observer is registered by class name; calls are cleared so only this pause and
        // resume count.
        GCloudAppLifecycle.Instance.addObserverByName(GCloudAppLifecycleTest.Recorder.class.getName());
        GCloudAppLifecycleTest.calls.clear();
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals(List.of("pause", "resume"), GCloudAppLifecycleTest.calls);
        assertTrue(logged("SGSDK", "ChannelSdk: onPause"));
    }

    @Test
    public void userIconNeedsALogin() throws Exception {
        List<String> got = new ArrayList<>();
        IUserIconListener l = new IUserIconListener() {
            public void onUserIconSuccess(String url) {
                got.add("ok " + url);
            }

            public void onUserIconFail(String message) {
                got.add("fail");
            }
        };
        UserProxy.getInstance().getUserIcon(game, l);
        until(() -> got.equals(List.of("fail")));
        Game.login(game);
        UserProxy.getInstance().getUserIcon(game, l);
        // The icon request fails before login. After login it succeeds with an http URL, as the
        // second entry.
        until(() -> got.size() == 2 && got.get(1).startsWith("ok http"));
    }

    static List<String> events(String appOrderId) {
        List<String> s = new ArrayList<>();
        // The list is locked while it is streamed so that no append lands mid-iteration.
        synchronized (SgStub.ORDER_EVENTS) {
            SgStub.ORDER_EVENTS.stream().filter(e -> appOrderId.equals(e.get("app_order_id"))).forEach(e -> s.add(e.get("status")));
        }
        return s;
    }

    static boolean logged(String tag, String text) {
        // Substring match on any line under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
