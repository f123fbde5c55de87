/* Part of the stub server (see StubServer): the paths of the Stats server (/api.php?s=/Statistics/uploadInfo, uploadOpData). */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatsStub {
    /** Every record accepted, in arrival order; "s" names the kind (/Statistics/uploadInfo or /Statistics/uploadOpData). */
    public static final List<Map<String, String>> RECORDS = Collections.synchronizedList(new ArrayList<>());

    public static void register(HttpServer server) {
        server.createContext("/api.php", ex -> {
            Map<String, String> p = StubServer.params(ex);
            String s = p.get("s");
            String missing = "/Statistics/uploadInfo".equals(s) ? need(p, "uid", "package", "model", "os", "network")
                    : "/Statistics/uploadOpData".equals(s) ? need(p, "uid", "package", "op") : "s";
            if (missing != null) {
                StubServer.sendJson(ex, "{\"code\":0,\"msg\":\"missing " + missing + "\"}");
                return;
            }
            RECORDS.add(p);
            StubServer.sendJson(ex, "{\"code\":1,\"msg\":\"ok\",\"count\":" + RECORDS.size() + "}");
        });
    }

    private static String need(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) {
                return k;
            }
        }
        return null;
    }
}
