package com.cynevel.sdk.game.order;

public interface IOrderCallback {

    /**
     * @param pTrueOrFalse whether the SG server accepted the order event
     */
    void onCallback(boolean pTrueOrFalse);
}
