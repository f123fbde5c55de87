/*
 * Drives the SDK's pay flow under Robolectric through PayFixture: each test picks the store type
 * the stub server reports ("1", "3", "5" or "6"), logs in a quick user and pays for one product.
 * The callback's calls are compared as one list string. Results arrive from other threads, so the
 * tests poll with waitFor and check the SDK's log lines with logged. SdkPayStub.webPay is a static
 * switch, which tearDown turns off before logging out and destroying the SDK.
 */
package com.dalvibex.international.sdk.impl;

import static com.dalvibex.international.sdk.SdkRun.logged;
import static com.dalvibex.international.sdk.SdkRun.waitFor;
import static com.dalvibex.international.sdk.impl.PayFixture.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dalvibex.international.sdk.SdkRun;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SdkPayStub;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The product every test pays for; the Huawei test also expects it in the logged purchase
     * call.
     */
    private static final String GEM = "com.telrorix.wjqk.gem60";
    private final PayFixture f = new PayFixture();

    @After
    public void tearDown() {
        // The flag is static on the stub, so leaving it on would send the next test's pays to the
        // web page.
        SdkPayStub.webPay = false;
        f.stop();
    }

    @Test
    public void googlePlayAnswersTheStoresRefusal() throws Exception {
        // With store type 3 the fixture waits out the timer's first round before paying. That way
        // the one pay gives exactly the two recorded entries.
        f.start("3");
        f.pay(GEM);
        waitFor(() -> !f.results.isEmpty());
        assertEquals("[1, User canceled]", f.results.toString());
    }

    @Test
    public void oneStoreKeepsTheServersKeyThenBuys() throws Exception {
        // The first pay finds no stored key, logs that, fetches the key from the server and stores
        // it in SpUtil. The second pay logs that the key is present, and both buys end with the
        // same two entries.
        f.start("5");
        f.pay(GEM);
        waitFor(() -> f.results.size() == 1);
        assertTrue(logged("pay key is null.") && !SpUtil.getPayKey().isEmpty());
        f.pay(GEM);
        waitFor(() -> f.results.size() == 2);
        assertTrue(logged("pay key is not null."));
        assertEquals("[1, user canceled, 1, user canceled]", f.results.toString());
    }

    @Test
    public void huaweiBuysTheServersOrder() throws Exception {
        f.start("6");
        f.pay(GEM);
        waitFor(() -> !f.results.isEmpty());
        assertEquals("[60050: HUAWEI ID not signed in]", f.results.toString());
        // The purchase log line must carry the product id and an order id of "W" plus digits,
        // which shows the server's order was used.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.matches("createPurchaseIntent " + GEM + " W\\d+")));
    }

    @Test
    public void webPayOpensThePayPageAndEveryCloseIsACancel() throws Exception {
        f.start("3");
        // Set after start, so the login's timer round ran on the native path and only the pays
        // below get the web page.
        SdkPayStub.webPay = true;
        for (String close : new String[]{"closePayWindow", "closeFloatWindow", "back"}) {
            WebActivity web = f.payPage(GEM);
            Uri url = Uri.parse(web.getIntent().getStringExtra("WEB_URL"));
            assertEquals(SpUtil.getSdkToken(), url.getQueryParameter("token"));
            if (close.equals("back")) {
                String order = url.getQueryParameter("order_id");
                // The page reports success for the order id in its own URL, and the SDK logs it
                // with USD and the amount 99 from PayFixture.info. Pressing back afterwards still
                // counts as a cancel.
                page(web, "paySuccess", SdkRun.pageCall(SdkPayStub.WEB_PAY, "order_id=" + order + "&token=" + SpUtil.getSdkToken()));
                assertTrue(logged("counted :" + order + "  currencyCode:USD  amount：99"));
                web.onBackPressed();
            } else {
                page(web, close, "");
            }
        }
        // Three closes give three cancels; the paySuccess call adds no result of its own.
        assertEquals("[cancel, cancel, cancel]", f.results.toString());
    }

    @Test
    public void offlinePayOpensTheStoredPageOnly() throws Exception {
        // "1" has no entry in the fixture's round-end map, so start does not wait for a timer
        // round.
        f.start("1");
        WebActivity web = f.payPage(GEM);
        // The opened page is the offline pay URL with the SDK token appended.
        assertEquals(Api.BASE_URL + "/pay/page?source=offline&token=" + SpUtil.getSdkToken(), web.getIntent().getStringExtra("WEB_URL"));
        // With the stored offline URL emptied, pay opens no screen and never calls the callback.
        SpUtil.setPayOfflineUrl("");
        f.pay(GEM);
        assertNull(f.opened());
        assertTrue(f.results.isEmpty());
    }

    @Test
    public void refusals() throws Exception {
        f.start("3");
        // A null callback or a null PayInfo is refused with a toast only, so the results list
        // stays empty.
        WanGame.getInstance().pay(f.game, PayFixture.info(GEM), null);
        PayFixture.idle();
        assertEquals("pay error : payCallback is null", ShadowToast.getTextOfLatestToast());
        WanGame.getInstance().pay(f.game, null, f.callback);
        PayFixture.idle();
        assertEquals("pay error : payInfo is null", ShadowToast.getTextOfLatestToast());
        f.pay("");
        waitFor(() -> !f.results.isEmpty());
        // After logout the refusal is recorded before pay returns, which is why the assertion does
        // not wait.
        WanGame.getInstance().logout(f.game);
        f.pay(GEM);
        assertEquals("[product_id is empty, pay error : u can't pay before sdk login]", f.results.toString());
    }

    @Test
    public void theTimerSkipsAPaymentInFlightAndStaysSilent() throws Exception {
        f.start("3");
        f.pay(GEM);
        // onRestart starts a timer round while the first pay is still running. That round must log
        // its busy line and return; the loop fails the test after 5 seconds.
        WanGame.getInstance().onRestart(f.game);
        long end = System.currentTimeMillis() + 5000;
        while (!logged("busy type, return!")) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        waitFor(() -> !f.results.isEmpty());
        // Another round after the pay has finished, and then a late payError, must add nothing to
        // the single pay's two entries.
        WanGame.getInstance().onStop(f.game);
        WanGame.getInstance().onRestart(f.game);
        Thread.sleep(200);
        PayImpl.getInstance(f.game).payError("late");
        assertEquals("[1, User canceled]", f.results.toString());
    }
}
