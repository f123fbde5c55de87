package com.ixnora.bridge.online;

import com.cynevel.sdk.SGProxy;

/**
 * The SG server's addresses for this channel, under the SG config's "sg_url".
 */
public class SGConstants {

    public static String getUrlLogin() {
        return SGProxy.getInstance().getServerUrl() + "/sg/login/check";
    }

    public static String getUrlPaySing(String urlNickname) {
        return SGProxy.getInstance().getServerUrl() + "/sg/pay/sign/" + urlNickname;
    }
}
