/*
 * Part of the stub server (see StubServer): the SG server. /sg/login/check checks a channel login
 * (uid, timestamp and the sign the SDK's server issued, see loginSign) and answers the SG user (code 2000) or
 * another code (the avatar is the SDK user's icon); /sg/order/event keeps each order's events (status 0 placed, then 1 paid or 2 failed).
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SgStub {
    /** The key the SDK's server and the SG server share for login signs. */
    static final String LOGIN_KEY = "wjqk-channel-login-key";

    /** uid -> {mid, cid, name}; a uid gets its SG user on its first checked login. */
    public static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    /** every order event accepted, in arrival order */
    public static final List<Map<String, String>> ORDER_EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> ORDER_STATUS = new ConcurrentHashMap<>();

    /** The sign of a login: md5 hex of uid + timestamp + LOGIN_KEY. */
    public static String loginSign(String uid, String timestamp) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((uid + timestamp + LOGIN_KEY).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(HttpServer server) {
        server.createContext("/sg/login/check", ex -> {
            Map<String, String> p = StubServer.params(ex);
            String uid = p.get("uid"), ts = p.get("timestamp"), sign = p.get("sign");
            if (empty(uid) || empty(ts) || empty(sign) || empty(p.get("app_key"))) {
                StubServer.sendJson(ex, "{\"code\":4001,\"msg\":\"missing uid, timestamp, sign or app_key\"}");
                return;
            }
            if (!SdkStub.checkLogin(uid, ts, sign)) {
                StubServer.sendJson(ex, "{\"code\":4002,\"msg\":\"bad sign\"}");
                return;
            }
            String[] u = USERS.computeIfAbsent(uid, k -> {
                String mid = String.valueOf(100000 + USERS.size() + 1);
                return new String[]{mid, "sg" + mid, "player" + mid};
            });
            String token = UUID.randomUUID().toString().replace("-", "");
            String head = SdkStub.USERS.get(uid)[3];
            StubServer.sendJson(ex, "{\"code\":2000,\"data\":{\"mid\":\"" + u[0] + "\",\"cid\":\"" + u[1]
                    + "\",\"token\":\"" + token + "\",\"cname\":\"" + u[2] + "\",\"chead\":\"" + head + "\"}}");
        });
        server.createContext("/sg/order/event", ex -> {
            Map<String, String> p = StubServer.params(ex);
            String id = p.get("order_id"), status = p.get("status");
            String error = empty(id) || empty(p.get("app_order_id")) || empty(p.get("price")) ? "missing order_id, app_order_id or price"
                    : "0".equals(status) ? (ORDER_STATUS.putIfAbsent(id, status) == null ? null : "order exists")
                    : "1".equals(status) || "2".equals(status) ? (ORDER_STATUS.replace(id, "0", status) ? null : "no placed order")
                    : "bad status";
            if (error != null) {
                StubServer.sendJson(ex, "{\"code\":4003,\"msg\":\"" + error + "\"}");
                return;
            }
            ORDER_EVENTS.add(p);
            StubServer.sendJson(ex, "{\"code\":2000,\"msg\":\"ok\"}");
        });
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
