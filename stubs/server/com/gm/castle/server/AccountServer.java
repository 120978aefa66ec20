// Replaces the game's account/payment server for tests and the start example:
// a small in-memory HTTP server on 127.0.0.1 that answers the client's form POSTs with JSON.
package com.gm.castle.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountServer {
    /** The exact body the client compares against after a payment notify. */
    static final String NOTIFY_OK = "{\"status\":true,\"message\":\"success\"}";
    static final String GAME_ID = "1675";
    static final long DAY_MS = 86_400_000L;

    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private static class User { String uid, token, nickname, loginType; long created; }
    private static class Order { String id, uid, sku; boolean paid; }

    private final Map<String, User> usersByKey = new HashMap<>();   // "device:<no>" or "<open_code>:<id>"
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUid = 1, nextOrder = 1;
    private HttpServer server;
    private ExecutorService pool;

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "account-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public String host() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public synchronized boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && o.paid;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            System.out.println("[server] " + p.getOrDefault("action", path) + " " + p);
            Map<String, String> rec = new LinkedHashMap<>(p);
            rec.put("path", path);
            requests.add(rec);
            int code = 200; String body;
            if (path.equals("/api/index.php")) {
                try { body = action(p); } catch (JSONException e) { body = fail("errortext", e.getMessage()); }
            } else if (path.equals("/api/notify/google")) body = notifyGoogle(p);
            else { code = 404; body = fail("message", "not found"); }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private synchronized String action(Map<String, String> p) throws JSONException {
        String a = p.getOrDefault("action", "");
        User u = usersByToken.get(p.getOrDefault("token", ""));
        switch (a) {
            case "user.fastlogin": {
                String dev = p.getOrDefault("device_no", "");
                return dev.isEmpty() ? fail(null, null) : login("device:" + dev, "fastlogin");
            }
            case "user.login_by_token":
                return u == null ? fail(null, null) : userJson(u, false);
            case "user.connect": {
                String codeName = p.getOrDefault("open_code", "");
                String idKey = codeName.equals("facebook") ? "id" : Set.of("google", "line").contains(codeName) ? "userID" : null;
                String id;
                try { id = idKey == null ? "" : new JSONObject(p.getOrDefault("open_data", "")).optString(idKey, ""); }
                catch (JSONException e) { id = ""; }
                return id.isEmpty() ? fail(null, null) : login(codeName + ":" + id, codeName);
            }
            case "user.get_login_type":
                return u == null ? fail(null, null) : ok().put("login_type", u.loginType).toString();
            case "game.info": {
                if (u == null || !GAME_ID.equals(p.get("id"))) return fail(null, null);
                String g = host() + "/games/" + GAME_ID;
                return ok().put("down_url", g + "/index.html").put("game_icon", g + "/icon.png")
                        .put("game_name", "Castle Game " + GAME_ID).put("play_link", host() + "/play/" + GAME_ID).toString();
            }
            case "order.create": {
                if (u == null) return fail("errortext", "invalid token");
                String item = p.getOrDefault("item_id", "");
                if (item.isEmpty()) return fail("errortext", "missing item_id");
                Order o = new Order();
                o.id = String.format("%d%06d", System.currentTimeMillis(), nextOrder++);
                o.uid = u.uid;
                o.sku = "castle.item." + item;
                orders.put(o.id, o);
                JSONObject info = new JSONObject().put("notify_url", host() + "/api/notify/google")
                        .put("productId", o.sku).put("developerPayload", o.id);
                return ok().put("order_id", o.id).put("channel_order_info", info).toString();
            }
            case "game.share": {
                if (u == null) return fail(null, null);
                String shareId = p.getOrDefault("share_id", ""), name = p.getOrDefault("name", "");
                return ok().put("title", name + " invites you")
                        .put("message", "Join " + name + " in the castle! Share code: " + shareId)
                        .put("photo_url", host() + "/share/" + URLEncoder.encode(shareId, StandardCharsets.UTF_8) + ".png")
                        .toString();
            }
            case "system.update_role": case "system.user_log_page": case "order.exception":
                return ok().toString();
            default:
                return fail(null, null);
        }
    }

    private synchronized String notifyGoogle(Map<String, String> p) {
        if (!"0".equals(p.get("RESPONSE_CODE"))) return fail("message", "bad RESPONSE_CODE");
        JSONObject data;
        try { data = new JSONObject(p.getOrDefault("INAPP_PURCHASE_DATA", "")); }
        catch (JSONException e) { return fail("message", "bad INAPP_PURCHASE_DATA"); }
        Order o = orders.get(data.optString("developerPayload", ""));
        if (o == null) return fail("message", "unknown order");
        if (!o.sku.equals(data.optString("productId", ""))) return fail("message", "productId does not match order");
        o.paid = true;
        return NOTIFY_OK;
    }

    /** Finds the user stored under key, or makes one; answers with the login fields. */
    private String login(String key, String loginType) throws JSONException {
        User u = usersByKey.get(key);
        boolean made = u == null;
        if (made) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.token = UUID.randomUUID().toString();
            u.nickname = "player" + u.uid;
            u.loginType = loginType;
            u.created = System.currentTimeMillis();
            usersByKey.put(key, u);
            usersByToken.put(u.token, u);
        }
        return userJson(u, made);
    }

    private static String userJson(User u, boolean newUser) throws JSONException {
        int days = (int) ((System.currentTimeMillis() - u.created) / DAY_MS);
        return ok().put("token", u.token).put("uid", u.uid).put("nickname", u.nickname)
                .put("days", days).put("new_user", newUser).toString();
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("status", true); }

    /** {"status":false} plus an optional reason field. */
    private static String fail(String field, String reason) {
        try {
            JSONObject o = new JSONObject().put("status", false);
            if (field != null) o.put(field, reason);
            return o.toString();
        } catch (JSONException e) { return "{\"status\":false}"; }
    }
}
