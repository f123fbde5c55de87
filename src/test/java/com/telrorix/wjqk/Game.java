package com.telrorix.wjqk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvibex.international.sdk.SdkRun;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.ixnora.bridge.ChannelSdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.SdkStub;
import stubserver.StubServer;

/** Launches the game as its icon does, against the stub server, and acts its login page as the page does. */
public class Game {
    public static final String OBJ = "SDKManager.OnSdkCallback";

    /** A fresh start: each launch of the game is a new process, so no login survives it. */
    public static ActivityController<GameMainActivity> launch() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        Field uid = ChannelSdk.class.getDeclaredField("mWanGame_uid");
        uid.setAccessible(true);
        uid.set(ChannelSdk.getInstance(), "");
        LoginImpl.getInstance().clearCache();
        PayImpl.getInstance(null).clearCache();
        SdkStub.storeType = "3"; // the server sells through Google Play (other tests change it)
        UnityPlayer.MESSAGES.clear();
        ActivityController<GameMainActivity> c = Robolectric.buildActivity(GameMainActivity.class).setup();
        c.get().InitUnityCallBackGameObject("SDKManager", "OnSdkCallback");
        until(InitImpl::isInit);
        return c;
    }

    public static void until(BooleanSupplier done) {
        SdkRun.waitFor(done);
    }

    public static boolean unity(String msg) {
        return UnityPlayer.MESSAGES.contains(OBJ + "(" + msg + ")");
    }

    /** The web page `from` opened last, created as Android creates it. */
    public static WebActivity page(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(WebActivity.class, next[0]).setup().get();
    }

    /** The page's bridge calls, in the order the page makes them. */
    public static void act(WebActivity page, String... calls) {
        for (int i = 0; i + 1 < calls.length; i += 2) {
            SdkRun.page(page).H5GameMutually(calls[i], calls[i + 1]);
        }
    }

    /** Login on the page as its quick-login button does: OnLoginSuccess; the SDK user's uid. */
    public static String login(GameMainActivity game) throws Exception {
        game.Login("quick");
        WebActivity page = page(game);
        String data = SdkRun.pageCall("/user/login", "token=" + SdkRun.token(page) + "&type=quick");
        act(page, "loginSuccess", data, "closeLoginWindow", "");
        until(() -> unity("OnLoginSuccess"));
        return new JSONObject(data).getString("uid");
    }
}
