package com.dalvibex.international.sdk.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvibex.international.sdk.SdkRun;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.ui.WebActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.SdkStub;

/** The payment tests' game (SdkRun): the SDK initialised with the server's store type, a quick-login user, its pay results. */
class PayFixture {
    final List<String> results = new CopyOnWriteArrayList<>();
    final PayCallback callback = new PayCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onError(String reason) {
            results.add(reason);
        }
    };
    SdkRun run;
    Activity game;

    /**
     * Login starts the pay timer (not for offline pay); its first round is let finish: the looper
     * runs until the round's last line for the store type is logged (OneStore's key answer comes
     * through the looper), so that a pay afterwards is not joined by that round.
     */
    void start(String storeType) throws Exception {
        run = new SdkRun();
        game = run.game;
        SdkStub.storeType = storeType;
        run.init();
        run.login("type=quick");
        String roundEnd = Map.of("3", "查询成功", "5", "get pay key success", "6", "pay type is huawei.").get(storeType);
        SdkRun.waitFor(() -> roundEnd == null || SdkRun.logged(roundEnd));
    }

    void stop() {
        WanGame.getInstance().logout(game);
        WanGame.getInstance().onDestroy(game);
    }

    void pay(String productId) {
        WanGame.getInstance().pay(game, info(productId), callback);
    }

    WebActivity payPage(String productId) {
        return run.openPage(() -> pay(productId));
    }

    /** The next screen the SDK opened, or null. */
    Intent opened() {
        idle();
        return shadowOf(game).getNextStartedActivity();
    }

    static PayInfo info(String productId) {
        PayInfo info = new PayInfo();
        info.setMoney("99");
        info.setProductId(productId);
        info.setProductName("60 Gems");
        info.setExtraInfo("game-order-1");
        return info;
    }

    /** Acts as the page: its call through the bridge. */
    static void page(WebActivity web, String from, String values) {
        SdkRun.page(web).H5GameMutually(from, values);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
