/*
 * Plays a game app driving WanGame against the stub server. The constructor starts the server,
 * builds a game Activity, ends any login left in WanGame and registers a UserCallback that records
 * events and the last user. init, login and openPage block through waitFor, which idles the main
 * looper and polls for up to ten seconds. The page side is taken by hand: page() returns the
 * bridge object registered as "wanSdk", and pageCall posts to the stub as the page's script would.
 */
package com.dalvibex.international.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.ui.WebActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A game driving WanGame against the stub server, and the login page's part in a run (no page script runs here). */
public class SdkRun {
    /**
     * Callback events in arrival order, such as "login 42", "loginError cancel" or "logout";
     * init() removes the entry it waits for.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Set by each onLoginSuccess; tests set it back to null when they need to wait for the next
     * login.
     */
    public UserInfo user;
    public Activity game;

    /**
     * WanGame is reached through getInstance(), so state from an earlier test can linger;
     * onDestroy ends any login before the callback is set.
     */
    public SdkRun() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        WanGame.getInstance().onDestroy(game);
        WanGame.getInstance().setUserCallback(new UserCallback() {
            public void onLoginSuccess(UserInfo userInfo) {
                user = userInfo;
                events.add("login " + userInfo.getUid());
            }

            public void onLoginError(String reason) {
                events.add("loginError " + reason);
            }

            public void onLogout() {
                events.add("logout");
            }
        });
    }

    public String init() {
        WanGame.getInstance().init(game, new InitCallback() {
            public void onSuccess() {
                events.add("init ok");
            }

            public void onError(String reason) {
                events.add("init " + reason);
            }
        });
        // Waits for any event starting with "init", then removes and returns the last entry, e.g.
        // "init ok" or "init sign error".
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("init")));
        return events.remove(events.size() - 1);
    }

    /** Logs in through the login page: the page's quick (or account) login, then loginSuccess and closeLoginWindow. */
    public String login(String pageLogin) throws Exception {
        // Opens the login page from the game activity, then completes login on it.
        return login(openPage(() -> WanGame.getInstance().login(game)), pageLogin);
    }

    public String login(WebActivity page, String pageLogin) throws Exception {
        // Posts to /user/login with the page's token plus the given fields, then hands the
        // answer's data to loginSuccess as the page would.
        JSONObject data = new JSONObject(pageCall("/user/login", "token=" + token(page) + "&" + pageLogin));
        page(page).H5GameMutually("loginSuccess", data.toString());
        page(page).H5GameMutually("closeLoginWindow", "");
        // Returns at once if user is still set from an earlier login; callers that need the new
        // user clear it first.
        waitFor(() -> user != null);
        return data.toString();
    }

    /** Runs what should open a WebActivity and starts that screen. */
    public WebActivity openPage(Runnable opener) {
        // The opener runs on the test thread; Robolectric only records the started Intent, so the
        // WebActivity is built from it here.
        opener.run();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(WebActivity.class, next[0]).setup().get();
    }

    public static WebActivity.AndroidForJs page(WebActivity activity) {
        // The bridge object the WebActivity registered on its WebView under the name "wanSdk".
        return (WebActivity.AndroidForJs) shadowWebView(activity).getJavascriptInterface("wanSdk");
    }

    public static ShadowWebView shadowWebView(WebActivity activity) {
        // The WebView is found by the resource name wan_webView in the app's package.
        return shadowOf((android.webkit.WebView) activity.findViewById(
                activity.getResources().getIdentifier("wan_webView", "id", activity.getPackageName())));
    }

    public static String token(WebActivity page) {
        // Takes the value after "token=" up to the next "&"; for "...?token=abc&x=1" that is
        // "abc".
        String url = page.getIntent().getStringExtra("WEB_URL");
        return url.substring(url.indexOf("token=") + 6).split("&")[0];
    }

    /** A call the page's script makes; the answer's data. */
    public static String pageCall(String path, String body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the UTF-8 body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(text);
        }
        JSONObject answer = new JSONObject(text.toString("UTF-8"));
        // The stub marks success with code 1; the failure message shows the whole answer.
        assertTrue(answer.toString(), answer.getInt("code") == 1);
        return answer.get("data").toString();
    }

    public static boolean logged(String text) {
        // Matches a substring of any log message since the last ShadowLog.clear().
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    public static void waitFor(BooleanSupplier done) {
        // Ten-second deadline; each round idles the main looper so posted callbacks run before the
        // check, then sleeps 20 ms, failing with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
