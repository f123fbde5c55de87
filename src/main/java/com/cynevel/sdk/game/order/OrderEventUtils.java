package com.cynevel.sdk.game.order;

import com.cynevel.sdk.SGProxy;

/**
 * The SG server's order addresses and the pay type (the channel) order events carry.
 */
public class OrderEventUtils {

    private static String payType = "";

    public static void setPayType(String pPayType) {
        payType = pPayType;
    }

    static String getPayType() {
        return payType;
    }

    public static String getPayEventUrl() {
        return SGProxy.getInstance().getServerUrl() + "/sg/order/event";
    }

    /**
     * Where the channel's server reports a delivered payment for the game named urlNickname.
     */
    public static String getPayCallbackUrl(String urlNickname) {
        return SGProxy.getInstance().getServerUrl() + "/sg/pay/notify/" + urlNickname;
    }
}
