// Stand-in for the SDK's server (Constants.ServerUrls and the URLs its init answer hands out): a small
// HTTP server on 127.0.0.1 that the app reaches through the JVM's http.proxyHost/http.proxyPort, and over
// TLS through https.proxyHost/https.proxyPort: a CONNECT tunnel ended here with a certificate for
// *.studio.example that keytool makes and only this JVM trusts. Its API answers only over TLS.
package com.melberel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SdkServerStandIn implements HttpHandler {

    public static final String FILE_URL = "https://dl.studio.example/files/pack.zip";

    private static class Account {
        long id;
        String name, password, device, email, openId;
    }

    private static SSLContext tls;
    private final HttpServer server;
    private final ServerSocket tunnels;
    private final Map<String, String> appKeys = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>(); // by username
    private final Map<String, Account> fbAccounts = new HashMap<>(); // by Facebook user id
    private final Map<String, Account> sessions = new HashMap<>(); // by session id
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private boolean purchaseValid;
    private boolean rangeIgnored;
    /** Orders by order number: the pay request's fields and the user id. */
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    /** Mails sent by sendUserEmail, as "to|text". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    /** collect-info requests, as their params. */
    public final List<Map<String, String>> collects = Collections.synchronizedList(new ArrayList<>());

    /** Starts a server with fresh state and points the JVM's HTTP and HTTPS proxies at it. */
    public static SdkServerStandIn start() throws Exception {
        SdkServerStandIn s = new SdkServerStandIn();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.tunnels.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        return s;
    }

    private SdkServerStandIn() throws IOException {
        appKeys.put("1001", "rsyjSignKey");
        byte[] pack = new byte[200 * 1024];
        new java.util.Random(1).nextBytes(pack);
        files.put("pack.zip", pack);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnels.accept();
                    new Thread(() -> tunnel(client)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        server.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
        }
    }

    /** The key and certificate of the server, made once per JVM, which also trusts them. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "EC", "-dname", "CN=studio.example",
                    "-ext", "SAN=dns:*.studio.example,dns:*.sdk.studio.example", "-validity", "30",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "standin".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tls = context;
        }
        return tls;
    }

    /** Answers a CONNECT, ends its TLS and hands the requests inside to the HTTP server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            for (int b, ends = 0; ends < 4 && (b = in.read()) != -1; ) {
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (Socket secure = tls().getSocketFactory().createSocket(c, null, false);
                 Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                Thread up = new Thread(() -> pipe(secure, plain));
                up.start();
                pipe(plain, secure);
                up.join();
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized void setAppKey(String appId, String signKey) {
        appKeys.put(appId, signKey);
    }

    /** Whether verifyPurchase accepts the purchases of known orders. */
    public synchronized void setPurchaseValid(boolean valid) {
        purchaseValid = valid;
    }

    /** Whether files are served whole, whatever Range a request asks for. */
    public synchronized void setRangeIgnored(boolean ignored) {
        rangeIgnored = ignored;
    }

    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/interface") && ex.getRequestURI().getScheme() != null) {
                send(ex, 403, "text/plain", "https only"); // a request through the plain HTTP proxy
            } else if (path.equals("/interface") && ex.getRequestMethod().equals("POST")) {
                Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject answer = answer(p);
                boolean pay = "100005".equals(p.get("protocol"));
                // The app URL-decodes whole bodies (but the pay answer's), so the JSON goes out encoded.
                send(ex, 200, "application/json", pay ? answer.toString() : URLEncoder.encode(answer.toString(), "UTF-8"));
            } else if (path.startsWith("/files/")) {
                serveFile(ex, files.get(path.substring(7)));
            } else {
                String q = String.valueOf(ex.getRequestURI().getQuery()).replace("&", "&amp;").replace("<", "&lt;");
                send(ex, 200, "text/html", "<html><head><title>" + path + "</title></head><body><h1>"
                        + ex.getRequestHeaders().getFirst("Host") + path + "</h1><p>" + q + "</p></body></html>");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(Map<String, String> p) throws Exception {
        String appId = p.get("appid");
        String key = appKeys.get(appId);
        if (key == null) {
            return error(1001, "Unknown appid " + appId);
        }
        String protocol = String.valueOf(p.get("protocol"));
        switch (protocol) {
            case "100001":
            case "100002":
                if (!md5(appId + "|" + key).equals(p.get("sign"))) {
                    return error(1002, "Sign check failed for appid " + appId);
                }
                return protocol.equals("100001") ? ok() : init(p);
            case "100003":
                if ("1".equals(p.get("isfastreg"))) {
                    return login(register(p.get("devicecode")), key);
                }
                Account saved = accounts.get(p.get("username"));
                if (saved == null || !saved.device.equals(p.get("devicecode"))) {
                    return error(1003, "No account of this device");
                }
                return login(saved, key);
            case "100004":
                Account a = accounts.get(p.get("username"));
                if (a == null || !a.password.equals(p.get("password"))) {
                    return error(1004, "Wrong username or password");
                }
                return login(a, key);
            case "100019":
                String fbId = p.get("fbuserid");
                if (empty(fbId) || empty(p.get("accesstoken"))) {
                    return error(1005, "Facebook login refused");
                }
                if (!fbAccounts.containsKey(fbId)) {
                    fbAccounts.put(fbId, register(p.get("devicecode")));
                }
                return login(fbAccounts.get(fbId), key);
            case "100024":
                Account user = accounts.get(p.get("username"));
                if (user == null || user.email == null || !user.email.equalsIgnoreCase(p.get("email"))) {
                    return error(1006, "This email is not bound to the account");
                }
                outbox.add(user.email + "|Your password of " + user.name + " is " + user.password);
                System.out.println("[SDK server] mailed the password of " + user.name + " to " + user.email);
                return ok();
            case "100025":
                return ok().put("prices", "600,3000,9800").put("cpgoods", "gem6,gem30,gem98")
                        .put("goods", "com.telnora.rsyj.gem6,com.telnora.rsyj.gem30,com.telnora.rsyj.gem98");
            default:
                return sessionAnswer(p, key);
        }
    }

    /** The protocols of a signed-in user: userid and sessionid must match a live session. */
    private JSONObject sessionAnswer(Map<String, String> p, String key) throws Exception {
        Account a = sessions.get(p.get("sessionid"));
        if (a == null || !String.valueOf(a.id).equals(p.get("userid"))) {
            return error(1010, "Session expired, please log in again");
        }
        switch (p.get("protocol")) {
            case "100007":
                sessions.remove(p.get("sessionid"));
                return ok();
            case "100012":
                String email = p.get("email");
                if (empty(email) || !email.contains("@")) {
                    return error(1011, "Invalid email");
                }
                a.email = email;
                return ok().put("username", a.name).put("email", email);
            case "100023":
                collects.add(p);
                System.out.println("[SDK server] collect user " + a.id + ": dataflag=" + p.get("dataflag")
                        + " appserverid=" + p.get("appserverid") + " level=" + p.get("level")
                        + " rolename=" + p.get("rolename") + " extend=" + p.get("extend"));
                return ok();
            case "100022":
                return ok().put("url", "https://h5.studio.example/info?type=" + p.get("type") + "&userid=" + a.id);
            case "100005":
                String order = "GP" + System.currentTimeMillis() + orders.size();
                Map<String, String> o = new HashMap<>(p);
                o.put("userid", String.valueOf(a.id));
                orders.put(order, o);
                return ok().put("ordernum", order).put("typeid", p.get("paytype")).put("url", "").put("method", "")
                        .put("signkey", md5(order + "|" + key)).put("parameter", "")
                        .put("callbackurl", "https://pay.studio.example/notify");
            case "100016":
                // As Google's purchase API would: the token gives the purchase, its developerPayload the order.
                String purchase = com.android.vending.billing.PlayBilling.getPurchase(p.get("token"));
                Map<String, String> known = purchase == null ? null : orders.get(new JSONObject(purchase).optString("developerPayload"));
                boolean valid = purchaseValid && known != null && known.get("userid").equals(p.get("userid"))
                        && known.get("productid").equals(p.get("productid"));
                return ok().put("checkresult", valid ? 1 : 0);
            default:
                return error(1000, "Unknown protocol " + p.get("protocol"));
        }
    }

    private JSONObject init(Map<String, String> p) throws Exception {
        JSONObject service = new JSONObject().put("servicefacebooktitle", "Telnora on Facebook")
                .put("servicefacebook", "https://fb.studio.example/telnora")
                .put("serviceemailtitle", "Mail us").put("serviceemail", "service@studio.example");
        return ok().put("content", "").put("loginurl", "https://login.studio.example/interface")
                .put("businessurl", "https://pay.studio.example/interface")
                .put("reporturl", "https://report.studio.example/interface")
                .put("updateflag", 0).put("tipinfo", "").put("packagename", "com.telnora.rsyj").put("nflag", 0)
                .put("nurl", "").put("st", 0).put("uaurl", "https://h5.studio.example/ua")
                .put("serviceemail", "service@studio.example").put("logflag", 1).put("servicemsg", service.toString());
    }

    private Account register(String device) {
        Account a = new Account();
        a.id = 1000 + accounts.size() + 1;
        a.name = "rs" + a.id;
        a.password = hex(4);
        a.device = String.valueOf(device);
        a.openId = md5("openid|" + a.id).substring(0, 16);
        accounts.put(a.name, a);
        return a;
    }

    private JSONObject login(Account a, String key) throws Exception {
        String session = hex(16), token = hex(16);
        long now = System.currentTimeMillis() / 1000;
        sessions.put(session, a);
        return ok().put("userid", a.id).put("username", a.name).put("openid", a.openId)
                .put("token", token).put("sessionid", session).put("timestamp", now)
                .put("sign", md5(a.openId + "|" + token + "|" + now + "|" + key))
                .put("showbindemail", a.email == null ? 1 : 0).put("bandemailflag", a.email == null ? 0 : 1)
                .put("email", a.email == null ? "" : a.email);
    }

    private void serveFile(HttpExchange ex, byte[] data) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", "no such file");
            return;
        }
        String range = rangeIgnored ? null : ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int code = range != null ? 206 : 200;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length - from));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 200);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("status", 400).put("error", code).put("errorMsg", message);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
