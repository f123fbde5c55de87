/* Part of the stub server (see StubServer): the paths of the Sdk server. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

public class SdkStub {
    public static void register(HttpServer server) {
    }
}
