package com.cynevel.sdk.plugin.user;

import java.util.Map;

/**
 * pExitExtraParams holds "isExit" = "true" when the channel's exit dialog was confirmed; null when
 * the channel has no exit dialog and the game shows its own.
 */
public interface IExitListener {

    void onExit(Map<String, String> pExitExtraParams);
}
