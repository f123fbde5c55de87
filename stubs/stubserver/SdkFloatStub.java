/* Part of the stub server (see StubServer): the paths of the SDK server's float view, friends and image part. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The float config (logo, close and menu images, menu pages with the time of their latest message),
 * its images (one solid shape each, made on first request and kept), the menu pages and the friends page.
 */
public class SdkFloatStub {
    private static final String CONFIG = "/float/info";
    private static final String IMAGES = "/float/img/";
    private static final String PAGES = "/float/page";
    private static final String FRIENDS = "/float/friends";

    /** name -> shape and colour: o circle, s square, t triangle. */
    private static final Map<String, Object[]> SHAPES = new LinkedHashMap<>();
    /** menu type -> time of its latest message (seconds). */
    public static final Map<String, Long> MENU = new LinkedHashMap<>();
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    static {
        SHAPES.put("logo_left", new Object[]{'o', new Color(0x1E88E5)});
        SHAPES.put("logo_left_msg", new Object[]{'o', new Color(0xE53935)});
        SHAPES.put("logo_right", new Object[]{'o', new Color(0x43A047)});
        SHAPES.put("logo_right_msg", new Object[]{'o', new Color(0xFB8C00)});
        SHAPES.put("close_left", new Object[]{'s', new Color(0x546E7A)});
        SHAPES.put("close_right", new Object[]{'s', new Color(0x8D6E63)});
        SHAPES.put("notice", new Object[]{'s', new Color(0x8E24AA)});
        SHAPES.put("service", new Object[]{'t', new Color(0x00ACC1)});
        long now = System.currentTimeMillis() / 1000;
        MENU.put("notice", now);
        MENU.put("service", now);
    }

    public static void register(HttpServer server) {
        server.createContext(CONFIG, ex -> {
            Map<String, String> p = StubServer.params(ex);
            String key = SdkStub.GAMES.get(p.getOrDefault("game_id", ""));
            String[] session = SdkStub.TOKENS.get(p.getOrDefault("token", ""));
            String refusal = key == null || !SdkStub.sign(p, key).equals(p.get("sign")) ? "sign error"
                    : session == null || session[1] == null || !session[1].equals(p.get("uid")) ? "not logged in" : null;
            StubServer.sendJson(ex, refusal == null ? "{\"code\":1,\"msg\":\"ok\",\"data\":" + config(base(ex)) + "}"
                    : "{\"code\":0,\"msg\":\"" + refusal + "\"}");
        });
        server.createContext(IMAGES, ex -> {
            String name = ex.getRequestURI().getPath().substring(IMAGES.length()).replace(".png", "");
            if (!SHAPES.containsKey(name)) {
                StubServer.send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.send(ex, 200, "image/png", PNGS.computeIfAbsent(name, SdkFloatStub::png));
        });
        server.createContext(PAGES, ex -> {
            String type = query(ex, "type");
            if (MENU.containsKey(type)) {
                page(ex, type);
            } else {
                StubServer.send(ex, 404, "text/plain", "no page".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext(FRIENDS, ex -> page(ex, "friends"));
    }

    /** The float config as the SDK reads it (FloatInfo): logo, close and menu. */
    static synchronized String config(String base) {
        StringBuilder menu = new StringBuilder();
        for (Map.Entry<String, Long> item : MENU.entrySet()) {
            menu.append(menu.length() == 0 ? "" : ",")
                    .append("{\"type\":\"").append(item.getKey())
                    .append("\",\"img\":\"").append(base).append(IMAGES).append(item.getKey()).append(".png")
                    .append("\",\"time\":\"").append(item.getValue())
                    .append("\",\"url\":\"").append(base).append(PAGES).append("?type=").append(item.getKey()).append("\"}");
        }
        String img = base + IMAGES;
        return "{\"logo\":{\"bg_color\":\"#CC222222\",\"left_img\":\"" + img + "logo_left.png\",\"left_msg_img\":\"" + img
                + "logo_left_msg.png\",\"right_img\":\"" + img + "logo_right.png\",\"right_msg_img\":\"" + img + "logo_right_msg.png\"},"
                + "\"close\":{\"left_img\":\"" + img + "close_left.png\",\"right_img\":\"" + img + "close_right.png\"},"
                + "\"menu\":[" + menu + "]}";
    }

    private static void page(HttpExchange ex, String title) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><button onclick=\"H5GameMutually('closeFloatWindow','')\">close</button>"
                + "<script>function H5GameMutually(f,v){window.wanSdk.H5GameMutually(f,v);}</script></body></html>";
        StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(String name) {
        char shape = (char) SHAPES.get(name)[0];
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor((Color) SHAPES.get(name)[1]);
        if (shape == 'o') {
            g.fillOval(8, 8, 80, 80);
        } else if (shape == 's') {
            g.fillRect(12, 12, 72, 72);
        } else {
            g.fillPolygon(new int[]{48, 88, 8}, new int[]{8, 88, 88}, 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }
}
