/*
 * Launches the game, logs in and submits role data, then pays with an empty app order id under
 * each delivery setting. It returns the message of the first callback as "code message". The two
 * expected messages show at which step the refused order stops the pay.
 */
package com.cynevel.sdk.game.channel;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cynevel.sdk.plugin.pay.IPayCallBack;
import com.cynevel.sdk.plugin.pay.PayParams;
import com.ixnora.bridge.ChannelSdk;
import com.telrorix.wjqk.Game;
import com.telrorix.wjqk.GameMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SG server refuses an order event without the game's order id: the pay starts only when delivery isn't server-notified. */
@RunWith(RobolectricTestRunner.class)
public class PayEventOrderTest {

    @Test
    public void serverNotifiedDeliveryWaitsForTheOrderEvent() throws Exception {
        // When delivery is server-notified, the pay fails at placing the order.
        assertEquals("302 支付下单失败", refusedOrderPay(true));
        // Otherwise the pay goes ahead and fails later with a purchase failure; both report code
        // 302.
        assertEquals("302 购买失败", refusedOrderPay(false));
    }

    private static String refusedOrderPay(boolean serverNotified) throws Exception {
        GameMainActivity game = Game.launch().get();
        Game.login(game);
        // The role has to be submitted as a login-success event before paying.
        game.SubmitExtraData("{roleID:'r1',roleName:'Hero',roleLevel:3,serverID:7,serverName:'S7',createRoleTime:1,vip:1}",
                GameMainActivity.em_login_success);
        ChannelSdk.getInstance().isServerNotifyDeliverGoods = serverNotified;
        PayParams p = new PayParams();
        p.setProductId("wjqk_gem_60");
        // The empty order id is what makes the server refuse the order event.
        p.setAppOrderId("");
        p.setExtraInfo(new Bundle());
        List<String> got = new ArrayList<>();
        ChannelSdk.getInstance().pay(game, p, new IPayCallBack() {
            public void onSuccess(int code, String msg, PayParams params) {
                got.add(code + " " + msg);
            }

            public void onFail(int code, String msg, PayParams params) {
                got.add(code + " " + msg);
            }
        });
        // Waits until a callback has fired; only the first result counts.
        Game.until(() -> !got.isEmpty());
        return got.get(0);
    }
}
