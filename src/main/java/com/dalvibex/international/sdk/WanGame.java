package com.dalvibex.international.sdk;

import com.dalvibex.international.sdk.base.BaseGame;

/** The SDK as the game sees it: one shared BaseGame. */
public class WanGame extends BaseGame {
    private static WanGame instance;

    private WanGame() {
    }

    public static synchronized WanGame getInstance() {
        if (instance == null) {
            instance = new WanGame();
        }
        return instance;
    }
}
