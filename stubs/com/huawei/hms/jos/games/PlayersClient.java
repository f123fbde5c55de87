/* Stand-in for Huawei Mobile Services (com.huawei.hms.jos.games), here so the code runs; HMS Core is not on this machine. */
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.client.Status;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return Tasks.fromException(new ApiException(new Status(7400, "HUAWEI ID not signed in")));
    }
}
