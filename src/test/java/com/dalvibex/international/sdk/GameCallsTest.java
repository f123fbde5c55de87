/*
 * The WanGame singleton is driven against a stub SDK server through the SdkRun helper. Each test
 * checks the refusal before init or login, then the effect on the server once logged in. The
 * results list is per instance, so it collects only the current test's callback outputs.
 * SdkRun.waitFor polls until a condition holds.
 */
package com.dalvibex.international.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.GuestBindingCallback;
import com.dalvibex.international.sdk.callback.UserIconCallback;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class GameCallsTest {
    private final List<String> results = new ArrayList<>();

    @Test
    public void roleRecordsReachTheServerOnlyAfterLogin() throws Exception {
        // Init comes first, so the refusal below is about login and not about init.
        SdkRun run = new SdkRun();
        run.init();
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleLevel("1");
        WanGame.getInstance().setRoleInfo(run.game, RoleImpl.TYPE_ROLE_CREATE, role);
        SdkRun.waitFor(() -> "setRoleInfo error : you haven't login".equals(ShadowToast.getTextOfLatestToast()));

        run.login("type=quick");
        // The baseline keeps role rows from earlier tests out of the count.
        int before = SdkStub.ROLES.size();
        WanGame.getInstance().setRoleInfo(run.game, RoleImpl.TYPE_ROLE_CREATE, role);
        WanGame.getInstance().setRoleInfo(run.game, RoleImpl.TYPE_ROLE_ENTER, role);
        role.setRoleLevel("2");
        WanGame.getInstance().setRoleInfo(run.game, RoleImpl.TYPE_ROLE_LEVEL_UP, role);
        // Create, enter and level-up each add one row.
        SdkRun.waitFor(() -> SdkStub.ROLES.size() == before + 3);
        // The three requests run on their own threads, so the server may record them in any order.
        String[] levelUp = SdkStub.ROLES.subList(before, before + 3).stream()
                .filter(r -> RoleImpl.TYPE_ROLE_LEVEL_UP.equals(r[1])).findFirst().orElseThrow();
        // Row fields as used here: [0] user id, [1] role event type, [2] the role as JSON.
        assertEquals(run.user.getUid(), levelUp[0]);
        // The level-up is sent after setRoleLevel("2"), so it carries level 2.
        assertTrue(levelUp[2].contains("\"roleLevel\":\"2\""));
    }

    @Test
    public void exitAsksAndOnlyAConfirmExits() throws Exception {
        SdkRun run = new SdkRun();
        // The exit dialog needs no init or login.
        WanGame.getInstance().exit(run.game, () -> results.add("exit"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel only closes the dialog; the exit callback must not run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SdkRun.waitFor(() -> !dialog.isShowing());
        assertTrue(results.isEmpty());
        WanGame.getInstance().exit(run.game, () -> results.add("exit"));
        // A second call shows a new dialog; confirming it runs the callback exactly once, giving
        // "[exit]".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkRun.waitFor(() -> !results.isEmpty());
        assertEquals("[exit]", results.toString());
    }

    @Test
    public void userIconIsTheOneTheServerKeeps() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        UserIconCallback icon = new UserIconCallback() {
            public void onSuccess(String imgUrl) {
                results.add(imgUrl);
            }

            public void onError(String message) {
                results.add("error " + message);
            }
        };
        // Before login this reports an error instead of calling the server.
        WanGame.getInstance().getUserIcon(run.game, icon);
        run.login("type=quick");
        WanGame.getInstance().getUserIcon(run.game, icon);
        SdkRun.waitFor(() -> results.size() == 2);
        assertEquals("error can't get icon before sdk login", results.get(0));
        // After login the icon is the one stored in the stub's user row, at index 3.
        assertEquals(SdkStub.USERS.get(run.user.getUid())[3], results.get(1));
    }

    @Test
    public void guestBindingPageMakesTheGuestAnAccount() throws Exception {
        SdkRun run = new SdkRun();
        GuestBindingCallback binding = new GuestBindingCallback() {
            public void onSuccess(String uid) {
                results.add("bound " + uid);
            }

            public void onError(String msg) {
                results.add(msg);
            }
        };
        // The three refusals come in order: no context, then an init that fails because game 1001
        // is removed, then an init that works but no login.
        WanGame.getInstance().guestBinding(null, binding);
        SdkStub.GAMES.remove("1001");
        run.init();
        WanGame.getInstance().guestBinding(run.game, binding);
        SdkStub.GAMES.put("1001", "wan-demo-app-key");
        run.init();
        WanGame.getInstance().guestBinding(run.game, binding);
        assertEquals("[context 为空, 未初始化, 未登录]", results.toString());

        run.login("type=quick");
        // A quick login creates a visitor account, which binding is meant to turn into a full
        // account.
        assertTrue(WanGame.getInstance().isVisitor());
        WebActivity page = run.openPage(() -> WanGame.getInstance().guestBinding(run.game, binding));
        assertTrue(page.getIntent().getStringExtra("WEB_URL").contains("page=boundaccount"));
        // Acts as the page, sending the bind call with the page's token and an account made from
        // the uid.
        String bound = SdkRun.pageCall("/user/bind", "token=" + SdkRun.token(page) + "&account=guest" + run.user.getUid() + "&password=pw");
        // Passes the server's answer to the page bridge as the accountBinding event, which
        // completes the binding.
        SdkRun.page(page).H5GameMutually("accountBinding", bound);
        assertFalse(WanGame.getInstance().isVisitor());
        // Index 3, because the three refusals above came first.
        assertEquals("bound " + run.user.getUid(), results.get(3));
    }
}
