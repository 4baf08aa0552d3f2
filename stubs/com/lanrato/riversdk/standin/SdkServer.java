/*
 * Stand-in for the SDK's server (the publisher's sign-in, settings, hosts and billing backend,
 * not rebuilt): a plain HTTP server on 127.0.0.1 answering the paths the SDK calls with
 * {"result":1|0,"msg":"...","data":{...}} computed from the request. An encrypted form (the
 * default encryptor's, see unwrap) is read as the fields it carries.
 *
 * The SDK reaches it through the setting -Driversdk.server=<getBaseUrl()> (HostDRManager), which
 * turns https://label.sld/path into <base>/label.sld/path: the first path segment names the host
 * that was meant. A host can be marked down (it answers every request with 503). Every
 * request is kept (host, path, fields) for tests to read; awaitRequest waits for one.
 *
 * Answers: sdkInit/reserveDomain (the published hosts, each signed sha256(sha256(domain)+key)),
 * sdk/startup (the cloud settings with the "_sign" CloudSettingsMgr checks), direct_login,
 * login/sdk_login and register/sdk_register (a user per login id or account, signs checked),
 * email_login/send_ebl and phone_login/send_ebl (codeFor gives the code "sent"), email_login and
 * phone_login/sdk_login with that code, auto_login_v2/sdk_login (the device's last code login, by
 * autoLoginId), <platform>/sdk_unbind, sdk/phone_login/check (allowed), add_server and create_character (signs checked),
 * store submit (an order id per order) and callback (delivery of that order), third_payment/status
 * (always unpaid: nothing is paid on this machine), install_info (the install's conversion
 * data: organic), offline/upload (the SDK's kept requests,
 * decrypted), gameButton/buttonList (the buttons set for it, see gameButtons) and its
 * clickCallback, river_sdk/execute (see execute), data/track (tracked events, signed), sdkInit and sdkInit/enterServerV2 (the trigger
 * stage answers, see setStageAnswer), sdkDialog/getInfo (the server-configured dialog set with
 * setStageAnswer, none by default) and its showCallback, sdkInit/checkTcaV2 (every trigger asked about may fire),
 * startup_login_cv (the build update set with setUpdate, none by default), dm/fp (a server token per
 * reported clientFp) and dm/rs (taken), both signed over all their fields, td/upload (a work order's or
 * a salvaged file's log, kept with the requests) and migrate_code (a user per migrate code, whose
 * password is kept at its first use; signs checked).
 */
