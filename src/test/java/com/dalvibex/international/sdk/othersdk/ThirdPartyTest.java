/*
 * Checks how the SDK reaches outside libraries (Facebook, Google sign-in, Huawei, Naver, Firebase,
 * AppsFlyer, Adjust) under Robolectric, with WanApplication as the application. The library
 * classes on the test classpath log each call, and the tests match those lines with SdkRun.logged.
 * Page-driven tests call the bridge's H5GameMutually as the login page would. They then read back
 * the javascript: URL the SDK loads into the page through lastJs. setStatic clears static init
 * flags by reflection so a test can run the uninitialised path.
 */
package com.dalvibex.international.sdk.othersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalvibex.international.sdk.SdkRun;
import com.dalvibex.international.sdk.WanApplication;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.ui.FacebookShareActivity;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = WanApplication.class)
public class ThirdPartyTest {

    @Test
    public void facebookFriendsPageOpensOnlyAfterLogin() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        WanGame.getInstance().requestFacebookFriends(run.game);
        assertNull(shadowOf(run.game).getNextStartedActivity());
        run.login("type=quick");
        WanGame.getInstance().requestFacebookFriends(run.game);
        Intent friends = shadowOf(run.game).getNextStartedActivity();
        assertEquals(SpUtil.getFacebookFriendsUrl(), friends.getStringExtra("WEB_URL"));
        assertEquals(WebActivity.TYPE_FLOAT, friends.getStringExtra("WEB_TYPE"));
    }

    @Test
    public void facebookShareChecksItsUrlThenSharesThroughItsScreen() throws Exception {
        SdkRun run = new SdkRun();
        List<String> results = new ArrayList<>();
        FbShareCallback callback = new FbShareCallback() {
            public void onSuccess(String shareId) {
                results.add("ok " + shareId);
            }

            public void onCancel() {
                results.add("cancel");
            }

            public void onError(String errorMsg) {
                results.add(errorMsg);
            }
        };
        WanGame.getInstance().facebookShare(run.game, "Join me", "", callback);
        assertEquals("[share url is empty]", results.toString());
        WanGame.getInstance().facebookShare(run.game, "Join me", "https://game.example/invite", callback);
        Robolectric.buildActivity(FacebookShareActivity.class, shadowOf(run.game).getNextStartedActivity()).setup();
        assertTrue(results.get(1).startsWith("ok local-post-"));
        // The library logs the shared URL followed by the message in quotes.
        assertTrue(SdkRun.logged("share https://game.example/invite \"Join me\""));
    }

    @Test
    public void pageCasesAnswerThePage() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        WebActivity page = run.openPage(() -> WanGame.getInstance().login(run.game));
        SdkRun.page(page).H5GameMutually("facebookLogin", "{\"type\":\"login\"}");
        assertTrue(lastJs(page).matches("javascript:facebookLoginResult\\('\\{.*\"result\":0.*'\\)"));

        SdkRun.page(page).H5GameMutually("facebookShare", "{\"msg\":\"Join me\",\"url\":\"https://game.example/invite\"}");
        Robolectric.buildActivity(FacebookShareActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        assertEquals("javascript:facebookShareSuccess('')", lastJs(page));

        SdkRun.page(page).H5GameMutually("huaweiLogin", "{\"type\":\"login\"}");
        ShadowActivity.IntentForResult huawei = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled Huawei sign-in result is delivered to the page activity, which answers
        // through huaweiLoginResult.
        shadowOf(page).receiveResult(huawei.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lastJs(page).matches("javascript:huaweiLoginResult\\('\\{.*\"result\":0.*'\\)"));
    }

    @Test
    public void googleLoginAsksForTheServersClientAnswersAFailureAndOtherSdkLoginErrorSignsOut() throws Exception {
        SdkRun run = new SdkRun();
        run.init();
        WebActivity page = run.openPage(() -> WanGame.getInstance().login(run.game));
        SdkRun.page(page).H5GameMutually("googleLogin", "{\"type\":\"login\"}");
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        // Google sign-in is started for a result with request code 9999. Its serverClientId must
        // be the client id the stub server sends.
        assertEquals(9999, signIn.requestCode);
        assertEquals("wan-demo.apps.googleusercontent.com", signIn.intent.getStringExtra("serverClientId"));
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(lastJs(page).matches("javascript:googleLoginResult\\('\\{.*\"result\":0.*'\\)"));

        // otherSdkLoginError must sign the user out of the outside logins, shown by the two log
        // lines.
        SdkRun.page(page).H5GameMutually("otherSdkLoginError", "");
        assertTrue(SdkRun.logged("logOut"));
        assertTrue(SdkRun.logged("signOut"));
    }

    @Test
    public void naverHomeOpensOnlyAfterInitAndHidesTheFloat() throws Exception {
        SdkRun run = new SdkRun();
        // With hasInit cleared, openNaverHome only logs that the SDK is not initialised and opens
        // nothing.
        setStatic(InitImpl.class, "hasInit", false);
        WanGame.getInstance().openNaverHome(run.game);
        assertTrue(SdkRun.logged("hasn't been init!"));
        assertNull(shadowOf(run.game).getNextStartedActivity());

        run.init();
        run.login("type=quick");
        ViewGroup content = run.game.findViewById(android.R.id.content);
        // The float view is added to the content after login from another thread, so the test
        // waits until a child exists. openNaverHome must then hide the last child.
        SdkRun.waitFor(() -> content.getChildCount() > 0);
        WanGame.getInstance().openNaverHome(run.game);
        assertEquals(android.view.View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        assertTrue(SdkRun.logged("startHome cafe "));
    }

    @Test
    public void eventsReachTheirLibrariesOnceTheyAreStarted() throws Exception {
        SdkRun run = new SdkRun();
        Bundle params = new Bundle();
        params.putString("level", "3");
        // The Facebook library logs the Bundle as Bundle[{...}], while the Adjust and AppsFlyer
        // calls log the params as a plain map.
        WanGame.getInstance().countFaceBookEvent("level_up", params);
        WanGame.getInstance().countAdjustEvent("adj123", params);
        WanGame.getInstance().countFirebaseEvent("level_up", params);
        WanGame.getInstance().countAppsFlyerEvent("af_level_up", params);
        assertTrue(SdkRun.logged("logEvent level_up Bundle[{level=3}]"));
        assertTrue(SdkRun.logged("trackEvent adj123 {level=3}"));
        assertTrue(SdkRun.logged("trackEvent af_level_up {level=3}"));

        // After FirebaseHelper.onDestroy, Firebase events are dropped and not logged.
        FirebaseHelper.onDestroy();
        WanGame.getInstance().countFirebaseEvent("after_destroy", null);
        assertFalse(SdkRun.logged("logEvent after_destroy"));

        setStatic(AppsFlyHelper.class, "isInit", false);
        // This is the package's own metadata object, so removing the key here is what
        // AppsFlyHelper.init reads; isInit is cleared first so init runs again.
        Bundle meta = shadowOf(run.game.getPackageManager()).getInternalMutablePackageInfo(run.game.getPackageName()).applicationInfo.metaData;
        String devKey = meta.getString("aFDevKey");
        meta.remove("aFDevKey");
        AppsFlyHelper.init(RuntimeEnvironment.getApplication());
        WanGame.getInstance().countAppsFlyerEvent("af_no_key", null);
        meta.putString("aFDevKey", devKey);
        AppsFlyHelper.init(RuntimeEnvironment.getApplication());
        WanGame.getInstance().countAppsFlyerEvent("af_with_key", null);
        // Without a dev key AppsFlyer stays off and drops the event. Re-init after the key is
        // restored turns tracking back on.
        assertFalse(SdkRun.logged("trackEvent af_no_key"));
        assertTrue(SdkRun.logged("trackEvent af_with_key"));

        // Firebase is started again so that the purchase below reaches all three trackers.
        FirebaseHelper.onCreate(run.game);
        run.init();
        WebActivity page = run.openPage(() -> WanGame.getInstance().login(run.game));
        SdkRun.page(page).H5GameMutually("paySuccess", "{\"amount\":\"0.99\",\"orderId\":\"W1\",\"currencyCode\":\"USD\"}");
        assertTrue(SdkRun.logged("logEvent purchase"));
        assertTrue(SdkRun.logged("trackEvent af_purchase"));
        assertTrue(SdkRun.logged("logEvent fb_mobile_purchase"));
        // Each pair is the amount text the page sends and the af_revenue the SDK must log; for
        // example "₩1,200" must give 1200 and "free" must give 0. The log is cleared per case so
        // an earlier line cannot satisfy the check.
        String[][] revenues = {{"9,99 €", "9.99"}, {"₩1,200", "1200"}, {"free", "0"}};
        for (String[] r : revenues) {
            ShadowLog.clear();
            SdkRun.page(page).H5GameMutually("paySuccess", "{\"amount\":\"" + r[0] + "\",\"orderId\":\"W2\",\"currencyCode\":\"EUR\"}");
            assertTrue(r[0], SdkRun.logged("af_revenue=" + r[1]));
        }
    }

    /**
     * Idles the main looper so a posted loadUrl has run, then returns the last loaded URL only
     * when it is a javascript: call.
     */
    private static String lastJs(WebActivity page) {
        shadowOf(Looper.getMainLooper()).idle();
        String url = SdkRun.shadowWebView(page).getLastLoadedUrl();
        return url.startsWith("javascript:") ? url : null;
    }

    /**
     * Static fields take a null receiver; setAccessible lets the test write private fields.
     */
    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
