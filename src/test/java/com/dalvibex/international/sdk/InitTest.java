/*
 * Checks WanGame initialisation against the stub server through SdkRun. A good init stores the
 * server's token, cache and page URLs and shows no dialog. An update notice appears only for some
 * version ranges, and missing app-key meta-data or a key the server refuses fails the init
 * callback. Tests change static fields of SdkStub, and restore() runs after each test so later
 * tests meet the default server answer.
 */
package com.dalvibex.international.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.SdkStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class InitTest {

    /**
     * Puts back status "0" with no version ranges and the demo key for game 1001, which
     * serverRefusalReachesInitCallback replaces; updateNotice is left as set.
     */
    @After
    public void restore() {
        SdkStub.updateStatus = "0";
        SdkStub.updateVersions = "";
        SdkStub.GAMES.put("1001", "wan-demo-app-key");
    }

    @Test
    public void initKeepsWhatTheServerGives() throws Exception {
        SdkRun run = new SdkRun();
        assertEquals("init ok", run.init());
        assertFalse(SpUtil.getSdkToken().isEmpty());
        assertFalse(SpUtil.getSdkCache().isEmpty());
        assertEquals("1", SpUtil.getLogoShow());
        assertTrue(SpUtil.getPayOfflineUrl().startsWith("/pay/page?"));
        assertTrue(SpUtil.getFacebookFriendsUrl().endsWith("/float/friends"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateNoticeShowsForVersionsInItsRangesOpensTheUpdateAndForcedOnesCannotBeCancelled() throws Exception {
        SdkRun run = new SdkRun();
        SdkStub.updateNotice = "New version";
        SdkStub.updateStatus = "1";
        SdkStub.updateVersions = "5,9";
        // A version list holding only the range "5,9" leaves this app without a notice.
        run.init();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Appending a second range after ";" makes the notice show for this app.
        SdkStub.updateVersions = "5,9;3,0";
        run.init();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(optional.isShowing());
        assertEquals("New version", shadow(optional).getMessage().toString());
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // The positive button starts a view of the update URL from the game activity and dismisses
        // the dialog.
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("http://127.0.0.1:18080/sdk/update", shadowOf(run.game).getNextStartedActivity().getDataString());
        assertFalse(optional.isShowing());

        // A forced notice hides the negative button and can't be cancelled, so the player can only
        // take the update.
        SdkStub.updateStatus = "2";
        run.init();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertFalse(shadow(forced).isCancelable());
    }

    @Test
    public void missingSettingFailsInitAndLoginThenRefuses() throws Exception {
        SdkRun run = new SdkRun();
        // The mutable package info is edited in place, so removing WAN_APP_KEY affects the running
        // app; the finally block restores it even if the assertion fails.
        Bundle meta = org.robolectric.Shadows.shadowOf(run.game.getPackageManager())
                .getInternalMutablePackageInfo(run.game.getPackageName()).applicationInfo.metaData;
        String key = meta.getString("WAN_APP_KEY");
        meta.remove("WAN_APP_KEY");
        try {
            assertEquals("init meta-data parameter configuration error", run.init());
        } finally {
            meta.putString("WAN_APP_KEY", key);
        }
        // Gives background work from the failed init time to end, then idles the main looper once,
        // since the predicate is already true.
        Thread.sleep(300);
        SdkRun.waitFor(() -> true);
        WanGame.getInstance().login(run.game);
        // After a failed init, login must report an error through the user callback instead of
        // opening a page.
        assertEquals("[loginError login error : can't login before sdk init]", run.events.toString());
    }

    @Test
    public void serverRefusalReachesInitCallback() throws Exception {
        SdkRun run = new SdkRun();
        // Giving game 1001 a different key makes the server reject the request's signature, and
        // that error reaches the init callback.
        SdkStub.GAMES.put("1001", "another-key");
        assertEquals("init sign error", run.init());
    }

    /**
     * Short form of Robolectric's shadowOf for alert dialogs, used to read message and cancelable
     * state.
     */
    private static ShadowAlertDialog shadow(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
