/*
 * Tests Google Play purchases through PayFixture, which starts the SDK and collects pay results.
 * The test's own BillingClient `play` lists and consumes in-app purchases to see what remains
 * owned. ownUnconsumed buys items without consuming them, so the tests can check that the SDK
 * recovers purchases the server accepts: on an owned-item error, from the pay timer and from the
 * page's googlePay call. tearDown consumes leftovers and resets the static flags so each test
 * starts with nothing owned.
 */
package com.dalvibex.international.sdk.impl;

import static com.dalvibex.international.sdk.SdkRun.logged;
import static com.dalvibex.international.sdk.SdkRun.waitFor;
import static com.dalvibex.international.sdk.impl.PayFixture.info;
import static com.dalvibex.international.sdk.impl.PayFixture.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleBillingManager;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.SdkPayStub;

/** Google Play paid: set by this test alone through the billing stand-in's seam. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private static final String GEM = "com.telrorix.wjqk.gem300";
    private final PayFixture f = new PayFixture();
    private BillingClient play;

    @Before
    public void setUp() throws Exception {
        f.start("3");
        // Purchases succeed only while this flag is set; tearDown clears it.
        BillingClient.paid = true;
        play = BillingClient.newBuilder(f.game).setListener((result, purchases) -> { }).build();
    }

    @After
    public void tearDown() {
        // Consumes whatever is still owned so the next test begins with no purchases.
        for (Purchase p : play.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            play.consumeAsync(com.android.billingclient.api.ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r, t) -> { });
        }
        BillingClient.paid = false;
        SdkPayStub.webPay = false;
        f.stop();
    }

    /**
     * SKUs of in-app purchases still owned, that is, not yet consumed.
     */
    private List<String> owned() {
        List<String> skus = new ArrayList<>();
        for (Purchase p : play.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
            skus.add(p.getSku());
        }
        return skus;
    }

    /** A purchase of sku bought for orderId (or a server order) and never consumed, as after a crash. */
    private void ownUnconsumed(String sku, String orderId) {
        // With no orderId a real server order is created first, waiting until its order_id
        // arrives.
        String[] order = {orderId};
        if (orderId == null) {
            WanRequestHelper.getOrder(f.game, info(sku), new HttpCallback() {
                @Override
                public void onHttpSuccess(String data) {
                    order[0] = JsonUtils.getStringValue(data, "order_id");
                }

                @Override
                public void onHttpError(String msg) {
                }
            });
            waitFor(() -> order[0] != null);
        }
        // A purchase started directly on a new manager is left unconsumed, as after a crash.
        GoogleBillingManager manager = new GoogleBillingManager(f.game);
        manager.getProductDetail(sku, new GoogleBillingManager.GoogleBillingResultListener<SkuDetails>() {
            @Override
            public void onSuccess(SkuDetails details) {
                manager.startPay(details, order[0], null);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndCounted() {
        f.pay(GEM);
        // Success means the purchase was checked, consumed (nothing owned) and counted.
        waitFor(() -> owned().isEmpty() && logged("counted :"));
        assertEquals("[success]", f.results.toString());
        assertTrue(logged("currencyCode:USD  amount：99"));
    }

    @Test
    public void ownedItemRecoversOnlyPurchasesTheServerAccepts() {
        // The gem has a server order; the month item has the order "W1", which the server doesn't
        // accept.
        ownUnconsumed(GEM, null);
        ownUnconsumed("com.telrorix.wjqk.month", "W1");
        // Buying the owned gem again fails with code 7, which triggers recovery: the gem is
        // consumed and only the month item stays owned.
        f.pay(GEM);
        waitFor(() -> owned().size() == 1);
        assertEquals("[7, Item is already owned]", f.results.toString());
        assertEquals("[com.telrorix.wjqk.month]", owned().toString());
        assertTrue(logged("counted :"));
    }

    @Test
    public void timerRecoversUnconsumedPurchases() {
        ownUnconsumed(GEM, null);
        // onStop then onRestart restarts the pay timer, which consumes and counts the unconsumed
        // gem.
        WanGame.getInstance().onStop(f.game);
        WanGame.getInstance().onRestart(f.game);
        waitFor(() -> owned().isEmpty() && logged("counted :"));
    }

    @Test
    public void pagesGooglePayEndsInPayImpl() throws Exception {
        // With webPay set, payment opens a page instead of paying directly; its order id comes
        // from the page URL.
        SdkPayStub.webPay = true;
        WebActivity web = f.payPage(GEM);
        String order = Uri.parse(web.getIntent().getStringExtra("WEB_URL")).getQueryParameter("order_id");
        // The page's googlePay call carries product and order, and must end in the same success as
        // a direct payment.
        page(web, "googlePay", "{\"productId\":\"" + GEM + "\",\"orderId\":\"" + order + "\"}");
        waitFor(() -> !f.results.isEmpty() && owned().isEmpty());
        assertEquals("[success]", f.results.toString());
    }
}
