/*
 * Stub HTTP server for the project's runs and tests; it stands in for two hosts that can't be had
 * here. The JVM settings http.proxyHost=127.0.0.1 and http.proxyPort send every
 * http://cdn.example/... and http://service.example/... request to it, and it tells them apart by
 * the Host header:
 * - cdn.example: the game's update files, served as they are from a folder (stubs/cdn);
 * - service.example: the SDK platform, a plain sign-in stand-in (accounts with a password and a
 *   token), orders that are created but never paid, email codes that it makes, prints as if sent
 *   and checks, and upgrade, status, gift bag, help, ad and navigation answers from stubs/service.json.
 * Every answer is {ret, msg, data}; ret 0 is success. Requests must carry the app's sign.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public final class StubServer {

    private static StubServer running;

    /** The folder that cdn.example serves; a test may point it elsewhere. */
    public volatile File cdnRoot;

    private final HttpServer server;
    private final JSONObject data;
    private final Random random = new Random();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> cards = new HashMap<>();
    private int orders = 0;

    private StubServer(int port, File dir) throws IOException {
        cdnRoot = new File(dir, "cdn");
        data = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "service.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the proxy port once per class loader and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(Integer.getInteger("http.proxyPort", 18089),
                    new File(System.getProperty("stubs.dir", "stubs")));
        }
        return running;
    }

    /** The last code mailed to a user, as its mailbox would show it. */
    public synchronized String sentCode(String username) {
        String[] pending = codes.get(username);
        return pending == null ? null : pending[0];
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        try {
            if (host.equals("cdn.example")) {
                serveFile(exchange);
            } else if (host.equals("service.example")) {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                JSONObject answer;
                synchronized (this) {
                    answer = answer(exchange.getRequestURI().getPath(), params);
                }
                send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File root = cdnRoot.getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static JSONObject reply(int ret, String msg, Object body) {
        JSONObject answer = new JSONObject();
        answer.put("ret", ret);
        answer.put("msg", msg);
        answer.put("data", body == null ? new JSONObject() : body);
        return answer;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The platform's sign: sorted k=v pairs and the key, or the listed values and the key. */
    private boolean signed(String path, Map<String, String> params, String key) {
        String expected;
        if (path.equals("/pay/begin_pay")) {
            StringBuilder text = new StringBuilder();
            for (String item : new String[]{"member_uid", "pay_amount", "app_id", "server_id", "time", "pay_type",
                    "out_orderid", "product_id", "currency_code"}) {
                text.append(params.get(item));
            }
            expected = md5(text + key);
        } else {
            Map<String, String> signedParams = new TreeMap<>(params);
            signedParams.remove("sign");
            if (path.equals("/sdk/updateVersion")) {
                signedParams.keySet().retainAll(Arrays.asList("appid", "ts"));
            }
            StringBuilder text = new StringBuilder();
            signedParams.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
            expected = md5(text + "key=" + key);
        }
        return expected.equals(params.get("sign"));
    }

    private String newCode(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append((char) ('0' + random.nextInt(10)));
        }
        return code.toString();
    }

    private JSONObject user(JSONObject account) {
        JSONObject user = new JSONObject();
        for (String key : new String[]{"username", "token", "account_type", "email", "email_status"}) {
            user.put(key, account.get(key));
        }
        return user;
    }

    private JSONObject signIn(JSONObject account) {
        String token = UUID.randomUUID().toString();
        account.put("token", token);
        tokens.put(token, account.getString("username"));
        return reply(0, "ok", user(account));
    }

    private JSONObject byToken(Map<String, String> params) {
        String username = tokens.get(params.get("token"));
        return username == null ? null : accounts.get(username);
    }

    private boolean codeMatches(Map<String, String> params, String email, String purpose) {
        String[] pending = codes.get(params.get("username"));
        return pending != null && pending[0].equals(params.get("code"))
                && (email == null || email.equals(pending[1])) && (purpose == null || purpose.equals(pending[2]));
    }

    private JSONObject answer(String path, Map<String, String> params) {
        if (path.equals("/pay/notify_url_android")) {
            JSONObject answer = reply(41, "payment not verified", null);
            answer.put("is_sandbox", 1);
            return answer;
        }
        String appId = params.containsKey("appid") ? params.get("appid") : params.get("app_id");
        String key = data.getJSONObject("apps").getString(String.valueOf(appId));
        if (key == null) {
            return reply(1, "unknown app", null);
        }
        if (!signed(path, params, key)) {
            return reply(2, "bad sign", null);
        }
        String username = params.get("username");
        JSONObject account = username == null ? null : accounts.get(username);
        switch (path) {
            case "/sdk/updateVersion": {
                JSONObject upgrade = data.getJSONObject("upgrade");
                if (Integer.parseInt(params.get("versionCode")) >= upgrade.getIntValue("version")) {
                    return reply(26, "already the latest version", null);
                }
                return reply(0, "ok", upgrade);
            }
            case "/pay/begin_pay": {
                JSONObject order = new JSONObject();
                order.put("order_id", "SP" + (++orders) + "-" + params.get("out_orderid"));
                return reply(0, "ok", order);
            }
            case "/member/sendEmail":
            case "/member/sendCode": {
                String code = newCode(6);
                codes.put(username, new String[]{code, params.get("email"), params.get("for")});
                System.out.println("[stub mail] to " + params.get("email") + ": your code is " + code);
                JSONObject sent = new JSONObject();
                sent.put("default", params.get("email"));
                return reply(0, "sent", sent);
            }
            case "/member/resetEmail": {
                if (!codeMatches(params, null, params.get("for"))) {
                    return reply(5, "wrong code", null);
                }
                String email = codes.remove(username)[1];
                if (account != null) {
                    account.put("email", email);
                    account.put("email_status", 1);
                }
                JSONObject reset = new JSONObject();
                reset.put("default", email);
                return reply(0, "ok", reset);
            }
            case "/member/bindEmail":
                if (account == null || !codeMatches(params, params.get("email"), null)) {
                    return reply(5, "wrong code", null);
                }
                codes.remove(username);
                account.put("email", params.get("email"));
                account.put("email_status", 1);
                return reply(0, "ok", null);
            case "/member/register":
                if (username == null || username.isEmpty() || String.valueOf(params.get("password")).isEmpty()) {
                    return reply(3, "user name and password are required", null);
                }
                if (account != null) {
                    return reply(4, "user name taken", null);
                }
                account = new JSONObject();
                account.put("username", username);
                account.put("password", params.get("password"));
                account.put("account_type", "0");
                account.put("email", "");
                account.put("email_status", 0);
                accounts.put(username, account);
                return signIn(account);
            case "/member/login":
                if (account == null || !account.getString("password").equals(params.get("password"))) {
                    return reply(6, "wrong user name or password", null);
                }
                return signIn(account);
            case "/member/account":
                account = byToken(params);
                return account == null ? reply(7, "not signed in", null) : reply(0, "ok", user(account));
            case "/member/bind": {
                JSONObject current = byToken(params);
                if (current == null) {
                    return reply(7, "not signed in", null);
                }
                if (account != null && account != current) {
                    return reply(4, "user name taken", null);
                }
                accounts.remove(current.getString("username"));
                current.put("username", username);
                current.put("password", params.get("password"));
                current.put("account_type", "1");
                accounts.put(username, current);
                tokens.put(current.getString("token"), username);
                return reply(0, "ok", user(current));
            }
            case "/member/password":
                account = byToken(params);
                if (account == null || !account.getString("password").equals(params.get("old_password"))) {
                    return reply(6, "wrong password", null);
                }
                account.put("password", params.get("new_password"));
                return reply(0, "ok", null);
            case "/member/info":
                if (account == null) {
                    return reply(8, "no such user", null);
                }
                account.put("realname", params.get("realname"));
                account.put("email", params.get("email"));
                return reply(0, "ok", null);
            case "/sdk/status":
            case "/sdk/help":
            case "/sdk/ad":
            case "/sdk/navigation":
                return reply(0, "ok", data.get(path.substring("/sdk/".length())));
            case "/gift/list": {
                JSONArray list = new JSONArray();
                for (Object item : data.getJSONArray("giftbags")) {
                    JSONObject giftbag = (JSONObject) ((JSONObject) item).clone();
                    String card = cards.get(params.get("member_uid") + "|" + giftbag.getString("id"));
                    giftbag.put("has_get", card == null ? 0 : 1);
                    giftbag.put("card_code", card == null ? "" : card);
                    list.add(giftbag);
                }
                return reply(0, "ok", list);
            }
            case "/gift/get": {
                String id = params.get("gift_id");
                boolean known = data.getJSONArray("giftbags").stream().anyMatch(g -> id.equals(((JSONObject) g).getString("id")));
                if (!known) {
                    return reply(9, "no such gift bag", null);
                }
                String card = cards.computeIfAbsent(params.get("member_uid") + "|" + id, k -> "GB" + newCode(10));
                JSONObject giftbag = new JSONObject();
                giftbag.put("id", id);
                giftbag.put("has_get", 1);
                giftbag.put("card_code", card);
                return reply(0, "ok", giftbag);
            }
            default:
                return reply(404, "no such path", null);
        }
    }
}
