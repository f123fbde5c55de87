package com.ixnora.bridge.online;

public interface ISignCallback {

    /**
     * @param token the pay sign token; empty when the SG server gave none
     */
    void onCallback(String token);
}
