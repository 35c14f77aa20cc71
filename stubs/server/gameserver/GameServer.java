// Stands in for the game's server: in-memory HTTP server on 127.0.0.1:18080 for the tests and the example.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

public final class GameServer {
    public static final String BASE = "http://127.0.0.1:18080";
    private static final String SECRET = "stand-in-secret";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();
    /** The pay channels offered (/payments) and accepted (/pay); the pay type is also the mode. */
    private static final List<String> PAY_TYPES = List.of("webview", "browser", "yxpay", "custom", "alipay", "zfypay", "miniprogram", "heepay");
    private static final Map<String, String> PAGES = Map.of("/terms", "Terms of service", "/protocol", "User agreement",
            "/policy", "Privacy policy");
    private static HttpServer mServer;

    private static final class User {
        String name, pass, id, token, type;
        int vip, yz;
    }

    /** Error answered as envelope code + msg. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private static final Map<String, User> mAccounts = new HashMap<>(), mExt = new HashMap<>(), mById = new HashMap<>();
    private static final Map<String, String> mSms = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> mRoles = new HashMap<>(), mCalls = new HashMap<>();
    private static final List<String> mErrors = new ArrayList<>();
    private static final Map<String, Integer> mFail = new HashMap<>();
    private static final Map<String, Object> mConfig = new LinkedHashMap<>();
    private static List<Map<String, Object>> mGifts, mBanners;
    private static int mNextId;

    static { reset(); }

    public static synchronized void start() {
        if (mServer != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
            s.createContext("/", GameServer::handle);
            s.start();
            mServer = s;
        } catch (BindException e) {
            // port already served (e.g. a copy of this class in another class loader)
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- test hooks ----
    public static synchronized void reset() {
        mAccounts.clear(); mExt.clear(); mById.clear(); mSms.clear(); mRoles.clear(); mCalls.clear();
        mErrors.clear(); mFail.clear(); mConfig.clear();
        mNextId = 10001;
        mConfig.put("gameBackground", BASE + "/bg.png");
        mConfig.put("companyInformation", "Stand-in Games Ltd.");
        mConfig.put("sdkBackGround", "");
        mConfig.put("gamePackageDes", "Claim your gifts here");
        mConfig.put("googlePayNews", 1);
        mConfig.put("isTourist", 1);
        List<Map<String, Object>> menu = new ArrayList<>();
        for (int t : new int[]{1, 2, 3, 4}) menu.add(map("type", t));
        mConfig.put("menu", menu);
        mConfig.put("isP", "");
        mConfig.put("engineLogin", 0);
        mConfig.put("engineReg", 0);
        mConfig.put("engineReglogin", 0);
        setGifts(List.of(map("id", "1", "name", "Starter pack", "info", "100 gems", "explain", "Redeem it in the game's gift menu."),
                map("id", "2", "name", "Level pack", "info", "5 potions", "explain", "Redeem it at level 10.")));
        setBanners(List.of(map("type", "webview", "url", BASE + "/conversion.html", "img", BASE + "/banner1.png"),
                map("type", "web", "url", BASE + "/conversion.html", "img", BASE + "/banner2.png")));
    }

    public static synchronized void setGifts(List<Map<String, Object>> gifts) { mGifts = new ArrayList<>(gifts); }
    public static synchronized void setBanners(List<Map<String, Object>> banners) { mBanners = new ArrayList<>(banners); }
    /** The next request to path answers with code (code < 0: the connection is dropped; 200: a malformed data part). */
    public static synchronized void failNext(String path, int code) { mFail.put(path, code); }
    public static synchronized String lastSmsCode(String phone) { return mSms.get(phone); }
    public static synchronized List<Map<String, String>> roles(String userid) { return new ArrayList<>(mRoles.getOrDefault(userid, List.of())); }
    public static synchronized List<String> errors() { return new ArrayList<>(mErrors); }
    /** Params of every request to path, in order. */
    public static synchronized List<Map<String, String>> calls(String path) { return new ArrayList<>(mCalls.getOrDefault(path, List.of())); }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    // ---- dispatch ----
    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String body, type = "application/json; charset=utf-8";
        if (path.endsWith(".png")) { // the images that config and banners point at: a 1x1 picture
            byte[] png = Base64.getDecoder().decode(PNG);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(png); }
            return;
        }
        synchronized (GameServer.class) {
            mCalls.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            Integer fail = mFail.remove(path);
            if (fail != null && fail < 0) { ex.close(); return; }
            if (path.startsWith("/conversion")) {
                body = "<html><body><h3>Order " + esc(p.get("order")) + "</h3><p>Amount: " + esc(p.get("money"))
                        + "</p><p>Pay type: " + esc(p.get("payType")) + "</p><a href=\"tingle://pay?result=1\">Pay</a> "
                        + "<a href=\"tingle://pay?result=0\">Cancel</a></body></html>";
                type = "text/html; charset=utf-8";
            } else if (PAGES.containsKey(path)) { // the terms, agreement and privacy pages the login forms link to
                body = "<html><head><title>" + PAGES.get(path) + "</title></head><body><h3>" + PAGES.get(path)
                        + "</h3><p>The stand-in game's " + PAGES.get(path).toLowerCase() + ".</p></body></html>";
                type = "text/html; charset=utf-8";
            } else {
                Map<String, Object> env = new LinkedHashMap<>();
                try {
                    if (fail != null && fail != 200) throw new Fail(fail, "request failed");
                    Object data = fail != null ? "malformed" : route(path, p);
                    env.put("code", 200);
                    env.put("msg", "ok");
                    env.put("data", data);
                } catch (Fail f) {
                    env.clear();
                    env.put("code", f.code);
                    env.put("msg", f.getMessage());
                }
                body = GSON.toJson(env);
            }
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Object route(String path, Map<String, String> p) {
        String user = p.getOrDefault("user", "").trim();
        switch (path) {
            case "/register": {
                String pass = p.getOrDefault("pass", "");
                if (user.isEmpty() || pass.isEmpty()) throw new Fail(402, "account and password are required");
                if (!pass.equals(p.get("verify"))) throw new Fail(402, "the passwords differ");
                if (mAccounts.containsKey(user)) throw new Fail(409, "account already taken");
                User u = create(user, "account");
                u.pass = pass;
                mAccounts.put(user, u);
                return auth(u, true);
            }
            case "/login": {
                User u = mAccounts.get(user);
                if (u == null || !u.pass.equals(p.get("pass"))) throw new Fail(401, "wrong account or password");
                return auth(u, false);
            }
            case "/tourist": {
                User u = create(null, "tourist");
                u.name = "guest" + u.id;
                return auth(u, true);
            }
            case "/sms": {
                if (user.isEmpty()) throw new Fail(402, "phone number is required");
                mSms.put(user, String.format("%06d", RND.nextInt(1_000_000)));
                return map("time", 60);
            }
            case "/mobile": {
                String code = mSms.get(user);
                if (code == null || !code.equals(p.get("code"))) throw new Fail(403, "wrong verification code");
                mSms.remove(user);
                return findOrCreate("m:" + user, user, "mobile");
            }
            case "/loginthird": {
                String openid = p.getOrDefault("openid_login_type", ""), lt = p.getOrDefault("login_type", "");
                if (openid.isEmpty() || lt.isEmpty()) throw new Fail(402, "third-party account is required");
                String nick = p.getOrDefault("nickname", "");
                return findOrCreate("t:" + lt + ":" + openid, nick.isEmpty() ? openid : nick, lt);
            }
            case "/token": {
                User u = session(p);
                if (u == null) throw new Fail(400, "login expired, please log in again");
                return auth(u, false);
            }
            case "/config": return new LinkedHashMap<>(mConfig);
            case "/api":
                return map("email", List.of("support@example.com"), "line", List.of("@standin"), "time", 60, "url", BASE,
                        "WeChat", List.of("standin_wx"), "protocol", "By playing you accept the terms of service and the privacy policy.",
                        "AppKey", "standin-appkey", "fb_id", "", "fb_token", "", "line_id", "", "googleClientId", "", "fileSize", "11");
            case "/menuRed": {
                need(p);
                // no messages are kept: the configured buttons, none with an unread count
                return map("list", mConfig.get("menu"));
            }
            case "/error":
                mErrors.add(p.getOrDefault("error", ""));
                return map();
            case "/package": {
                User u = need(p);
                List<Map<String, Object>> ls = new ArrayList<>();
                for (Map<String, Object> g : mGifts) ls.add(map("id", g.get("id"), "name", g.get("name"), "info", g.get("info")));
                return map("gift", ls, "user", map("yz", u.yz, "vip", u.vip));
            }
            case "/packageGameBanner": return map("list", mBanners);
            case "/gift": {
                User u = need(p);
                for (Map<String, Object> g : mGifts) {
                    if (String.valueOf(g.get("id")).equals(p.get("id"))) {
                        String code = md5(u.id + ":" + g.get("id") + SECRET).substring(0, 10).toUpperCase();
                        return map("explain", g.getOrDefault("explain", ""), "code", code, "content", g.getOrDefault("info", ""));
                    }
                }
                throw new Fail(404, "no such gift");
            }
            case "/payments": {
                need(p);
                List<Map<String, Object>> ls = new ArrayList<>();
                for (String t : PAY_TYPES) ls.add(map("payType", t, "name", t.substring(0, 1).toUpperCase() + t.substring(1)));
                return map("list", ls);
            }
            case "/pay": {
                need(p);
                String payType = p.getOrDefault("payType", ""), order = p.getOrDefault("order", "");
                if (order.isEmpty() || p.getOrDefault("money", "").isEmpty()) throw new Fail(402, "order and money are required");
                String url = BASE + "/conversion.html?" + query(p, "order", "money", "payType");
                if (!PAY_TYPES.contains(payType)) throw new Fail(402, "unknown pay type");
                return map("mode", payType, "url", url, "referer", BASE, "order", order, "money", p.get("money"));
            }
            case "/role": {
                User u = need(p);
                mRoles.computeIfAbsent(u.id, k -> new ArrayList<>()).add(p);
                return map();
            }
            case "/engineReg": return map();
            default: throw new Fail(404, "not found: " + path);
        }
    }

    // ---- accounts ----
    private static User create(String name, String type) {
        User u = new User();
        u.id = String.valueOf(mNextId++);
        u.name = name;
        u.type = type;
        mById.put(u.id, u);
        return u;
    }

    private static Map<String, Object> findOrCreate(String key, String name, String type) {
        User u = mExt.get(key);
        boolean isNew = u == null;
        if (isNew) mExt.put(key, u = create(name, type));
        return auth(u, isNew);
    }

    /** The user whose uid + token are in the request, else null. */
    private static User session(Map<String, String> p) {
        User u = mById.get(p.get("uid"));
        return u != null && u.token != null && u.token.equals(p.get("token")) ? u : null;
    }

    private static User need(Map<String, String> p) {
        User u = session(p);
        if (u == null) throw new Fail(400, "please log in");
        return u;
    }

    /** AuthUser JSON with a fresh token (the old one is revoked). */
    private static Map<String, Object> auth(User u, boolean isRegister) {
        u.token = new BigInteger(128, RND).toString(16);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return map("user", u.name, "userid", u.id, "token", u.token, "isRegister", isRegister, "isReg", isRegister ? 1 : 0,
                "mLogInType", u.type, "tips", "Welcome, " + u.name, "vipIndex", u.vip, "mYz", u.yz,
                "info", map("userid", u.id, "time", time, "sign", md5(u.id + time + SECRET), "msg", u.type + " login"));
    }

    // ---- helpers ----
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String query(Map<String, String> p, String... keys) {
        StringJoiner j = new StringJoiner("&");
        for (String k : keys) j.add(k + "=" + URLEncoder.encode(p.getOrDefault(k, ""), StandardCharsets.UTF_8));
        return j.toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
