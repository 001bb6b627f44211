/*
 * Stand-in for the SDK's own server (every path of RemoteRequestUrl plus /rest/v3/entry) and for
 * its analytics server (/api/v1/service/init and /event): a small working replacement, kept in
 * memory, for tests and local runs. It computes each answer from the request and its state
 * (accounts, devices, login tokens, orders, cache pages, phone codes, analytics tokens), checks
 * the signatures the client sends and signs its answers the way the client checks them.
 * Settings come from the class path resource /mfserver/settings.json.
 */
package mfserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MFServer {

    /** Loaded settings; tests may change values (notice, products, ...) before a request. */
    public JSONObject settings;

    private static final Set<String> SIGNED = Set.of("/rest/v3/entry", "/rest/v3/switch", "/rest/v3/bind",
            "/rest/v3/reset", "/rest/v3/device/auth", "/rest/v3/order/create", "/rest/v3/pay/notify/GooglePlay",
            "/rest/v3/pay/notify/OneStore", "/rest/v3/set/fcm/token", "/rest/v3/bind/phone/send/code",
            "/rest/v3/bind/phone", "/rest/v2/client/cache/set", "/rest/v2/client/cache/get");
    private static final Set<String> THIRD_PARTY = Set.of("Google", "Facebook", "PlayGame");
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";
    private static final int OK = 10000;

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private int port;
    private long nextId = 100000;
    private long lastUpdated;
    /** appkey of the app the current request belongs to (handlers run one at a time). */
    private String appKey;

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // uid -> account
    private final Map<String, String> tokens = new HashMap<>();            // login token -> uid
    private final Map<String, String> tokenApps = new HashMap<>();         // login token -> app_id
    private final Map<String, List<String>> devices = new HashMap<>();     // dv_id -> uids, last = current
    private final Map<String, JSONObject> orders = new HashMap<>();        // order_id -> order
    private final Map<String, JSONObject> caches = new LinkedHashMap<>();  // app\ndevice\ncache_id -> entry
    private final Map<String, String> sentCodes = new HashMap<>();         // phone -> last code
    private final Map<String, String[]> pendingPhones = new HashMap<>();   // uid -> {phone, code}
    private final Map<String, String> fcmTokens = new HashMap<>();         // app\nusername -> fcm token
    private final Map<String, List<JSONObject>> messages = new HashMap<>(); // username -> messages
    private final Map<String, String> xtjTokens = new HashMap<>();         // app\ndevice -> analytics token
    private final List<JSONObject> events = new ArrayList<>();
    private final List<JSONObject> payLogs = new ArrayList<>();

    /** One account of any platform; ids holds its third-party identities (platform -> id). */
    private static final class Account {
        String uid, username, password, email, type, login, phone;
        final Map<String, String> ids = new HashMap<>();
    }

    private static final class Reply {
        final int status;
        final String type, body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public MFServer() {
        try (InputStream in = MFServer.class.getResourceAsStream("/mfserver/settings.json")) {
            if (in == null) throw new IllegalStateException("class path resource /mfserver/settings.json missing");
            settings = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) {
        int port = new MFServer().start(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + port);
    }

    /** The last verification code sent to that phone (the SMS stand-in), or null. */
    public synchronized String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Analytics events received with a known token: {event, data, token}. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** Pay log entries received on /rest/v3/log/android (all their params). */
    public synchronized List<JSONObject> payLogs() {
        return new ArrayList<>(payLogs);
    }

    /** Adds a customer-service message for that username. */
    public synchronized void addMessage(String username, String text) {
        JSONObject m = new JSONObject();
        m.put("content", text);
        m.put("time", System.currentTimeMillis());
        messages.computeIfAbsent(username, k -> new ArrayList<>()).add(m);
    }

    // ---- signatures (mirror of the client's Crypto.MakeSignature2) ----

    /** MD5 over "k=v&..." of the non-null entries sorted by key, then "key=" + appkey. */
    static String sign(Map<String, ?> map, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(map).entrySet()) {
            Object v = e.getValue();
            if (v == null || e.getKey().equals("signature")) continue;
            String s = v instanceof Map || v instanceof List
                    ? JSON.toJSONString(v, SerializerFeature.MapSortField) : String.valueOf(v);
            sb.append(e.getKey()).append('=').append(s).append('&');
        }
        sb.append("key=").append(appKey);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Round trip through JSON, then add the signature over the other fields. */
    private JSONObject signed(JSONObject o) {
        JSONObject r = JSON.parseObject(JSON.toJSONString(o));
        r.remove("signature");
        r.put("signature", sign(r, appKey));
        return r;
    }

    // ---- answers ----

    private Reply envelope(boolean success, int code, String message, Object data, boolean sign) {
        JSONObject env = new JSONObject();
        env.put("status", success ? "success" : "fail");
        env.put("messageCode", code);
        env.put("message", message);
        env.put("data", sign && success && data instanceof JSONObject ? signed((JSONObject) data) : data);
        return new Reply(200, JSON_TYPE, JSON.toJSONString(sign ? signed(env) : env));
    }

    private Reply ok(String message, JSONObject data) {
        return envelope(true, OK, message, data, true);
    }

    private Reply fail(int code, String message) {
        return envelope(false, code, message, null, true);
    }

    private static Reply text(String s) {
        return new Reply(200, TEXT_TYPE, s);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        Reply r;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("POST") && (ct == null || ct.contains("x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            r = dispatch(uri.getPath(), p, host != null ? host : "127.0.0.1:" + port);
        } catch (Exception e) {
            r = new Reply(500, TEXT_TYPE, "error: " + e);
        }
        byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
        String shown = r.body.length() > 160 ? r.body.substring(0, 160) + "..." : r.body;
        System.err.println("mfserver " + method + " " + uri.getPath() + " -> " + r.status + " " + shown.replace('\n', ' '));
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

    private synchronized Reply dispatch(String path, Map<String, String> p, String host) {
        JSONObject apps = settings.getJSONObject("apps");
        String appId = p.get("app_id");
        if (appId == null && p.get("token") != null) appId = tokenApps.get(p.get("token"));
        if (appId == null) appId = apps.keySet().iterator().next();
        String key = apps.getString(appId);
        appKey = key != null ? key : apps.getString(apps.keySet().iterator().next());
        if (path.equals("/rest/v3/entry") && key == null) return fail(1001, "unknown app");
        if (SIGNED.contains(path)) {
            Map<String, String> m = new HashMap<>(p);
            String sig = m.remove("signature");
            if (key == null || sig == null || !sign(m, key).equals(sig)) {
                return path.startsWith("/rest/v3/pay/notify/") ? text("fail: signature error") : fail(-11, "signature error");
            }
        }
        if (path.startsWith("/rest/v3/agreement/")) return agreement(path.substring("/rest/v3/agreement/".length()));
        switch (path) {
            case "/rest/v3/entry": return entry(p, appId, host);
            case "/rest/v3/switch": return switchAccount(p, appId);
            case "/rest/v3/bind": return bind(p, appId);
            case "/rest/v3/reset": return reset(p);
            case "/rest/v3/device/auth": return deviceAuth(p, appId);
            case "/rest/v3/order/create": return createOrder(p, appId);
            case "/rest/v3/pay/notify/GooglePlay":
            case "/rest/v3/pay/notify/OneStore": return text(notifyPaid(p));
            case "/rest/v3/log/android": return payLog(p);
            case "/rest/v3/games/plugin":
                return envelope(true, OK, "ok", settings.getJSONArray("forbidden_packages"), false);
            case "/rest/v3/country": return ok("ok", obj("countries", settings.getJSONArray("countries")));
            case "/rest/v3/messages": return messages(p.get("username"));
            case "/order/extra": return ok("ok", settings.getJSONObject("extra"));
            case "/rest/v3/set/fcm/token":
                fcmTokens.put(appId + "\n" + p.get("username"), p.get("fcm_token"));
                return ok("ok", obj("username", p.get("username"), "fcm_token", p.get("fcm_token")));
            case "/rest/v3/bind/phone/send/code": return sendCode(p);
            case "/rest/v3/bind/phone": return bindPhone(p);
            case "/rest/v2/client/cache/set": return cacheSet(p, appId);
            case "/rest/v2/client/cache/get": return cacheGet(p, appId);
            case "/api/v1/service/init": return analyticsInit(p, appId);
            case "/api/v1/service/event": return analyticsEvent(p);
            case "/rest/v2/pay":
            case "/rest/v2/pay/mol": return payPage(path);
            default:
                if (pagePaths().contains(path)) {
                    return new Reply(200, HTML_TYPE, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                            + "</title></head><body><h3>" + path + "</h3><p>Local stand-in page.</p></body></html>");
                }
                return new Reply(404, TEXT_TYPE, "not found: " + path);
        }
    }

    // ---- accounts and entry ----

    private Account newAccount(String type) {
        Account a = new Account();
        a.uid = String.valueOf(++nextId);
        a.type = type;
        accounts.put(a.uid, a);
        return a;
    }

    /** The account last logged in on that device, or null. */
    private Account current(String dvId) {
        List<String> l = devices.get(dvId);
        return l == null || l.isEmpty() ? null : accounts.get(l.get(l.size() - 1));
    }

    private Account byLogin(String login) {
        for (Account a : accounts.values()) if (login.equals(a.login)) return a;
        return null;
    }

    private Account byIdentity(String platform, String id) {
        for (Account a : accounts.values()) if (id.equals(a.ids.get(platform))) return a;
        return null;
    }

    private Account byToken(String token) {
        return token == null ? null : accounts.get(tokens.get(token));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    /** Issues a fresh login token, makes a the device's current account and returns the User. */
    private JSONObject login(Account a, String dvId, String appId, int isNew) {
        String token = randomHex(16);
        tokens.put(token, a.uid);
        tokenApps.put(token, appId);
        List<String> l = devices.computeIfAbsent(dvId, k -> new ArrayList<>());
        l.remove(a.uid);
        l.add(a.uid);
        return obj("uid", a.uid, "username", a.username, "token", token, "user_type", a.type,
                "new", isNew, "email", a.email == null ? "" : a.email);
    }

    private Reply entry(Map<String, String> p, String appId, String host) {
        String dv = p.get("dv_id"), token = p.get("token");
        JSONObject user = null;
        String message = "ok";
        if (token != null && !token.isEmpty()) {
            Account a = byToken(token);
            if (a != null) user = login(a, dv, appId, 0);
            else message = "token invalid";
        } else if (current(dv) != null) {
            user = login(current(dv), dv, appId, 0);
        } else {
            Account a = newAccount("Visitor");
            a.username = "guest_" + a.uid;
            user = login(a, dv, appId, 1);
        }
        JSONObject config = new JSONObject(true);
        for (Map.Entry<String, Object> e : settings.getJSONObject("config").entrySet()) {
            Object v = e.getValue();
            config.put(e.getKey(), v instanceof String && ((String) v).startsWith("/") ? "http://" + host + v : v);
        }
        JSONArray deviceUsers = new JSONArray();
        for (String uid : devices.getOrDefault(dv, List.of())) {
            Account a = accounts.get(uid);
            deviceUsers.add(obj("username", a.username, "from", a.type));
        }
        JSONObject d = obj("user", user, "config", config, "notice", settings.getJSONObject("notice"),
                "device_users", deviceUsers);
        return ok(message, d);
    }

    private Reply switchAccount(Map<String, String> p, String appId) {
        String platform = p.get("platform"), account = nz(p.get("account"));
        if (account.isEmpty()) return fail(2008, "account required");
        Account a;
        int isNew = 0;
        if ("MBean".equals(platform)) {
            a = byLogin(account);
            if (a == null) return fail(2001, "account not found");
            if (!a.password.equals(p.get("password"))) return fail(2002, "wrong password");
        } else if (THIRD_PARTY.contains(platform)) {
            a = byIdentity(platform, account);
            if (a == null) {
                a = newAccount(platform);
                a.ids.put(platform, account);
                a.email = nz(p.get("email"));
                a.username = !nz(p.get("nickname")).isEmpty() ? p.get("nickname") : !a.email.isEmpty() ? a.email : account;
                isNew = 1;
            }
        } else {
            return fail(2007, "unknown platform");
        }
        return ok("ok", login(a, p.get("dv_id"), appId, isNew));
    }

    private Reply bind(Map<String, String> p, String appId) {
        String platform = p.get("platform"), account = nz(p.get("account")), email = nz(p.get("email"));
        Account a = current(p.get("dv_id"));
        if (a == null) return fail(2003, "no account on this device");
        if (account.isEmpty()) return fail(2008, "account required");
        if ("MBean".equals(platform)) {
            if (byLogin(account) != null) return fail(2004, "account exists");
            a.login = account;
            a.username = account;
            a.password = nz(p.get("password"));
            if (!email.isEmpty()) a.email = email;
        } else if (THIRD_PARTY.contains(platform)) {
            if (byIdentity(platform, account) != null) return fail(2004, "account exists");
            a.ids.put(platform, account);
            if (a.email == null || a.email.isEmpty()) a.email = email;
        } else {
            return fail(2007, "unknown platform");
        }
        a.type = platform;
        return ok("ok", login(a, p.get("dv_id"), appId, 0));
    }

    private Reply reset(Map<String, String> p) {
        String email = nz(p.get("email"));
        for (Account a : accounts.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(a.email)) return ok("mail sent", obj("email", email));
        }
        return fail(2005, "email not found");
    }

    private Reply deviceAuth(Map<String, String> p, String appId) {
        String dv = p.get("dv_id");
        for (String uid : devices.getOrDefault(dv, List.of())) {
            Account a = accounts.get(uid);
            if (a.username.equals(p.get("account"))) return ok("ok", login(a, dv, appId, 0));
        }
        return fail(2006, "account not on this device");
    }

    // ---- orders and pay ----

    private Reply createOrder(Map<String, String> p, String appId) {
        String uuid = p.get("uuid"), product = p.get("product_id");
        Account a = byToken(p.get("token"));
        if (a == null || !a.uid.equals(uuid)) return fail(3001, "token invalid");
        String price = product == null ? null : settings.getJSONObject("products").getString(product);
        if (price == null) return fail(3002, "product not found");
        String orderId = "MF" + System.currentTimeMillis() + (++nextId);
        JSONObject order = obj("order_id", orderId, "product_id", product, "uuid", uuid, "price", price, "tag", p.get("tag"));
        JSONObject stored = order.clone();
        stored.put("app_id", appId);
        stored.put("extInfo", p.get("extInfo"));
        stored.put("paid", false);
        orders.put(orderId, stored);
        return ok("ok", order);
    }

    /** "ok" once for a known unpaid order of that user and product, else a refusal text. */
    private String notifyPaid(Map<String, String> p) {
        JSONObject purchase;
        try {
            purchase = JSON.parseObject(p.get("originalJson"));
        } catch (Exception e) {
            purchase = null;
        }
        if (purchase == null) return "fail: bad purchase data";
        String product = purchase.getString("productId");
        JSONArray ids = purchase.getJSONArray("productIds");
        if (product == null && ids != null && !ids.isEmpty()) product = ids.getString(0);
        JSONObject order = orders.get(p.get("order_id"));
        if (order == null) return "fail: order not found";
        if (order.getBooleanValue("paid")) return "fail: order already paid";
        if (!order.getString("uuid").equals(p.get("uuid"))) return "fail: order of another user";
        if (!order.getString("product_id").equals(product)) return "fail: product mismatch";
        order.put("paid", true);
        return "ok";
    }

    private Reply payLog(Map<String, String> p) {
        JSONObject entry = new JSONObject(true);
        entry.putAll(p);
        payLogs.add(entry);
        return ok("logged", obj("order_id", p.get("order_id")));
    }

    private static Reply payPage(String path) {
        String title = path.endsWith("/mol") ? "MOL pay" : "Pay center";
        return new Reply(200, HTML_TYPE, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><button id=\"close\" onclick=\"window.Morefun.onClose()\">"
                + "Close</button></body></html>");
    }

    /** Paths of the config URLs given as "/..." in settings, served as tiny pages. */
    private List<String> pagePaths() {
        List<String> l = new ArrayList<>();
        for (Object v : settings.getJSONObject("config").values()) {
            if (v instanceof String && ((String) v).startsWith("/")) l.add(((String) v).split("\\?")[0]);
        }
        return l;
    }

    // ---- texts, messages ----

    private Reply agreement(String lang) {
        JSONObject all = settings.getJSONObject("agreements");
        if (!all.containsKey(lang)) lang = "en";
        JSONObject t = all.getJSONObject(lang);
        return ok("ok", obj("language", lang, "terms", t.getString("terms"), "policy", t.getString("policy"),
                "rules", t.getString("rules")));
    }

    private Reply messages(String username) {
        List<JSONObject> l = messages.getOrDefault(username, List.of());
        return ok("ok", obj("username", username, "unread", l.size(), "messages", new JSONArray(new ArrayList<Object>(l))));
    }

    // ---- phone binding ----

    private Reply sendCode(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        if (a == null) return envelope(false, 10001, "token invalid", null, true);
        String phone = nz(p.get("phone")), dial = nz(p.get("dialcode"));
        if (phone.isEmpty()) return envelope(false, 10003, "phone required", null, true);
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(phone, code);
        pendingPhones.put(a.uid, new String[]{dial.isEmpty() ? phone : dial + " " + phone, code});
        return ok("code sent", obj("phone", phone));
    }

    private Reply bindPhone(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        if (a == null) return envelope(false, 10001, "token invalid", null, true);
        String[] pending = pendingPhones.get(a.uid);
        if (pending == null || !pending[1].equals(p.get("code"))) return envelope(false, 10002, "wrong code", null, true);
        a.phone = pending[0];
        pendingPhones.remove(a.uid);
        return ok("bind success", obj("phone", a.phone));
    }

    // ---- game cache ----

    private Reply cacheSet(Map<String, String> p, String appId) {
        String cacheId = nz(p.get("cache_id"));
        if (cacheId.isEmpty()) return fail(4001, "cache_id required");
        lastUpdated = Math.max(System.currentTimeMillis(), lastUpdated + 1);
        caches.put(appId + "\n" + p.get("device_id") + "\n" + cacheId, obj("cache_id", cacheId,
                "device_id", p.get("device_id"), "data", p.get("data"), "updated", lastUpdated));
        return ok("saved", obj("status", "success", "message", "saved", "cache_id", cacheId));
    }

    private Reply cacheGet(Map<String, String> p, String appId) {
        int page = Math.max(1, num(p.get("page"), 1)), size = Math.min(100, Math.max(1, num(p.get("size"), 20)));
        String prefix = appId + "\n" + p.get("device_id") + "\n", query = nz(p.get("query"));
        List<JSONObject> l = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : caches.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue().getString("cache_id").contains(query)) l.add(e.getValue());
        }
        Comparator<JSONObject> c = Comparator.<JSONObject>comparingLong(o -> o.getLongValue("updated"))
                .thenComparing(o -> o.getString("cache_id"));
        l.sort("ASC".equalsIgnoreCase(p.get("sort")) ? c : c.reversed());
        int from = Math.min(l.size(), (page - 1) * size), to = Math.min(l.size(), from + size);
        return ok("ok", obj("page", page, "size", size, "total", l.size(), "list", new JSONArray(new ArrayList<Object>(l.subList(from, to)))));
    }

    // ---- analytics ----

    private Reply analyticsInit(Map<String, String> p, String appId) {
        String token = xtjTokens.computeIfAbsent(appId + "\n" + p.get("device_id"), k -> randomHex(16));
        JSONObject env = obj("messageCode", 1200, "message", "ok", "data", obj("token", token), "status", "success");
        return new Reply(200, JSON_TYPE, JSON.toJSONString(signed(env)));
    }

    private Reply analyticsEvent(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || !xtjTokens.containsValue(token)) {
            return new Reply(200, JSON_TYPE, JSON.toJSONString(signed(obj("messageCode", 1401, "message", "invalid token", "status", "fail"))));
        }
        Object data;
        try {
            data = JSON.parse(p.get("data"));
        } catch (Exception e) {
            data = p.get("data");
        }
        events.add(obj("event", p.get("event"), "data", data, "token", token));
        JSONObject env = obj("messageCode", 1200, "message", "ok", "data", obj("event", p.get("event")), "status", "success");
        return new Reply(200, JSON_TYPE, JSON.toJSONString(signed(env)));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
