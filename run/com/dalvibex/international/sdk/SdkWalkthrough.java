/*
 * The overseas SDK driven as a game drives it, against the stub server, acting as the login page
 * (no page script runs under Robolectric); prints the SDK's log and what each call gave the game.
 *   mvn -B -q test-compile exec:exec@launch -Dlaunch=com.dalvibex.international.sdk.SdkWalkthrough
 */
package com.dalvibex.international.sdk;

import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.UserIconCallback;
import com.dalvibex.international.sdk.impl.RoleImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.SdkStub;

/**
 * The Robolectric runner creates WanApplication as the app before walk starts, so any setup that
 * class does has already run by the time the SDK is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class SdkWalkthrough {
    @Test
    public void walk() throws Exception {
        // Sends android.util.Log output to stdout, so the SDK's own log lines appear between the
        // "==" lines this method prints.
        ShadowLog.stream = System.out;
        SdkRun run = new SdkRun();
        WanGame game = WanGame.getInstance();
        // The activity from SdkRun is given to the SDK here, and every later call passes that same
        // activity.
        game.onCreate(run.game);
        System.out.println("== init: " + run.init());
        System.out.println("== login page answered: " + run.login("type=quick"));
        // Checks the uid, time and sign that login gave against the stub's checkLogin, as a game
        // server would, so the printed result shows whether the sign is valid.
        System.out.println("== game got uid " + run.user.getUid() + ", sign " + run.user.getSign() + ", time " + run.user.getTimeStamp()
                + "; server check: " + SdkStub.checkLogin(run.user.getUid(), run.user.getTimeStamp(), run.user.getSign()));
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Ann");
        role.setRoleLevel("7");
        game.setRoleInfo(run.game, RoleImpl.TYPE_ROLE_ENTER, role);
        game.getUserIcon(run.game, new UserIconCallback() {
            public void onSuccess(String imgUrl) {
                System.out.println("== user icon: " + imgUrl);
            }

            public void onError(String message) {
                System.out.println("== user icon error: " + message);
            }
        });
        // The role upload happens in the background; waiting until the stub holds at least one
        // record keeps ROLES.get(0) on the next line from throwing.
        SdkRun.waitFor(() -> !SdkStub.ROLES.isEmpty());
        System.out.println("== role records on the server: " + SdkStub.ROLES.get(0)[1] + " " + SdkStub.ROLES.get(0)[2]);
        game.exit(run.game, () -> System.out.println("== exit confirmed"));
        // Nothing in this method confirms the exit dialog, so it reports whether the dialog is
        // showing; the exit callback prints only if the dialog is confirmed.
        System.out.println("== exit dialog showing: " + ShadowAlertDialog.getLatestAlertDialog().isShowing());
        game.logout(run.game);
        System.out.println("== after logout: " + run.events);
    }
}
