// Stand-in for the app's backend: a small HTTP server on loopback, written from the client's
// calls (api.UserApi, api.BookCommunityApi, api.FocusConfigApi, api.BookCacheService), keeping
// its data in memory and computing every reply from it.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. Start: {@code java server.BackendServer [port]} (default 8080), or from a test
 * {@code BackendServer.start(0)} (a free port; {@link #port()} and {@link #baseUrl()} tell which)
 * and {@link #stop()}. Point the app at it with the system property "pelverix.server"
 * (= {@link #baseUrl()}).
 *
 * Payment: orders stay unpaid and a recharge never credits gold; only a test's own call to
 * {@link #creditGold(String, int)} changes a balance that way. The licence endpoint always
 * refuses.
 */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static ExecutorService pool;
    private static Store store;

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();

    /** One endpoint. */
    interface Route {
        Reply handle(Req req) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("backend stand-in listening on " + baseUrl());
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with a fresh seeded store. */
    public static synchronized void start(int port) throws IOException {
        if (http != null) {
            stop();
        }
        store = new Store();
        ROUTES.clear();
        AccountRoutes.register();
        ConfigRoutes.register();
        CatalogueRoutes.register();
        SignRoutes.register();
        CommunityRoutes.register();
        TaskRoutes.register();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", BackendServer::serve);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    public static synchronized int port() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static Store store() {
        return store;
    }

    // ------------------------------------------------------------ calls for tests only

    /** Credits n gold to the account (the only way gold is credited without spending). */
    public static void creditGold(String userId, int n) {
        Store.Account a = store.account(userId);
        if (a == null) {
            throw new IllegalArgumentException("no account " + userId);
        }
        synchronized (store) {
            a.gold += n;
        }
    }

    /** The last verification code sent to tel, or null. */
    public static String lastValidCode(String tel) {
        synchronized (store) {
            return store.validCodes.get(tel);
        }
    }

    /** The text of the captcha image last handed out by /JpegImage.aspx. */
    public static String lastCaptcha() {
        return AccountRoutes.lastCaptcha();
    }

    // ------------------------------------------------------------ routing

    static void route(String path, Route r) {
        ROUTES.put(path.toLowerCase(Locale.ROOT), r);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = Req.read(ex);
            Route r = ROUTES.get(req.path.toLowerCase(Locale.ROOT));
            if (r == null) {
                reply = Reply.status(404, "no such endpoint: " + req.path);
                System.err.println("backend stand-in: no endpoint " + req.method + " " + req.path);
            } else if (!signed(ex, req)) {
                reply = model(401, null);
            } else {
                reply = r.handle(req);
            }
        } catch (Throwable e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] body = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }

    /**
     * A /u/main/ GET call carries header xVeri = md5(prefix + "-" + decoded query + "_fnGyCEo56n")
     * (RequestParamImplU). The prefix is hidden in the client; both sides use its placeholder "".
     */
    static boolean signed(HttpExchange ex, Req req) throws Exception {
        if (!req.path.toLowerCase(Locale.ROOT).startsWith("/u/main/") || !"GET".equals(req.method)) {
            return true;
        }
        String raw = ex.getRequestURI().getRawQuery();
        String q = raw == null ? null : URLDecoder.decode(raw, StandardCharsets.UTF_8);
        byte[] md5 = java.security.MessageDigest.getInstance("MD5")
                .digest(("-" + q + "_fnGyCEo56n").getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new java.math.BigInteger(1, md5)).equals(req.headers.get("xVeri"));
    }

    // ------------------------------------------------------------ request

    /** A parsed request: path, parameters (query, form or multipart; names case-insensitive). */
    static class Req {
        String method;
        String path;
        final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (h.getValue() != null && !h.getValue().isEmpty()) {
                    r.headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String ct = r.headers.get("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                Multipart.parse(body, ct, r.params, r.files);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user of a RequestParam call (IrcUserId header). */
        String ircUser() {
            String v = headers.get("IrcUserId");
            return v == null || "--NONE--".equals(v) ? "" : v;
        }
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.length() == 0) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ------------------------------------------------------------ replies

    /** A reply: status code, content type and body. */
    static class Reply {
        int code = 200;
        String contentType = "text/plain; charset=utf-8";
        byte[] body;

        static Reply text(String s) {
            Reply r = new Reply();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply json(Object o) {
            Reply r = text(GSON.toJson(o));
            r.contentType = "application/json; charset=utf-8";
            return r;
        }

        static Reply bytes(byte[] b, String contentType) {
            Reply r = new Reply();
            r.body = b;
            r.contentType = contentType;
            return r;
        }

        static Reply status(int code, String msg) {
            Reply r = text(msg);
            r.code = code;
            return r;
        }
    }

    /** Result envelope: status "1" = success. */
    static Reply result(String status, String message, Object returnJSON, Map<String, String> extendInfo) {
        return Reply.json(envelope(status, message, returnJSON, extendInfo));
    }

    /** The fields of a result envelope (for replies that add more beside them). */
    static Map<String, Object> envelope(String status, String message, Object returnJSON, Map<String, String> extendInfo) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("message", message == null ? "" : message);
        if (returnJSON != null) {
            m.put("returnJSON", returnJSON);
        }
        m.put("extendInfo", extendInfo == null ? new HashMap<String, String>() : extendInfo);
        m.put("systemTime", store.now());
        return m;
    }

    static Reply ok(Object returnJSON) {
        return result("1", "success", returnJSON, null);
    }

    static Reply fail(String message) {
        return result("0", message, null, null);
    }

    /** ResponseModel envelope: status 200 = success. */
    static Reply model(int status, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("message", status == 200 ? "success" : "failed");
        if (data != null) {
            m.put("data", data);
        }
        return Reply.json(m);
    }

    static Reply model(Object data) {
        return model(200, data);
    }

    /** A small JSON object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    static Map<String, String> ext(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
