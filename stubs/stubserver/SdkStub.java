/*
 * Part of the stub server (see StubServer): the SDK server's own paths (Api in the SDK): init, token, the login
 * and binding pages with the page's login and binding calls, the login check, user icon, push token, role records
 * and log upload. The SDK's requests are checked against the game's app key (see WanRequestHelper's sign).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SdkStub {
    /** game_id -> app key of the games this server serves. */
    public static final Map<String, String> GAMES = new ConcurrentHashMap<>(Map.of("1001", "wan-demo-app-key"));
    /** The update notice init hands out: status 0 none, 1 may update, 2 must; versions "min,max;min,max". */
    public static volatile String updateStatus = "0", updateVersions = "", updateNotice = "";
    /** The update page on this server, the notice's url. */
    private static final String UPDATE_PAGE = "/sdk/update";
    /** 3 Google, 5 OneStore, 6 Huawei, 1 offline (web) pay. */
    public static volatile String storeType = "3";

    /** token -> {device_id, uid or null}. */
    static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    /** uid -> {device_id, account, password, icon}; a quick-login user has no account (a guest). */
    public static final Map<String, String[]> USERS = new ConcurrentHashMap<>();
    /** Every role record and uploaded log, in arrival order: {uid, type, role_info} and {uid, log}. */
    public static final List<String[]> ROLES = Collections.synchronizedList(new ArrayList<>());
    private static final List<String[]> LOGS = Collections.synchronizedList(new ArrayList<>());
    /** device_id -> push token. */
    public static final Map<String, String> PUSH_TOKENS = new ConcurrentHashMap<>();
    /** uid -> timestamp of each sign issued. */
    private static final Map<String, List<String>> SIGNS = new ConcurrentHashMap<>();
    private static final AtomicLong UIDS = new AtomicLong(100000);
    private static final int DEVICE = 0, UID = 1, ACCOUNT = 1, PASSWORD = 2, ICON = 3;

    private interface Part {
        /** The answer's data, or the refusal as a String starting with "!". */
        Object run(Map<String, String> p, String base) throws Exception;
    }

    public static void register(HttpServer server) {
        sdk(server, "/sdk/init", SdkStub::init);
        sdk(server, "/sdk/token", (p, base) -> new JSONObject().put("token", newToken(p.get("device_id"))));
        sdk(server, "/user/icon", (p, base) -> user(p) == null ? "!not logged in" : USERS.containsKey(p.get("uid"))
                ? USERS.get(p.get("uid"))[ICON] : "!no such user");
        sdk(server, "/user/push_token", (p, base) -> {
            if (p.getOrDefault("push_token", "").isEmpty()) {
                return "!push_token is empty";
            }
            PUSH_TOKENS.put(p.get("device_id"), p.get("push_token"));
            return "";
        });
        sdk(server, "/user/role", (p, base) -> {
            if (user(p) == null) {
                return "!not logged in";
            }
            ROLES.add(new String[]{TOKENS.get(p.get("token"))[UID], p.get("type"), p.get("role_info")});
            return "";
        });
        sdk(server, "/sdk/log", (p, base) -> {
            LOGS.add(new String[]{p.get("uid"), p.get("log")});
            return "";
        });
        page(server, "/user/login", SdkStub::login);
        page(server, "/user/bind", SdkStub::bind);
        server.createContext("/home/index", SdkStub::home);
        server.createContext(UPDATE_PAGE, ex -> StubServer.send(ex, 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body><h1>Update</h1><p>" + updateNotice + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    /** True when sign is one this server issued to uid at timestamp. */
    public static boolean checkLogin(String uid, String timestamp, String sign) {
        List<String> issued = uid == null ? null : SIGNS.get(uid);
        return issued != null && issued.contains(timestamp) && SgStub.loginSign(uid, timestamp).equals(sign);
    }

    private static Object init(Map<String, String> p, String base) throws Exception {
        return new JSONObject().put("token", newToken(p.get("device_id"))).put("sdk_cache", Long.toHexString(System.nanoTime()))
                .put("show_ltd", "1").put("pay_offline_url", "/pay/page?source=offline")
                .put("facebook_friends_url", base + "/float/friends").put("store_type", storeType)
                .put("google_client_id", "wan-demo.apps.googleusercontent.com")
                .put("naver_cafe_id", "1001").put("naver_client_id", "wan-demo-naver").put("naver_client_secret", "wan-demo-naver-secret")
                .put("update_status", updateStatus).put("update_versions", updateVersions)
                .put("update_notice", updateNotice).put("update_url", base + UPDATE_PAGE);
    }

    private static String newToken(String device) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, new String[]{device, null});
        return token;
    }

    /** The logged-in user of the request's token, or null. */
    private static String[] user(Map<String, String> p) {
        String[] session = TOKENS.get(p.getOrDefault("token", ""));
        return session == null || session[UID] == null ? null : USERS.get(session[UID]);
    }

    /** type quick: the device's guest user (made on first login); type account: account and password (made when new). */
    private static Object login(Map<String, String> p, String base) throws Exception {
        String[] session = TOKENS.get(p.getOrDefault("token", ""));
        if (session == null) {
            return "!token invalid";
        }
        String type = p.getOrDefault("type", "");
        String uid = null;
        for (Map.Entry<String, String[]> e : USERS.entrySet()) {
            String[] u = e.getValue();
            if ("quick".equals(type) ? u[ACCOUNT] == null && String.valueOf(session[DEVICE]).equals(u[DEVICE])
                    : p.getOrDefault("account", "").equals(u[ACCOUNT])) {
                uid = e.getKey();
            }
        }
        if ("account".equals(type) && p.getOrDefault("account", "").isEmpty()) {
            return "!account is empty";
        } else if (!"quick".equals(type) && !"account".equals(type)) {
            return "!unknown login type";
        }
        boolean isNew = uid == null;
        if (isNew) {
            uid = String.valueOf(UIDS.incrementAndGet());
            USERS.put(uid, new String[]{session[DEVICE], "account".equals(type) ? p.get("account") : null,
                    p.get("password"), base + "/float/img/logo_left.png"});
        } else if ("account".equals(type) && !p.getOrDefault("password", "").equals(USERS.get(uid)[PASSWORD])) {
            return "!wrong password";
        }
        session[UID] = uid;
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        SIGNS.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>())).add(ts);
        return new JSONObject().put("uid", uid).put("timestamp", ts).put("sign", SgStub.loginSign(uid, ts))
                .put("isNewUser", isNew ? "1" : "0").put("isGuest", USERS.get(uid)[ACCOUNT] == null ? "1" : "0")
                .put("loginType", type).put("isShowFloat", "1");
    }

    /** Gives the token's guest user an account and password. */
    private static Object bind(Map<String, String> p, String base) throws Exception {
        String[] user = user(p);
        String account = p.getOrDefault("account", "");
        if (user == null) {
            return "!not logged in";
        } else if (user[ACCOUNT] != null) {
            return "!already bound";
        } else if (account.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            return "!account and password are needed";
        }
        for (String[] u : USERS.values()) {
            if (account.equals(u[ACCOUNT])) {
                return "!account taken";
            }
        }
        user[ACCOUNT] = account;
        user[PASSWORD] = p.get("password");
        return new JSONObject().put("uid", TOKENS.get(p.get("token"))[UID]);
    }

    /** The SDK's requests: the game must be known and the sign right. */
    private static void sdk(HttpServer server, String path, Part part) {
        server.createContext(path, ex -> {
            Map<String, String> p = StubServer.params(ex);
            String key = GAMES.get(p.getOrDefault("game_id", ""));
            Part checked = key == null ? (q, b) -> "!unknown game"
                    : !sign(p, key).equals(p.get("sign")) ? (q, b) -> "!sign error" : part;
            answer(ex, checked, p);
        });
    }

    /** The pages' own calls, made with the page's token. */
    private static void page(HttpServer server, String path, Part part) {
        server.createContext(path, ex -> answer(ex, part, StubServer.params(ex)));
    }

    private static void answer(HttpExchange ex, Part part, Map<String, String> p) throws IOException {
        try {
            Object data = part.run(p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            boolean refused = data instanceof String && ((String) data).startsWith("!");
            JSONObject json = refused ? new JSONObject().put("code", 0).put("msg", ((String) data).substring(1))
                    : new JSONObject().put("code", 1).put("msg", "ok").put("data", data);
            StubServer.sendJson(ex, json.toString());
        } catch (Exception e) {
            StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String sign(Map<String, String> p, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text + appKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The login page, or with page=boundaccount the guest binding page; each calls the bridge (window.wanSdk). */
    private static void home(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String token = p.getOrDefault("token", "").replaceAll("[^0-9a-f]", "");
        boolean bind = "boundaccount".equals(p.get("page"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (bind ? "bind" : "login") + "</title></head><body>"
                + (bind ? "" : "<button onclick=\"login('quick')\">Quick login</button>")
                + "<input id=\"a\" placeholder=\"account\"><input id=\"p\" type=\"password\">"
                + "<button onclick=\"" + (bind ? "bind()" : "login('account')") + "\">" + (bind ? "Bind" : "Login") + "</button>"
                + "<button onclick=\"sdk('" + (bind ? "closeFloatWindow" : "closeLoginWindow") + "','')\">Close</button>"
                + "<script>function sdk(f,v){window.wanSdk.H5GameMutually(f,v);}"
                + "function send(path,body,done){var x=new XMLHttpRequest();x.open('POST',path);"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.code==1){done(r.data);}else{alert(r.msg);}};"
                + "x.send('token=" + token + "&'+body);}"
                + "function form(){return 'account='+encodeURIComponent(a.value)+'&password='+encodeURIComponent(p.value);}"
                + (bind ? "function bind(){send('/user/bind',form(),function(d){sdk('accountBinding',JSON.stringify(d));sdk('closeFloatWindow','');});}"
                : "sdk('showChooseLogin','');function login(t){sdk('chooseLogin',JSON.stringify({type:t}));"
                + "send('/user/login','type='+t+'&'+form(),function(d){sdk('loginSuccess',JSON.stringify(d));sdk('closeLoginWindow','');});}")
                + "</script></body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
