/* Part of the stub server (see StubServer): the paths of the SDK server's payment part. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

public class SdkPayStub {
    public static void register(HttpServer server) {
    }
}
