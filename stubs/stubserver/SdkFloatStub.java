/* Part of the stub server (see StubServer): the paths of the SDK server's float view, friends and image part. */
package stubserver;

import com.sun.net.httpserver.HttpServer;

public class SdkFloatStub {
    public static void register(HttpServer server) {
    }
}
