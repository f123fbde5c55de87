package com.cynevel.sdk.game.order;

public interface IOrderCallback {

    /**
     * @param pAccepted whether the SG server accepted the order event
     */
    void onCallback(boolean pAccepted);
}
