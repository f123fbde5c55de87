/*
 * Checks that a push token from the messaging service is kept and marked unsent until an SDK init
 * delivers it to the stub server. FirebasePushHelper holds the token and a status flag: true means
 * not yet sent, and a successful send clears it.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvibex.international.sdk.SdkRun;
import com.dalvibex.international.sdk.WanApplication;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.callback.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.SdkStub;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class PushTokenTest {

    @Test
    public void aNewTokenIsSentAtTheNextInit() throws Exception {
        SdkRun run = new SdkRun();
        // The status is cleared first so the true read below can only come from onNewToken.
        FirebasePushHelper.getInstance().saveTokenStatus(false);
        Robolectric.setupService(FirebaseFcmSevice.class).onNewToken("push-new-1");
        assertEquals("push-new-1", FirebasePushHelper.getInstance().getSaveToken());
        assertTrue(FirebasePushHelper.getInstance().getTokenStatus());

        run.init();
        SdkRun.waitFor(() -> !FirebasePushHelper.getInstance().getTokenStatus());
        assertTrue(SdkStub.PUSH_TOKENS.containsValue("push-new-1"));
    }

    @Test
    public void aTokenTheServerDidNotGetStaysMarkedToSend() throws Exception {
        SdkRun run = new SdkRun();
        Robolectric.setupService(FirebaseFcmSevice.class).onNewToken("push-lost-2");
        try {
            // Stopping the server once init succeeds makes the token send that follows fail with
            // the logged error.
            WanGame.getInstance().init(run.game, new InitCallback() {
                public void onSuccess() {
                    StubServer.stop();
                }

                public void onError(String reason) {
                }
            });
            SdkRun.waitFor(() -> SdkRun.logged("send token error"));
        } finally {
            // The server is restarted even on failure, as later tests and the init below need it.
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        // A failed send leaves the flag set, so the next init sends the token again.
        assertTrue(FirebasePushHelper.getInstance().getTokenStatus());
        assertFalse(SdkStub.PUSH_TOKENS.containsValue("push-lost-2"));

        run.init();
        SdkRun.waitFor(() -> !FirebasePushHelper.getInstance().getTokenStatus());
        assertTrue(SdkStub.PUSH_TOKENS.containsValue("push-lost-2"));
    }
}
