/* Part of the stub server (see StubServer): the paths of the Stats server. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

public class StatsStub {
    public static void register(HttpServer server) {
    }
}
