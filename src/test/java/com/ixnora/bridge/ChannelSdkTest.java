/*
 * Drives ChannelSdk, the bridge between the game and the SDK, on a game freshly launched by
 * Game.launch before each test. Event mapping is checked through the log lines of the AppsFlyer
 * and AppEventsLogger tags. Login and exit are checked through Unity messages, the game's user id
 * and the map handed to the exit callback.
 */
package com.ixnora.bridge;

import static com.telrorix.wjqk.Game.unity;
import static com.telrorix.wjqk.Game.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cynevel.sdk.plugin.user.UserExtraData;
import com.dalvibex.international.sdk.SdkRun;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.telrorix.wjqk.Game;
import com.telrorix.wjqk.GameMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    private GameMainActivity game;

    @Before
    public void launch() throws Exception {
        game = Game.launch().get();
    }

    @Test
    public void clickAndLevelEventsGoToTrackersUnderMappedNames() {
        // Each row holds the data type, the extra data, the expected AppsFlyer event and the
        // expected Facebook event, where null means nothing is logged for that tracker.
        String[][] cases = {
                {"clickEvent", "vip_3", "af_vip_3", "event_vip_3"},
                {"clickEvent", "on_1min", "af_on_1min", "event_1min"},
                {"clickEvent", "reten_d7", "af_reten_d7", "fb_mobile_spent_credits"},
                {"clickEvent", "mystery", "af_mystery", null}, // an empty name, which the SDK drops
                {"level_achieved", "37", "af_level_37", null},
                {"level_achieved", "120", "af_level_120", "event_lv120"},
                {"level_achieved", "180", "af_level_180", "fb_mobile_level_achieved"},
                {"clickEvent", null, null, null},
        };
        for (String[] c : cases) {
            ShadowLog.clear();
            UserExtraData d = new UserExtraData();
            d.setType(c[0]);
            d.setExtraData(c[1]);
            ChannelSdk.getInstance().submitExtraData(d);
            // The extra data serves as the failure message. Each tracker must log exactly the one
            // expected name, or nothing.
            assertEquals(c[1], c[2] == null ? List.of() : List.of(c[2]), msgs("AppsFlyer"));
            assertEquals(c[1], c[3] == null ? List.of() : List.of(c[3]), msgs("AppEventsLogger"));
        }
    }

    @Test
    public void loginWithASignTheSdkServerNeverIssuedFails() throws Exception {
        game.Login("quick");
        WebActivity page = Game.page(game);
        JSONObject data = new JSONObject(SdkRun.pageCall("/user/login", "token=" + SdkRun.token(page) + "&type=quick"));
        // Reversing the server's sign keeps its length and characters but breaks the check, so the
        // login must fail and the user id must stay empty.
        data.put("sign", new StringBuilder(data.getString("sign")).reverse());
        Game.act(page, "loginSuccess", data.toString(), "closeLoginWindow", "");
        until(() -> unity("OnLoginFail"));
        assertEquals("", game.GetUserId());
    }

    @Test
    public void confirmedExitAddsIsExitToTheCallersMap() {
        Map<String, String> mine = new HashMap<>(Map.of("from", "menu"));
        List<Map<String, String>> got = new ArrayList<>();
        ChannelSdk.getInstance().exit(game, mine, got::add);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback must get the caller's own map, changed in place, not a copy.
        assertSame(mine, got.get(0));
        assertEquals(Map.of("from", "menu", "isExit", "true"), mine);
    }

    /** the event names a tracker stand-in logged */
    private static List<String> msgs(String tag) {
        // Takes the second space-separated word of each line under the tag. With limit -1,
        // "trackEvent " splits into "trackEvent" and "", so an empty name yields "" instead of a
        // missing index.
        List<String> m = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(l -> m.add(l.msg.split(" ", -1)[1]));
        return m;
    }
}
