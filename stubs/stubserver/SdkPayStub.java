/* Part of the stub server (see StubServer): the paths of the SDK server's payment part. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Orders (Api.URL_ORDER), the stores' pay keys (URL_PAY_KEY), the purchase check (URL_PAY_CHECK) and the web pay
 * page. The check accepts a purchase only when it names an order issued here to the same user for the same product
 * and store, and no other purchase has paid that order.
 */
public class SdkPayStub {
    private static final String PAGE = "/pay/page";
    public static final String WEB_PAY = "/pay/web";
    private static final String CURRENCY = "USD";
    /** The server's setting: orders are paid on its web page (cut 1) instead of in the store. */
    public static volatile boolean webPay;

    private static final Map<String, String[]> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    private static final int UID = 0, PRODUCT = 1, MONEY = 2, STORE = 3, TOKEN = 4;

    public static void register(HttpServer server) {
        route(server, "/pay/order", true, SdkPayStub::order);
        route(server, "/pay/key", true, SdkPayStub::key);
        route(server, "/pay/check", true, SdkPayStub::check);
        route(server, WEB_PAY, false, SdkPayStub::webPaid);
        server.createContext(PAGE, ex -> page(ex, StubServer.params(ex).get("order_id")));
    }

    private interface Part {
        /** The answer's data, or the refusal's msg as a String. */
        Object run(Map<String, String> params, String base) throws Exception;
    }

    /**
     * The SDK's requests (see SdkStub) must name a known game and be signed with its key; the page's own call
     * (signed false) carries only the page's token. uid is always the token's user.
     */
    private static void route(HttpServer server, String path, boolean signed, Part part) {
        server.createContext(path, ex -> {
            try {
                Map<String, String> p = StubServer.params(ex);
                String key = SdkStub.GAMES.get(p.getOrDefault("game_id", ""));
                String refusal = !signed ? null : key == null ? "unknown game" : !SdkStub.sign(p, key).equals(p.get("sign")) ? "sign error" : null;
                String[] session = SdkStub.TOKENS.get(p.getOrDefault("token", ""));
                p.put("uid", session == null ? null : session[1]);
                Object result = refusal != null ? refusal : p.get("uid") == null ? "not logged in"
                        : part.run(p, "http://" + ex.getRequestHeaders().getFirst("Host"));
                JSONObject json = new JSONObject().put("code", result instanceof String ? 0 : 1).put(result instanceof String ? "msg" : "data", result);
                StubServer.sendJson(ex, json.toString());
            } catch (Exception e) {
                StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    static Object order(Map<String, String> p, String base) throws Exception {
        if (empty(p.get("product_id"))) {
            return "product_id is empty";
        }
        if (!p.getOrDefault("money", "").matches("\\d+(\\.\\d+)?")) {
            return "money is not a price";
        }
        String id = "W" + SEQ.incrementAndGet();
        ORDERS.put(id, new String[]{p.get("uid"), p.get("product_id"), p.get("money"), p.get("pay_type"), null});
        return new JSONObject().put("order_id", id).put("product_id", p.get("product_id")).put("cut", webPay ? "1" : "0")
                .put("pay_url", webPay ? base + PAGE + "?order_id=" + id : "");
    }

    static Object key(Map<String, String> p, String base) throws Exception {
        String type = p.get("pay_type");
        String field = "onestore".equals(type) ? "one_store_key" : "google".equals(type) ? "google_pay_key" : null;
        if (field == null) {
            return "no pay key for " + type;
        }
        String key = KEYS.computeIfAbsent(p.get("game_id") + type, k -> Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes()));
        return new JSONObject().put(field, key);
    }

    /** pay_data: [{purchaseData: the store's purchase JSON, ...}]; answers the accepted ones. */
    static Object check(Map<String, String> p, String base) throws Exception {
        JSONArray accepted = new JSONArray();
        JSONArray items = new JSONArray(p.getOrDefault("pay_data", "[]"));
        for (int i = 0; i < items.length(); i++) {
            JSONObject purchase = new JSONObject(items.getJSONObject(i).optString("purchaseData", "{}"));
            String orderId = purchase.optString("obfuscatedAccountId", "");
            String[] order = ORDERS.get(empty(orderId) ? purchase.optString("developerPayload") : orderId);
            String token = purchase.optString("purchaseToken", purchase.optString("purchaseId"));
            if (order == null || empty(token) || !order[UID].equals(p.get("uid")) || !order[PRODUCT].equals(purchase.optString("productId"))
                    || !order[STORE].equals(p.get("pay_type"))) {
                continue;
            }
            synchronized (order) {
                if (order[TOKEN] == null) {
                    order[TOKEN] = token;
                }
            }
            if (order[TOKEN].equals(token)) {
                accepted.put(new JSONObject().put("purchaseToken", token).put("amount", order[MONEY]).put("currency", CURRENCY));
            }
        }
        return accepted;
    }

    /** The pay page's payment: pays the order on the web once and answers what the page reports. */
    static Object webPaid(Map<String, String> p, String base) throws Exception {
        String[] order = ORDERS.get(p.getOrDefault("order_id", ""));
        if (order == null || !order[UID].equals(p.get("uid"))) {
            return "no such order";
        }
        synchronized (order) {
            if (order[TOKEN] != null) {
                return "order already paid";
            }
            order[TOKEN] = "web";
        }
        return new JSONObject().put("orderId", p.get("order_id")).put("amount", order[MONEY]).put("currencyCode", CURRENCY);
    }

    private static void page(HttpExchange ex, String orderId) throws IOException {
        String[] order = orderId == null ? null : ORDERS.get(orderId);
        String what = order == null ? "Offline top-up" : "Order " + orderId + ": " + order[PRODUCT] + ", " + order[MONEY] + " " + CURRENCY;
        String html = "<html><body><p>" + what + "</p>"
                + (order == null ? "" : "<button onclick=\"fetch('" + WEB_PAY + location(ex) + "',{method:'POST'}).then(r=>r.json())"
                + ".then(a=>a.code==1&&window.wanSdk.H5GameMutually('paySuccess',JSON.stringify(a.data)))\">Pay</button>")
                + "<button onclick=\"window.wanSdk.H5GameMutually('closePayWindow','')\">Close</button></body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String location(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        return query == null ? "" : "?" + query;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
