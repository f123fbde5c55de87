/* Part of the stub server (see StubServer): the paths of the Sg server. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

public class SgStub {
    public static void register(HttpServer server) {
    }
}