package com.lanrato.riversdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    /** One request as the server got it. */
    public static final class Received {
        public final String host;
        public final String path;
        public final String method;
        public final Map<String, String> params;

        Received(String host, String path, String method, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.method = method;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + host + "/" + path + " " + params;
        }
    }

    private final String secretKey;
    private final String upgradeKey;
    private HttpServer server;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Set<String> downHosts = ConcurrentHashMap.newKeySet();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final List<String> innerDomains = new CopyOnWriteArrayList<>();
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> migratePasswords = new ConcurrentHashMap<>();
    private final Set<String> orders = ConcurrentHashMap.newKeySet();
    private final Map<String, String> serverLogins = new ConcurrentHashMap<>();
    private final AtomicInteger orderSeq = new AtomicInteger(1000);
    private final Map<String, String> stageAnswers = new ConcurrentHashMap<>();
    private volatile String updateVersion;
    private volatile String updateUrl;

    /**
     * @param secretKey  the game's SECRETKEY (signs of requests and of the cloud settings)
     * @param upgradeKey the key host-upgrade answers are signed with (HostConfig.getUpgradeParams)
     */
    public SdkServer(String secretKey, String upgradeKey) {
        this.secretKey = secretKey;
        this.upgradeKey = upgradeKey;
    }

    /** Listens on 127.0.0.1 on a free port. */
    public synchronized SdkServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the SDK's server setting, e.g. "http://127.0.0.1:40123". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** While down, requests to any host of this SLD are answered with 503 Service Unavailable. */
    public void setHostDown(String sld, boolean down) {
        if (down) {
            downHosts.add(sld);
        } else {
            downHosts.remove(sld);
        }
    }

    /**
     * The data a TCA stage request ("sdkInit" at SDK init, "sdkInit/enterServerV2" on entering a
     * server) answers with, e.g. {"tca":{"taList":[{"eventName":..,"tcaAction":..,"tcaActionId":..}]}}.
     */
    public void setStageAnswer(String path, JSONObject data) {
        stageAnswers.put(path, data.toString());
    }

    /** A cloud setting sdk/startup sends (all values are text). */
    public void putSetting(String key, String value) {
        settings.put(key, value);
    }

    /** An API host (SLD) sdkInit/reserveDomain publishes; the first one published is the main one. */
    public void publishDomain(String sld) {
        innerDomains.add(sld);
    }

    /** The requests to a path (without host), oldest first. */
    public List<Received> getReceived(String path) {
        List<Received> result = new ArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    /** Waits up to timeoutMs for a request to the path; null if none came. */
    public Received awaitRequest(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            List<Received> list = getReceived(path);
            if (!list.isEmpty()) {
                return list.get(0);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // No connection outlives its exchange, so a stopped server leaves no idle one behind.
        exchange.getResponseHeaders().set("Connection", "close");
        try {
            String raw = exchange.getRequestURI().getRawPath().replaceAll("^/+", "");
            String host = "";
            String path = raw;
            int slash = raw.indexOf('/');
            String first = slash < 0 ? raw : raw.substring(0, slash);
            if (first.contains(".")) {
                host = first;
                path = slash < 0 ? "" : raw.substring(slash + 1);
            }
            if (downHosts.contains(sld(host))) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            unwrap(params);
            received.add(new Received(host, path, exchange.getRequestMethod(), params));
            if (path.isEmpty()) {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            JSONObject answer = answer(path, params);
            int status = answer == null ? 404 : 200;
            if (answer == null) {
                answer = envelope(0, "unknown path " + path, null);
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            byte[] out = ("{\"result\":0,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Replaces an encrypted form by the fields it carries. apiSecretVersion 2.0 (the default
     * encryptor): params = base64(AES-ECB(JSON, first 16 hex digits of md5(secret key))).
     */
    private void unwrap(Map<String, String> params) throws Exception {
        if (!"2.0".equals(params.get("apiSecretVersion"))) {
            return;
        }
        JSONObject fields = new JSONObject(decrypt(hex("MD5", secretKey).substring(0, 16), params.get("params")));
        params.clear();
        java.util.Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            params.put(k, fields.optString(k));
        }
    }

    private static String decrypt(String key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "sdkInit/reserveDomain":
                return reserveDomain();
            case "sdk/startup":
                return startup();
            case "direct_login":
                return directLogin(p);
            case "login/sdk_login":
                return accountLogin(p, false);
            case "register/sdk_register":
                return accountLogin(p, true);
            case "email_login/send_ebl":
                return sendCode(p.get("email"));
            case "phone_login/send_ebl":
                return sendCode(p.get("phone"));
            case "add_server":
            case "create_character":
                return role(p);
            case "third_payment/status":
                return envelope(1, "unpaid", new JSONObject().put("status", "unpaid")
                        .put("cpOrderId", nz(p.get("cpOrderId"))));
            case "offline/upload":
                return offlineUpload(p);
            case "data/track":
                return signOk(p, nz(p.get("gameId")) + nz(p.get("androidId")) + nz(p.get("timeStamp")))
                        ? envelope(1, "received " + nz(p.get("eventName")), null) : envelope(0, "sign error", null);
            case "sdkInit":
            case "sdkInit/enterServerV2":
            case "sdkDialog/getInfo":
                return envelope(1, "ok", new JSONObject(stageAnswers.getOrDefault(path, "{}")));
            case "sdkDialog/showCallback":
                return envelope(1, "ok", null);
            case "gameButton/buttonList":
                return gameButtons(p);
            case "gameButton/clickCallback":
                return envelope(1, "ok", null);
            case "river_sdk/execute":
                return execute(p);
            case "sdkInit/checkTcaV2":
                return checkTca(p);
            case "startup_login_cv":
                return update();
            case "email_login/sdk_login":
                return codeLogin(p, "email");
            case "phone_login/sdk_login":
                return codeLogin(p, "phone");
            case "auto_login_v2/sdk_login":
                return cachedLogin(p);
            case "sdk/phone_login/check":
                return envelope(1, "ok", new JSONObject().put("isAllow", "1"));
            case "dm/fp":
                return fingerprint(p);
            case "dm/rs":
                return mixSign(p).equals(p.get("sign")) ? envelope(1, "received", null) : envelope(0, "sign error", null);
            case "td/upload":
                return logUpload(p);
            case "migrate_code":
                return migrateCodeLogin(p);
            case "install_info":
                // An install with no ad campaign here: organic, at the time the app sent.
                return signOk(p, nz(p.get("gameId")) + nz(p.get("gameCode")) + nz(p.get("timeStamp")))
                        ? envelope(1, "ok", new JSONObject().put("af_status", "Organic")
                                .put("media_source", "organic").put("install_time", nz(p.get("timeStamp"))))
                        : envelope(0, "sign error", null);
            default:
                break;
        }
        if (path.endsWith("/sdk_unbind")) {
            return unbind(path, p);
        }
        if (path.endsWith("/submit") || path.endsWith("/submit_popup") || path.endsWith("/submitAsync")) {
            return submit();
        }
        if (path.endsWith("/callback") || path.endsWith("/callback_v5") || path.endsWith("/callbackAsync")) {
            return deliver(p);
        }
        return null;
    }

    /** Makes startup_login_cv tell the SDK that build versionCode is out at url. */
    public void setUpdate(int versionCode, String url) {
        updateVersion = String.valueOf(versionCode);
        updateUrl = url;
    }

    /** startup_login_cv: need-update flag, version and URL, each base64 (the SDK decodes them). */
    private JSONObject update() throws JSONException {
        Base64.Encoder b64 = Base64.getEncoder();
        JSONObject data = new JSONObject().put("token_u", b64.encodeToString((updateUrl == null ? "0" : "1").getBytes(StandardCharsets.UTF_8)));
        if (updateUrl != null) {
            data.put("token_v", b64.encodeToString(updateVersion.getBytes(StandardCharsets.UTF_8)))
                    .put("token_d", b64.encodeToString(updateUrl.getBytes(StandardCharsets.UTF_8)));
        }
        return envelope(1, "ok", data);
    }

    /** sdkInit/checkTcaV2: every trigger asked about may fire, and stays for later events. */
    private JSONObject checkTca(Map<String, String> p) throws JSONException {
        JSONObject data = new JSONObject();
        for (String id : nz(p.get("tcaActionIdList")).split(",")) {
            if (!id.isEmpty()) {
                data.put(id, new JSONObject().put("isTrigger", "true").put("isContinue", "true"));
            }
        }
        return envelope(1, "ok", data);
    }

    private JSONObject reserveDomain() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("innerDomain", signedDomains(innerDomains));
        data.put("domain", new JSONArray()); // no brand hosts are published
        return envelope(1, "ok", data);
    }

    private JSONArray signedDomains(List<String> domains) throws JSONException {
        JSONArray array = new JSONArray();
        for (String domain : domains) {
            array.put(new JSONObject().put("domain", domain).put("sign", hex("SHA-256", hex("SHA-256", domain) + upgradeKey)));
        }
        return array;
    }

    private JSONObject startup() throws JSONException {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
        data.put("_sign", mixSign(settings));
        return envelope(1, "ok", data);
    }

    private JSONObject directLogin(Map<String, String> p) throws JSONException {
        String loginId = nz(p.get("loginId"));
        if (loginId.isEmpty()) {
            return envelope(0, "loginId missing", null);
        }
        if (!signOk(p, loginId + nz(p.get("gameCode")) + nz(p.get("timeStamp")))) {
            return envelope(0, "sign error", null);
        }
        boolean first = !uids.containsKey("guest:" + loginId);
        String uid = uidFor("guest:" + loginId);
        return envelope(1, "ok", user(uid, "guest" + uid, first));
    }

    private JSONObject accountLogin(Map<String, String> p, boolean register) throws JSONException {
        String name = nz(p.get("loginName"));
        String pwd = nz(p.get("loginPwd"));
        if (name.isEmpty() || pwd.isEmpty()) {
            return envelope(0, "account or password missing", null);
        }
        if (!signOk(p, name + pwd + nz(p.get("gameCode")) + nz(p.get("timeStamp")))) {
            return envelope(0, "sign error", null);
        }
        if (register) {
            if (passwords.putIfAbsent(name, pwd) != null) {
                return envelope(0, "account exists", null);
            }
            return envelope(1, "ok", user(uidFor("account:" + name), name, true));
        }
        if (!pwd.equals(passwords.get(name))) {
            return envelope(0, "wrong account or password", null);
        }
        return envelope(1, "ok", user(uidFor("account:" + name), name, false));
    }

    private JSONObject user(String uid, String account, boolean first) throws JSONException {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject()
                .put("UID", uid)
                .put("TIMESTAMP", now)
                .put("LOGIN_ACCOUNT", account)
                .put("DISPLAY_NAME", account)
                .put("GAME_TOKEN", hex("MD5", "game" + uid + secretKey))
                .put("LOGIN_TOKEN", hex("MD5", "login" + uid + now))
                .put("SID", hex("MD5", "sid" + uid).substring(0, 16))
                .put("PID", "1")
                .put("NEED_COMPLETE", "0")
                .put("REMARK", "")
                .put("IS_UPGRADE", "0")
                .put("UPGRADE_NAME", "")
                .put("AREA", "")
                .put("FIRST_PLAY", first ? "1" : "0");
    }

    private JSONObject sendCode(String target) throws JSONException {
        if (nz(target).isEmpty()) {
            return envelope(0, "address missing", null);
        }
        return envelope(1, "code sent to " + target, null);
    }

    /** The code email_login/send_ebl and phone_login/send_ebl "sent" to this address. */
    public String codeFor(String target) {
        return String.format("%06d", Math.floorMod(hex("MD5", "code" + nz(target) + secretKey).hashCode(), 1000000));
    }

    /** Email or phone login with the code sent to it; the server keeps the login for auto_login_v2. */
    private JSONObject codeLogin(Map<String, String> p, String field) throws JSONException {
        String target = nz(p.get(field));
        if (target.isEmpty() || !codeFor(target).equals(p.get("code"))) {
            return envelope(0, "wrong " + field + " or code", null);
        }
        if (!signOk(p, target + nz(p.get("gameCode")) + nz(p.get("timeStamp")))) {
            return envelope(0, "sign error", null);
        }
        boolean first = !uids.containsKey(field + ":" + target);
        String uid = uidFor(field + ":" + target);
        serverLogins.put(nz(p.get("autoLoginId")), field + ":" + target);
        return envelope(1, "ok", user(uid, target, first));
    }

    /** auto_login_v2: the login this device (autoLoginId) made last, kept by the server. */
    private JSONObject cachedLogin(Map<String, String> p) throws JSONException {
        String autoLoginId = nz(p.get("autoLoginId"));
        if (!signOk2(p, nz(p.get("gameId")) + nz(p.get("gameCode")) + nz(p.get("timeStamp")), autoLoginId)) {
            return envelope(0, "sign error", null);
        }
        String key = serverLogins.get(autoLoginId);
        if (key == null) {
            return envelope(0, "no login kept for this device", new JSONObject().put("ERROR_CODE", "1"));
        }
        String account = key.substring(key.indexOf(':') + 1);
        return envelope(1, "ok", user(uidFor(key), account, false));
    }

    /** dm/fp: the server's token for the reported client fingerprint, the same for the same one. */
    private JSONObject fingerprint(Map<String, String> p) throws JSONException {
        String clientFp = nz(p.get("clientFp"));
        if (clientFp.isEmpty() || !mixSign(p).equals(p.get("sign"))) {
            return envelope(0, "clientFp missing or sign error", null);
        }
        return envelope(1, "ok", new JSONObject().put("serverToken", hex("SHA-256", "fp" + clientFp + secretKey)));
    }

    /** td/upload: a log for a work order (uploadRelateId, uploadId, token) or a salvaged file (fileName). */
    private JSONObject logUpload(Map<String, String> p) throws JSONException {
        boolean workOrder = !nz(p.get("uploadRelateId")).isEmpty() && !nz(p.get("uploadId")).isEmpty() && !nz(p.get("token")).isEmpty();
        if (!p.containsKey("log") || !workOrder && nz(p.get("fileName")).isEmpty()) {
            return envelope(0, "log or what it belongs to missing", null);
        }
        return envelope(1, "received " + p.get("log").length() + " characters", null);
    }

    /** migrate_code: the user of this migrate code; the password given at the code's first use is kept. */
    private JSONObject migrateCodeLogin(Map<String, String> p) throws JSONException {
        String code = nz(p.get("code"));
        if (code.isEmpty()) {
            return envelope(0, "migrate code missing", null);
        }
        if (!signOk(p, code + nz(p.get("loginId")) + nz(p.get("gameCode")) + nz(p.get("timeStamp")))) {
            return envelope(0, "sign error", null);
        }
        String kept = migratePasswords.putIfAbsent(code, nz(p.get("pw")));
        if (kept != null && !kept.equals(nz(p.get("pw")))) {
            return envelope(0, "wrong migrate code or password", null);
        }
        boolean first = !uids.containsKey("migrate:" + code);
        String uid = uidFor("migrate:" + code);
        return envelope(1, "ok", user(uid, "guest" + uid, first));
    }

    /** Signs as SignUtils.mixParams does: the sorted key=value pairs but sign, joined with '&', then "&" and the key. */
    private String mixSign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return hex("MD5", text + "&" + secretKey);
    }

    /**
     * The buttons set with setStageAnswer("gameButton/buttonList", {"list":[...]}), each url given
     * the asking role's id; none set gives result 0.
     */
    private JSONObject gameButtons(Map<String, String> p) throws JSONException {
        String kept = stageAnswers.get("gameButton/buttonList");
        if (kept == null) {
            return envelope(0, "no buttons", null);
        }
        JSONObject data = new JSONObject(kept);
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject button = list.getJSONObject(i);
            String url = button.optString("url");
            button.put("url", url + (url.contains("?") ? "&" : "?") + "roleId=" + nz(p.get("roleId")));
        }
        return envelope(1, "ok", data);
    }

    /**
     * The SDK's action service, by "action": fb_share gives the award's share page for the role in
     * "params"; clear_red_point is taken; get_sdk_param gives the float menu set with
     * setStageAnswer("river_sdk/execute", {"sdk_url":..,"function_lists":[..]}).
     */
    private JSONObject execute(Map<String, String> p) throws JSONException {
        JSONObject params = new JSONObject(p.getOrDefault("params", "{}"));
        switch (nz(p.get("action"))) {
            case "fb_share":
                if (params.optString("award_id").isEmpty()) {
                    return envelope(0, "no award", null);
                }
                return envelope(1, "ok", new JSONObject().put("title", "Reward for " + params.optString("role_name"))
                        .put("url", "https://share.example/award?award_id=" + params.optString("award_id")
                                + "&role_id=" + params.optString("role_id")));
            case "clear_red_point":
                return envelope(1, "ok", null);
            case "get_sdk_param":
                return envelope(1, "ok", new JSONObject(stageAnswers.getOrDefault("river_sdk/execute", "{}")));
            default:
                return envelope(0, "unknown action", null);
        }
    }

    /** <platform>/sdk_unbind: that platform is no longer bound to uid. */
    private JSONObject unbind(String path, Map<String, String> p) throws JSONException {
        String uid = nz(p.get("uid"));
        if (uid.isEmpty() || !signOk(p, uid + nz(p.get("loginToken")) + nz(p.get("gameCode")) + nz(p.get("timeStamp")))) {
            return envelope(0, "uid missing or sign error", null);
        }
        String platform = path.substring(0, path.indexOf('/')).toUpperCase(java.util.Locale.ROOT);
        return envelope(1, "unbound", new JSONObject().put("IS_BIND_" + platform, "0").put(platform + "_NAME", ""));
    }

    private boolean signOk2(Map<String, String> p, String signed, String tail) {
        return hex("MD5", signed + secretKey + tail).equals(p.get("sign"));
    }

    private JSONObject role(Map<String, String> p) throws JSONException {
        if (nz(p.get("uid")).isEmpty() || nz(p.get("gameServerId")).isEmpty()) {
            return envelope(0, "uid or server missing", null);
        }
        if (!signOk(p, nz(p.get("loginName")) + p.get("uid") + nz(p.get("gameCode")) + nz(p.get("timeStamp")))) {
            return envelope(0, "sign error", null);
        }
        return envelope(1, "ok", null);
    }

    private JSONObject submit() throws JSONException {
        String orderId = "GPA." + orderSeq.incrementAndGet();
        orders.add(orderId);
        return envelope(1, "ok", new JSONObject().put("orderId", orderId));
    }

    private JSONObject deliver(Map<String, String> p) throws JSONException {
        String orderId = nz(p.get("orderId"));
        if (!orders.contains(orderId)) {
            return envelope(0, "no such order", null);
        }
        return envelope(1, "ok", new JSONObject().put("orderId", orderId).put("status", "delivered"));
    }

    private JSONObject offlineUpload(Map<String, String> p) throws Exception {
        JSONObject kept = new JSONObject(decrypt(hex("MD5", secretKey).substring(0, 16), nz(p.get("data"))));
        int count = 0;
        java.util.Iterator<String> kinds = kept.keys();
        while (kinds.hasNext()) {
            String kind = kinds.next();
            JSONArray list = kept.getJSONArray(kind);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Map<String, String> fields = new LinkedHashMap<>();
                java.util.Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    fields.put(k, item.optString(k));
                }
                received.add(new Received("", "offline/" + kind, "KEPT", fields));
                count++;
            }
        }
        return envelope(1, "received " + count, null);
    }

    private boolean signOk(Map<String, String> p, String signed) {
        return hex("MD5", signed + secretKey).equals(p.get("sign"));
    }

    private String uidFor(String key) {
        String uid = uids.get(key);
        if (uid == null) {
            uid = String.valueOf(100000 + uids.size() + 1);
            String old = uids.putIfAbsent(key, uid);
            if (old != null) {
                uid = old;
            }
        }
        return uid;
    }

    private static JSONObject envelope(int result, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject().put("result", result).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    private static String sld(String host) {
        int last = host.lastIndexOf('.');
        if (last <= 0) {
            return host;
        }
        int before = host.lastIndexOf('.', last - 1);
        return before < 0 ? host : host.substring(before + 1);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
