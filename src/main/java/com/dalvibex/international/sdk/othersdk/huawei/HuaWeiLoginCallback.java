/*
 * Delivers the signed-in HUAWEI game player, or the failure's message.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

import com.huawei.hms.jos.games.player.Player;

public interface HuaWeiLoginCallback {
    void onSuccess(Player player);

    void onError(String msg);
}
