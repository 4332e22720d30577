/*
 * Stand-in for the mpay account server (a sign-in service): a plain HTTP server on loopback that
 * keeps its accounts in memory. It answers the paths that the SDK's request classes call, in the
 * shapes their parsers read, each answer computed from the request: a device gets an id from its
 * uuid, a guest gets an account from its device id, a channel credential maps to one account, a
 * bind is remembered, the tokens it issued are checked, a mail code it sent must match. Every
 * request must carry the game id and a right "sign". Errors are HTTP 400 with {"code", "reason"}.
 * Its signed web pages are the channels' web sign-in and the user centre's transfer-code page, whose
 * code the transfer-code sign-in then accepts.
 * It also stands in for the order API and the billing service's order page: an order it makes stays
 * unpaid.
 * Tests and the start command start it; the SDK reaches it through its own host setting.
 */
package com.netease.mpay.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AccountServer {
    /** An error the server answers with. */
    private static class Refusal extends Exception {
        final int code;
        final JSONArray boundTypes;

        Refusal(int code, String reason, JSONArray boundTypes) {
            super(reason);
            this.code = code;
            this.boundTypes = boundTypes;
        }

        Refusal(int code, String reason) {
            this(code, reason, null);
        }
    }

    private static class User {
        String uid;
        String account;
        String token;
        String loginToken;
        String securityEmail = "";
        String guardianEmail;
        boolean quickLogin = true;
        int minorStatus = 102;
        int ageStatus = 2;
        String migratePasswd;
        /** Login type code to the id of the channel account bound to it. */
        final TreeMap<Integer, String> bound = new TreeMap<>();
        final JSONObject roles = new JSONObject();
    }

    static final int GUEST = 1;
    private static final String[] CREDENTIALS = {"access_token", "auth_code", "auth_credential", "code", "dmm_token", "login_code"};
    private static final String[] CHANNELS = {"google", "facebook", "vk", "twitter", "line", "line_v1", "steam", "psn",
            "nintendo", "dmm", "amazon", "wechat", "guest", "migrate_code"};
    private static final int[] CHANNEL_CODES = {3, 4, 17, 5, 9, 10, 7, 11, 13, 6, 8, 14, 1, 100};

    private final HttpServer server;
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> channelAccounts = new HashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Map<String, String> migrateCodes = new HashMap<>();
    /** The orders, by id; the billing service is not here, so an order stays unpaid. */
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private Map<String, String> lastParams = new HashMap<>();

    private AccountServer(HttpServer server) {
        this.server = server;
    }

    public static AccountServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final AccountServer account = new AccountServer(http);
        http.createContext("/", exchange -> account.handle(exchange));
        http.start();
        return account;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The params of the last request that reached an API path. */
    public synchronized Map<String, String> lastParams() {
        return lastParams;
    }

    /** The last code mailed to an address, as its owner would read it. */
    public synchronized String mailbox(String email) {
        return mailCodes.get(email);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            if (path.startsWith("/test/echo/")) {
                reply(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            if (path.startsWith("/pay/orders/")) {
                // The billing service's order page: the user's own order, unpaid.
                JSONObject order;
                synchronized (this) {
                    order = orders.get(path.substring("/pay/orders/".length()));
                }
                String user = parse(exchange.getRequestURI().getRawQuery()).get("user_id");
                boolean found = order != null && order.getString("user_id").equals(user);
                String page = found ? "<html><body><h1>" + order.getString("goods_name") + "</h1><p>" + order.getString("price") + " "
                        + order.getString("currency") + "</p><p>Unpaid</p></body></html>" : "<html><body>No such order</body></html>";
                reply(exchange, found ? 200 : 404, page.getBytes(StandardCharsets.UTF_8), "text/html");
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] file;
                String type;
                synchronized (this) {
                    file = files.get(path);
                    type = fileTypes.get(path);
                }
                reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, type == null ? "text/plain" : type);
                return;
            }
            if (path.equals("/filepicker/upload")) {
                String name = "/files/" + UUID.randomUUID();
                synchronized (this) {
                    files.put(name, body);
                    fileTypes.put(name, exchange.getRequestHeaders().getFirst("Content-Type"));
                }
                reply(exchange, 200, new JSONObject().put("url", url() + name).toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (path.equals("/user_center/migrate_code/generate")) {
                reply(exchange, 200, migrateCodePage(parse(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8), "text/html");
                return;
            }
            if (path.startsWith("/web/login/")) {
                reply(exchange, 200, webLogin(path.substring("/web/login/".length()), parse(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8), "text/html");
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            JSONObject answer;
            int status = 200;
            try {
                synchronized (this) {
                    lastParams = params;
                }
                checkSign(params);
                synchronized (this) {
                    answer = answer(path, params);
                }
            } catch (Refusal refusal) {
                status = 400;
                answer = new JSONObject().put("code", refusal.code).put("reason", refusal.getMessage());
                if (refusal.boundTypes != null) {
                    answer.put("bound_account_types", refusal.boundTypes);
                }
            }
            reply(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            try {
                reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            } catch (Exception ignored) {
            }
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/api/games/config":
                return config();
            case "/api/devices/init": {
                String uuid = require(p, "uuid");
                String id = devices.get(uuid);
                if (id == null) {
                    id = "d" + md5(uuid + ":" + p.get("game_id")).substring(0, 16);
                    devices.put(uuid, id);
                }
                return new JSONObject().put("device", new JSONObject().put("id", id));
            }
            case "/api/users/login/guest":
                return loginJson(guestLogin(p));
            case "/api/users/login/v2/sdk_token": {
                device(p);
                User user = byToken(p.get("token"));
                issueTokens(user);
                return loginJson(user);
            }
            case "/api/users/login/v2/login_code/generate": {
                device(p);
                String code = String.valueOf(100000 + (UUID.randomUUID().hashCode() & 0x7fffffff) % 900000);
                return new JSONObject().put("login_code", code).put("login_url", url() + "/login_code/" + code);
            }
            case "/api/games/user/info": {
                User user = user(p);
                JSONObject bound = new JSONObject();
                for (Map.Entry<Integer, String> entry : user.bound.entrySet()) {
                    bound.put(String.valueOf(entry.getKey()), new JSONObject().put("nickname", entry.getValue())
                            .put("ids", new JSONArray().put(entry.getValue())));
                }
                return new JSONObject().put("user", new JSONObject().put("security_email", user.securityEmail).put("bound_accounts", bound));
            }
            case "/api/users/unbind": {
                User user = user(p);
                int type = Integer.parseInt(require(p, "type"));
                if (!user.bound.containsKey(type) || user.bound.size() < 2) {
                    throw new Refusal(1002, "this account can not be unbound");
                }
                channelAccounts.remove(type + ":" + user.bound.remove(type));
                return new JSONObject().put("user", userJson(user));
            }
            case "/api/users/roles": {
                User user = user(p);
                user.roles.put(require(p, "role_id"), p.containsKey("role_info") ? p.get("role_info") : "");
                return new JSONObject().put("role", user.roles.toString());
            }
            case "/api/users/info/email": {
                user(p);
                if (!require(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Refusal(1003, "the mail address is not valid");
                }
                return new JSONObject();
            }
            case "/api/games/user_center/tab_config":
                device(p);
                return new JSONObject().put("user_center", new JSONObject().put("tab", new JSONArray()
                        .put(tab("home", "Account").put("entrance", new JSONArray().put(tab("bind", "Bind"))
                                .put(tab("security_email", "Security mail")).put(tab("quick_login", "Quick login")).put(tab("logout", "Log out"))))
                        .put(tab("switch", "Switch")).put(tab("bind", "Bind"))
                        .put(tab("security_email", "Security mail"))));
            case "/api/pay/orders": {
                User user = user(p);
                String id = "o" + md5(user.uid + ":" + require(p, "order_id")).substring(0, 12);
                JSONObject order = new JSONObject().put("id", id).put("user_id", user.uid).put("goods_name", require(p, "goods_name"))
                        .put("price", require(p, "price")).put("currency", require(p, "currency")).put("status", "unpaid");
                orders.put(id, order);
                return new JSONObject().put("order", order);
            }
            case "/api/games/user/quick_login_update": {
                User user = user(p);
                user.quickLogin = "1".equals(p.get("quick_login_enable"));
                return new JSONObject().put("msg", user.quickLogin ? "Quick login is on" : "Quick login is off");
            }
            case "/api/users/migrate/client/guest_guidance": {
                device(p);
                User user = byAccount(require(p, "account"));
                return new JSONObject().put("needed", user.bound.size() == 1 && user.bound.containsKey(GUEST));
            }
            case "/api/users/migrate/v2/guest_generate_code": {
                device(p);
                User user = byAccount(require(p, "account"));
                user.migratePasswd = require(p, "passwd");
                return new JSONObject().put("migrate_code", migrateCode(user));
            }
            case "/api/users/security_email/send_code": {
                device(p);
                String email = p.containsKey("email") ? p.get("email") : user(p).securityEmail;
                if (email == null || email.isEmpty()) {
                    throw new Refusal(1003, "no mail address");
                }
                mailCodes.put(email, String.valueOf(100000 + (UUID.randomUUID().hashCode() & 0x7fffffff) % 900000));
                return new JSONObject().put("msg", "A code was sent to " + email);
            }
            case "/api/users/security_email/verify": {
                User user = user(p);
                // op_type 3 checks the code sent to the account's own mail before it is changed
                String email = "3".equals(p.get("op_type")) ? user.securityEmail : require(p, "email");
                checkMailCode(email, p.get("verify_code"));
                user.securityEmail = email;
                return new JSONObject().put("code", 0).put("msg", "The mail is set").put("security_email", email);
            }
            case "/api/users/security_email/restore": {
                device(p);
                String email = require(p, "email");
                checkMailCode(email, p.get("verify_code"));
                for (User user : users.values()) {
                    if (email.equals(user.securityEmail)) {
                        issueTokens(user);
                        return new JSONObject().put("user_id", user.uid).put("sdk_token", user.token).put("msg", "The account is restored");
                    }
                }
                throw new Refusal(1004, "no account has this mail");
            }
            case "/api/minors/configs":
                user(p);
                return new JSONObject().put("country_codes", new JSONArray().put(new JSONArray().put("US").put("United States"))
                        .put(new JSONArray().put("JP").put("Japan")).put(new JSONArray().put("KR").put("Korea")));
            case "/api/minors/query":
            case "/api/minors/send_email":
                return minor(user(p));
            case "/api/minors/update_birthday": {
                User user = user(p);
                String[] date = require(p, "birthday").split("-"); // MM-YYYY, as the page sends it
                Calendar adult = Calendar.getInstance();
                adult.add(Calendar.YEAR, -18);
                Calendar birthday = Calendar.getInstance();
                birthday.set(Integer.parseInt(date[1]), Integer.parseInt(date[0]) - 1, 1);
                boolean isAdult = !birthday.after(adult);
                user.ageStatus = isAdult ? 1 : 0;
                user.minorStatus = isAdult ? 102 : 1;
                return minor(user);
            }
            case "/api/minors/update_email": {
                User user = user(p);
                user.guardianEmail = require(p, "email");
                user.minorStatus = 2;
                return minor(user);
            }
            case "/api/minors/update_consent": {
                User user = user(p);
                require(p, "consent_url");
                user.minorStatus = 3;
                return minor(user);
            }
            case "/api/minors/get_filepicker_token":
                return new JSONObject().put("token", md5(user(p).uid + ":upload"));
            default:
                if (path.startsWith("/api/pay/orders/")) {
                    User user = user(p);
                    JSONObject order = orders.get(path.substring("/api/pay/orders/".length()));
                    if (order == null || !order.getString("user_id").equals(user.uid)) {
                        throw new Refusal(404, "no such order");
                    }
                    return new JSONObject().put("order", order);
                }
                if (path.startsWith("/api/users/login/v2/")) {
                    return loginJson(channelLogin(path.substring("/api/users/login/v2/".length()), p));
                }
                throw new Refusal(404, "no such path: " + path);
        }
    }

    private JSONObject config() throws Exception {
        JSONObject types = new JSONObject();
        for (int i = 0; i < CHANNELS.length; i++) {
            JSONObject channel = new JSONObject().put("enable", true).put("priority", i).put("login_priority", CHANNELS.length - i);
            if (CHANNELS[i].equals("steam") || CHANNELS[i].equals("psn") || CHANNELS[i].equals("migrate_code")) {
                channel.put("url", url() + "/web/login/" + CHANNEL_CODES[i]);
            }
            types.put(CHANNELS[i], channel);
        }
        types.put("unbind_account", new JSONObject().put("enable", true));
        return new JSONObject().put("game_config", new JSONObject()
                .put("account_type", types)
                .put("server_list", new JSONObject().put("expire", 3600).put("version", "1").put("domains", new JSONArray().put(url())))
                .put("quick_login", new JSONObject().put("enable", true).put("show_role", true))
                .put("security_email", new JSONObject().put("enable", true).put("restore_type", 1))
                .put("jsbridge_whitelist", new JSONArray().put("127\\.0\\.0\\.1.*"))
                .put("filepicker_upload_url", url() + "/filepicker/upload"));
    }

    private User guestLogin(Map<String, String> p) throws Exception {
        String deviceId = device(p);
        User user;
        if (p.containsKey("account")) {
            user = byAccount(p.get("account"));
        } else {
            String uid = guests.get(deviceId);
            user = uid == null ? null : users.get(uid);
            if (user == null) {
                user = newUser("guest_" + deviceId.substring(1, 9));
                user.bound.put(GUEST, user.account);
                guests.put(deviceId, user.uid);
            }
        }
        if (user.bound.size() > 1) {
            JSONArray types = new JSONArray();
            for (int type : user.bound.keySet()) {
                if (type != GUEST) {
                    types.put(type);
                }
            }
            throw new Refusal(100, "This guest account is bound; log in with the bound account", types);
        }
        issueTokens(user);
        return user;
    }

    /** The account's transfer code, kept for the transfer-code login. */
    private String migrateCode(User user) {
        String code = md5(user.uid + user.migratePasswd).substring(0, 10).toUpperCase();
        migrateCodes.put(code, user.uid);
        return code;
    }

    /** The user centre's transfer-code page: shows the code that logs the signed-in account in elsewhere. */
    private String migrateCodePage(Map<String, String> p) throws Exception {
        try {
            checkSign(p);
            synchronized (this) {
                device(p);
                User user = users.get(p.get("user_id"));
                if (user == null) {
                    throw new Refusal(1004, "no such account");
                }
                return "<html><body><p>Your transfer code</p><h1>" + migrateCode(user) + "</h1></body></html>";
            }
        } catch (Refusal refusal) {
            return "<html><body>" + refusal.getMessage() + "</body></html>";
        }
    }

    /**
     * A channel's web sign-in page (Steam, PSN, transfer code): the channel signs the device in, and
     * the page hands the account to the SDK through its bridge as an alert {"method", "data"}. The
     * transfer-code page first asks for a code; its form sends it back with the signed params.
     */
    private String webLogin(String code, Map<String, String> p) throws Exception {
        JSONObject call;
        try {
            String migrateCode = p.remove("migrate_code");
            checkSign(p);
            String channel = null;
            for (int i = 0; i < CHANNELS.length; i++) {
                if (String.valueOf(CHANNEL_CODES[i]).equals(code)) {
                    channel = CHANNELS[i];
                }
            }
            if ("migrate_code".equals(channel) && migrateCode == null) {
                StringBuilder form = new StringBuilder("<html><body><form method=\"get\">");
                for (Map.Entry<String, String> param : p.entrySet()) {
                    form.append("<input type=\"hidden\" name=\"").append(param.getKey()).append("\" value=\"").append(param.getValue()).append("\">");
                }
                return form.append("<input name=\"migrate_code\"><input type=\"submit\" value=\"Log in\"></form></body></html>").toString();
            }
            p.put(CREDENTIALS[0], "web:" + p.get("device_id"));
            synchronized (this) {
                User user = "migrate_code".equals(channel) ? transfer(migrateCode, p) : channelLogin(String.valueOf(channel), p);
                call = new JSONObject().put("method", "onUserLogin").put("data", loginJson(user).toString());
            }
        } catch (Refusal refusal) {
            call = new JSONObject().put("method", "onError").put("code", refusal.code).put("data", refusal.getMessage());
        }
        return "<html><body><script>alert(JSON.stringify(" + call + "));</script></body></html>";
    }

    private User channelLogin(String channel, Map<String, String> p) throws Exception {
        device(p);
        int type = -1;
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(channel)) {
                type = CHANNEL_CODES[i];
            }
        }
        if (channel.equals("login_code/get_info")) {
            type = 13;
        }
        String credential = null;
        for (String name : CREDENTIALS) {
            if (credential == null && p.containsKey(name)) {
                credential = p.get(name);
            }
        }
        if (type < 0 || credential == null || credential.isEmpty()) {
            throw new Refusal(104, "the sign-in could not be verified");
        }
        String channelId = p.containsKey("account") ? p.get("account") : md5(channel + ":" + credential).substring(0, 12);
        String key = type + ":" + channelId;
        String owner = channelAccounts.get(key);
        if (p.containsKey("bind_user_id")) {
            User target = users.get(p.get("bind_user_id"));
            if (target == null || target.token == null || !target.token.equals(p.get("bind_user_token"))) {
                throw new Refusal(100, "please log in again");
            }
            if (owner != null && !owner.equals(target.uid)) {
                throw new Refusal(107, "this " + channel + " account is bound to another account");
            }
            target.bound.put(type, channelId);
            channelAccounts.put(key, target.uid);
            issueTokens(target);
            return target;
        }
        User user = owner == null ? null : users.get(owner);
        if (user == null) {
            user = newUser(channel + "_" + channelId);
            user.bound.put(type, channelId);
            channelAccounts.put(key, user.uid);
        }
        issueTokens(user);
        return user;
    }

    /** The transfer-code login: the account that the code was made for. */
    private User transfer(String code, Map<String, String> p) throws Refusal {
        device(p);
        User user = users.get(migrateCodes.get(code.trim().toUpperCase()));
        if (user == null) {
            throw new Refusal(1001, "the transfer code is wrong");
        }
        issueTokens(user);
        return user;
    }

    private User newUser(String account) {
        User user = new User();
        user.uid = String.valueOf(10000 + users.size());
        user.account = account;
        users.put(user.uid, user);
        return user;
    }

    private void issueTokens(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.loginToken = md5(user.uid + user.token);
    }

    private String device(Map<String, String> p) throws Refusal {
        String deviceId = require(p, "device_id");
        if (!devices.containsValue(deviceId)) {
            throw new Refusal(2002, "unknown device, please start again");
        }
        return deviceId;
    }

    /** The user whose id and token the request carries. */
    private User user(Map<String, String> p) throws Refusal {
        device(p);
        User user = users.get(p.get("user_id"));
        if (user == null || user.token == null || !user.token.equals(p.get("token"))) {
            throw new Refusal(100, "please log in again");
        }
        return user;
    }

    private User byToken(String token) throws Refusal {
        for (User user : users.values()) {
            if (user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        throw new Refusal(100, "please log in again");
    }

    private User byAccount(String account) throws Refusal {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        throw new Refusal(1004, "no such account");
    }

    private void checkMailCode(String email, String code) throws Refusal {
        if (code == null || !code.equals(mailCodes.get(email))) {
            throw new Refusal(1001, "the code is wrong");
        }
        mailCodes.remove(email);
    }

    private JSONObject loginJson(User user) throws Exception {
        return new JSONObject().put("user", userJson(user).put("login_token", user.loginToken).put("token", user.token)
                .put("security_email", user.securityEmail).put("quick_login_enable", user.quickLogin)
                .put("minor_status", user.minorStatus).put("age_status", user.ageStatus)
                .put("notify_guest_bind", user.bound.size() == 1 && user.bound.containsKey(GUEST) ? 1 : 0))
                .put("confirm_message", "");
    }

    private JSONObject userJson(User user) throws Exception {
        JSONArray types = new JSONArray();
        JSONObject ids = new JSONObject();
        for (Map.Entry<Integer, String> entry : user.bound.entrySet()) {
            types.put(entry.getKey());
            ids.put(String.valueOf(entry.getKey()), new JSONArray().put(entry.getValue()));
        }
        return new JSONObject().put("id", user.uid).put("account", user.account)
                .put("bound_account_types", types).put("bound_account_ids", ids);
    }

    private static JSONObject minor(User user) throws Exception {
        return new JSONObject().put("minor_status", user.minorStatus).put("age_status", user.ageStatus).put("alert_msg", "");
    }

    private static JSONObject tab(String key, String text) throws Exception {
        return new JSONObject().put("key", key).put("text", text).put("status", 1).put("type", 1);
    }

    private static String require(Map<String, String> p, String name) throws Refusal {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, "missing " + name);
        }
        return value;
    }

    /** The SDK signs the params (but "sign") sorted by name, as name=value joined by "&", with MD5. */
    private static void checkSign(Map<String, String> p) throws Refusal {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (sign == null || !sign.equals(md5(plain.toString()))) {
            throw new Refusal(400, "the request is not signed right");
        }
        require(p, "game_id");
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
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

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
