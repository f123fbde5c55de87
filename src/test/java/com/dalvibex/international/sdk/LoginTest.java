/*
 * Drives the login flow through SdkRun. Login fetches a token while a progress dialog shows, then
 * opens the login WebActivity. The page's bridge calls (loginSuccess, closeLoginWindow,
 * switchUser, tokenInvaild) either finish the login or end it. Results reach the test through the
 * events list and user field that SdkRun's UserCallback fills, and analytics calls are checked
 * through Robolectric's log.
 */
package com.dalvibex.international.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;

import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.SdkStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class LoginTest {

    @Test
    public void loginFetchesATokenThenThePageGivesTheServersUidSignAndTimeWithOrWithoutALoginType() throws Exception {
        SdkRun run = new SdkRun();
        assertEquals("init ok", run.init());
        // Clearing the stored token makes login fetch a new one, which is what shows the progress
        // dialog.
        SpUtil.setSdkToken(null);
        Dialog[] progress = new Dialog[1];
        // The dialog is captured while the login call runs and must be dismissed by the time the
        // page has opened.
        WebActivity loginPage = run.openPage(() -> {
            WanGame.getInstance().login(run.game);
            progress[0] = ShadowDialog.getLatestDialog();
            assertTrue(progress[0] instanceof ProgressDialog && progress[0].isShowing());
        });
        assertFalse(progress[0].isShowing());
        // A new account name each run makes this a registration, so the sign-up events below are
        // logged.
        JSONObject page = new JSONObject(run.login(loginPage, "type=account&password=pw&account=new" + System.nanoTime()));
        assertEquals(page.getString("uid"), run.user.getUid());
        // The stub checks that the uid, timestamp and sign handed to the game match what it would
        // sign itself.
        assertTrue(SdkStub.checkLogin(run.user.getUid(), run.user.getTimeStamp(), run.user.getSign()));
        assertTrue(SdkRun.logged("logEvent fb_mobile_complete_registration"));
        assertTrue(SdkRun.logged("trackEvent af_complete_registration"));
        assertTrue(SdkRun.logged("logEvent sign_up Bundle[{uid=" + run.user.getUid() + "}]"));
        assertTrue(SdkRun.logged("logEvent account_login_success"));

        // A new user whose answer names no login type still reaches the game.
        WebActivity second = run.openPage(() -> WanGame.getInstance().login(run.game));
        JSONObject noType = new JSONObject(SdkRun.pageCall("/user/login", "token=" + SdkRun.token(second) + "&type=account&password=pw&account=new" + System.nanoTime()));
        // Dropping loginType from the answer shows that the game still gets onLoginSuccess with
        // that uid.
        noType.remove("loginType");
        SdkRun.page(second).H5GameMutually("loginSuccess", noType.toString());
        SdkRun.page(second).H5GameMutually("closeLoginWindow", "");
        SdkRun.waitFor(() -> noType.optString("uid").equals(run.user.getUid()));

        // A later login from another activity shows its progress on that activity.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is cleared again so this login has to fetch one and show its progress dialog.
        SpUtil.setSdkToken(null);
        WanGame.getInstance().login(other);
        // The dialog's context wraps the activity passed to login, not the activity the run
        // started with.
        assertSame(other, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        SdkRun.waitFor(() -> shadowOf(other).getNextStartedActivity() != null);
    }

    @Test
    public void closingOrBackWithoutLoginIsCancel() throws Exception {
        SdkRun run = new SdkRun();
        // Closing the page and pressing back each give one "loginError cancel", in that order.
        run.init();
        WebActivity page = run.openPage(() -> WanGame.getInstance().login(run.game));
        SdkRun.page(page).H5GameMutually("closeLoginWindow", "");
        assertTrue(page.isFinishing());
        page = run.openPage(() -> WanGame.getInstance().login(run.game));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals("[loginError cancel, loginError cancel]", run.events.toString());
    }

    @Test
    public void logoutSwitchUserAndTokenInvalidEndTheLogin() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        run.login("type=account&account=ann&password=pw");
        assertFalse(WanGame.getInstance().isVisitor());
        ShadowLog.clear();
        // Logout clears the login flag and stops the pay timer, logging "stop timeTask!".
        WanGame.getInstance().logout(run.game);
        assertFalse(LoginImpl.getInstance().hasLogin);
        assertTrue(SdkRun.logged("stop timeTask!"));

        run.login("type=account&account=ann&password=pw");
        // guestBinding opens a page whose switchUser call ends the current login.
        WebActivity account = run.openPage(() -> WanGame.getInstance().guestBinding(run.game, null));
        SdkRun.page(account).H5GameMutually("switchUser", "");
        assertFalse(LoginImpl.getInstance().hasLogin);

        run.login("type=account&account=ann&password=pw");
        String token = SpUtil.getSdkToken();
        account = run.openPage(() -> WanGame.getInstance().guestBinding(run.game, null));
        // tokenInvaild closes the page and empties the stored token; the non-empty token saved
        // earlier shows it really was cleared.
        SdkRun.page(account).H5GameMutually("tokenInvaild", "");
        assertTrue(account.isFinishing());
        assertEquals("", SpUtil.getSdkToken());
        assertFalse(token.isEmpty());
        // Logout, switchUser and tokenInvaild each fired onLogout once, three in all.
        assertEquals(3, run.events.stream().filter("logout"::equals).count());
    }
}
