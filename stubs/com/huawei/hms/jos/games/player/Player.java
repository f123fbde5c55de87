/* Stand-in for Huawei Mobile Services (com.huawei.hms.jos.games.player), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.jos.games.player;

public class Player {
    private String playerId;
    private int level;
    private String signTs;
    private String playerSign;

    public String getPlayerId() {
        return playerId;
    }

    public int getLevel() {
        return level;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return playerSign;
    }
}
