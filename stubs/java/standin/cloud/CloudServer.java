/*
 * Stand-in for the cloud (the MTOP gateway with the IoT platform behind it, and the sign-in
 * server): an HTTP server on 127.0.0.1 that keeps the accounts, their gateways, sub-devices and
 * status, QR keys, messages, private data, lock history, the product list and the route/bundle
 * config ("routers", and "router" by bizCode for the single lookups), loaded from a JSON
 * data file (default DEFAULT_DATA, stubs/data/cloud.json), and applies what each call changes.
 *
 * API for tests and the start command:
 *   int CloudServer.start(File dataFile)    starts (or restarts) the server on a free port, and
 *                                           writes its address into the settings the stand-in
 *                                           clients read: "mtopsdk.gateway" (http://127.0.0.1:P/gw)
 *                                           and "openaccount.server" (http://127.0.0.1:P); also
 *                                           "openaccount.userId/mobile/displayName" from the first
 *                                           account of the file when they are not set
 *   int CloudServer.start()                 the same with DEFAULT_DATA
 *   java standin.cloud.CloudServer [file]   runs it alone and prints the port
 *   void CloudServer.stop()                 stops it; requests then fail as "no connection"
 *   int CloudServer.port()                  the port, 0 when stopped
 *   CloudServer.addStatusListener(l)        l.onStatusChange(userId, uuid, data) for each user of a
 *                                           device whose status changed (data: attribute ->
 *                                           {value, when}); removeStatusListener(l)
 *   CloudServer.setStatus(uuid, attr, value) a device reports a new attribute value
 *   JSONObject CloudServer.device(uuid)     the stored record of a device (read it, don't keep it)
 *   JSONObject CloudServer.account(userId)  the stored record of an account (the same)
 *
 * Wire: GET or POST <gateway>?api=..&v=.. with form field "data" (JSON of the params, including
 * "requestContext", a JSON string holding the IoT "token"); headers x-sid / x-uid carry the
 * sign-in session. Reply: {api, v, ret:["SUCCESS::..."], data:{code:"1000", msg, description,
 * data}}. A missing or closed session, or an IoT token that is not the session user's, gives ret
 * SESSION_INVALID (no data; auth.user.logout, which the app sends after the sign-in session
 * closed, needs no open session, only its user's IoT token); business refusals give codes 4001
 * (bad params), 4004 (no such device / key), 4003 (not allowed); an unknown api gives ret
 * API_NOT_FOUND.
 * Sign-in: POST /openaccount/login userId=.. -> {code:100, sessionId} (10002 unknown account),
 * POST /openaccount/logout sessionId=.. -> {code:100}, POST /openaccount/updateProfile
 * sessionId=..&displayName=.. -> {code:100} (10001 no open session): the account keeps the new name.
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class CloudServer {

    public static final String DEFAULT_DATA = "stubs/data/cloud.json";

    public interface StatusListener {
        void onStatusChange(String userId, String uuid, JSONObject data);
    }

    private static HttpServer server;
    private static JSONObject store;
    /** sign-in session id -> user id; kept over a restart, as the clients keep theirs */
    private static final Map<String, String> sessions = new HashMap<>();
    /** IoT token -> user id */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final List<StatusListener> listeners = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        System.out.println(start(new File(args.length > 0 ? args[0] : DEFAULT_DATA)));
        Thread.currentThread().join();
    }

    public static int start() throws IOException {
        return start(new File(DEFAULT_DATA));
    }

    public static synchronized int start(File dataFile) throws IOException {
        stop();
        store = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("mtopsdk.gateway", "http://127.0.0.1:" + port + "/gw");
        System.setProperty("openaccount.server", "http://127.0.0.1:" + port);
        JSONArray accounts = store.getJSONArray("accounts");
        if (System.getProperty("openaccount.userId") == null && accounts != null && !accounts.isEmpty()) {
            JSONObject account = accounts.getJSONObject(0);
            System.setProperty("openaccount.userId", account.getString("userId"));
            System.setProperty("openaccount.mobile", account.getString("mobile"));
            System.setProperty("openaccount.displayName", account.getString("displayName"));
        }
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    public static void addStatusListener(StatusListener listener) {
        listeners.add(listener);
    }

    public static void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public static synchronized JSONObject device(String uuid) {
        return findDevice(uuid);
    }

    public static synchronized JSONObject account(String userId) {
        return findAccount(userId);
    }

    public static void setStatus(String uuid, String attr, String value) {
        JSONObject changed = new JSONObject();
        changed.put(attr, value);
        applyStatus(uuid, changed);
    }

    // ------------------------------------------------------------------ HTTP

    private static void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/openaccount/login")) {
                reply = signIn(form.get("userId"));
            } else if (path.equals("/openaccount/logout")) {
                reply = signOut(form.get("sessionId"));
            } else if (path.equals("/openaccount/updateProfile")) {
                reply = updateProfile(form.get("sessionId"), form.get("displayName"));
            } else {
                reply = gateway(form.get("api"), form.get("v"), form.get("data"),
                        exchange.getRequestHeaders().getFirst("x-sid"), exchange.getRequestHeaders().getFirst("x-uid"));
            }
        } catch (Exception e) {
            reply = "{\"ret\":[\"SERVER_ERROR::" + e + "\"]}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static synchronized String signIn(String userId) {
        JSONObject r = new JSONObject();
        if (findAccount(userId) == null) {
            r.put("code", 10002);
            r.put("message", "unknown account");
        } else {
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, userId);
            r.put("code", 100);
            r.put("sessionId", sid);
        }
        return r.toJSONString();
    }

    private static synchronized String signOut(String sessionId) {
        sessions.remove(sessionId);
        JSONObject r = new JSONObject();
        r.put("code", 100);
        return r.toJSONString();
    }

    private static synchronized String updateProfile(String sessionId, String displayName) {
        JSONObject r = new JSONObject();
        JSONObject account = findAccount(sessions.get(sessionId));
        if (account == null) {
            r.put("code", 10001);
            r.put("message", "not logged in");
        } else {
            if (displayName != null) {
                account.put("displayName", displayName);
            }
            r.put("code", 100);
        }
        return r.toJSONString();
    }

    /**
     * Only the api, v and data fields and the x-sid / x-uid headers are read, so no request
     * signature, timestamp or app key is checked. The real gateway refuses a request whose
     * signature, computed by the client library, does not verify.
     */
    private static String gateway(String api, String v, String data, String sid, String uid) {
        List<Object[]> changes = new ArrayList<>();
        String reply;
        synchronized (CloudServer.class) {
            JSONObject envelope = new JSONObject(true);
            envelope.put("api", api);
            envelope.put("v", v);
            if (!"mtop.openalink.auth.user.logout".equals(api) && (sid == null || uid == null || !uid.equals(sessions.get(sid)))) {
                envelope.put("ret", Collections.singletonList("SESSION_INVALID::session invalid"));
                return envelope.toJSONString();
            }
            JSONObject params = data == null ? new JSONObject() : JSON.parseObject(data);
            JSONObject result = new JSONObject(true);
            String token = null;
            if (params.getString("requestContext") != null) {
                token = JSON.parseObject(params.getString("requestContext")).getString("token");
            }
            if (!"mtop.openalink.auth.user.login".equals(api) && (token == null || !uid.equals(tokens.get(token)))) {
                envelope.put("ret", Collections.singletonList("SESSION_INVALID::iot token invalid"));
                return envelope.toJSONString();
            }
            if (!call(api, params, uid, token, result, changes)) {
                envelope.put("ret", Collections.singletonList("API_NOT_FOUND::" + api));
                return envelope.toJSONString();
            }
            envelope.put("ret", Collections.singletonList("SUCCESS::调用成功"));
            envelope.put("data", result);
            reply = envelope.toJSONString();
        }
        for (Object[] change : changes) {
            notifyStatus((String) change[0], (JSONObject) change[1]);
        }
        return reply;
    }

    // ------------------------------------------------------------------ APIs

    /** @return false for an unknown api */
    private static boolean call(String api, JSONObject p, String uid, String token, JSONObject r, List<Object[]> changes) {
        JSONObject account = findAccount(uid);
        String uuid = p.getString("uuid");
        JSONObject dev = uuid == null ? null : findDevice(uuid);
        switch (api) {
            case "mtop.openalink.auth.user.login": {
                String bizToken = p.getString("bizToken");
                if (bizToken == null || !uid.equals(sessions.get(bizToken)) || !uid.equals(p.getString("userId"))) {
                    fail(r, "4003", "bizToken is not the session of this user");
                } else {
                    String iot = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(iot, uid);
                    JSONObject d = new JSONObject();
                    d.put("token", iot);
                    ok(r, d);
                }
                return true;
            }
            case "mtop.openalink.auth.user.logout":
                tokens.remove(token);
                ok(r, null);
                return true;
            case "mtop.openalink.user.channel.bind":
            case "mtop.openalink.user.channel.unbind": {
                JSONObject channels = child(account, "channels");
                String key = p.getString("type") + ":" + p.getString("deviceId");
                if (api.endsWith(".bind")) {
                    channels.put(key, true);
                } else {
                    channels.remove(key);
                }
                ok(r, null);
                return true;
            }
            case "mtop.openalink.app.core.devices.getbyuser": {
                JSONArray list = new JSONArray();
                for (JSONObject d : devices()) {
                    if (d.getJSONObject("users") != null && d.getJSONObject("users").containsKey(uid)) {
                        list.add(summary(d));
                    }
                }
                ok(r, list);
                return true;
            }
            case "mtop.openalink.app.core.device.getdetail": {
                if (!visible(dev, uid)) {
                    fail(r, "4004", "no such device");
                } else {
                    ok(r, detail(dev, uid));
                }
                return true;
            }
            case "mtop.openalink.home.device.infolist": {
                if (!isUser(dev, uid)) {
                    fail(r, "4004", "no such gateway");
                    return true;
                }
                int pageNo = Math.max(1, p.getIntValue("pageNo"));
                int pageSize = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
                JSONArray subs = dev.getJSONArray("subDevices") == null ? new JSONArray() : dev.getJSONArray("subDevices");
                JSONArray list = new JSONArray();
                for (int i = (pageNo - 1) * pageSize; i < subs.size() && list.size() < pageSize; i++) {
                    JSONObject sub = findDevice(subs.getString(i));
                    JSONObject item = new JSONObject(true);
                    item.put("uuid", sub.getString("uuid"));
                    item.put("model", sub.getString("model"));
                    item.put("onlineState", "on".equals(attr(sub, "onlineState")) ? "1" : "0");
                    item.put("attrList", sub.getJSONArray("attrList"));
                    list.add(item);
                }
                JSONObject d = new JSONObject(true);
                d.put("pageNo", pageNo);
                d.put("pageSize", pageSize);
                d.put("total", subs.size());
                d.put("deviceList", list);
                ok(r, d);
                return true;
            }
            case "mtop.openalink.app.core.user.scanqr": {
                String target = store.getJSONObject("qrKeys") == null ? null : store.getJSONObject("qrKeys").getString(p.getString("qrKey"));
                JSONObject gw = target == null ? null : findDevice(target);
                if (gw == null) {
                    fail(r, "4004", "qrKey invalid");
                } else {
                    JSONObject users = child(gw, "users");
                    if (!users.containsKey(uid)) {
                        // the first user of a gateway manages it
                        users.put(uid, users.isEmpty() ? "0" : "1");
                        if (gw.getString("bindTime") == null || gw.getString("bindTime").isEmpty()) {
                            gw.put("bindTime", new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new java.util.Date()));
                        }
                    }
                    ok(r, summary(gw));
                }
                return true;
            }
            case "mtop.openalink.app.core.user.saveqr": {
                if (!isUser(dev, uid)) {
                    fail(r, "4004", "no such gateway");
                } else {
                    String key = "QR-" + UUID.randomUUID().toString().replace("-", "");
                    child(store, "qrKeys").put(key, uuid);
                    JSONObject d = new JSONObject();
                    d.put("qrKey", key);
                    ok(r, d);
                }
                return true;
            }
            case "mtop.openalink.app.core.user.unbinddevice": {
                if (!isUser(dev, uid)) {
                    fail(r, "4004", "no such gateway");
                } else {
                    dev.getJSONObject("users").remove(uid);
                    ok(r, null);
                }
                return true;
            }
            case "mtop.openalink.uc.unbind.by.manager": {
                if (!isUser(dev, uid)) {
                    fail(r, "4004", "no such gateway");
                } else if (!"0".equals(dev.getJSONObject("users").getString(uid))) {
                    fail(r, "4003", "not the manager");
                } else if (dev.getJSONObject("users").remove(p.getString("destAuid")) == null) {
                    fail(r, "4004", "no such user");
                } else {
                    ok(r, null);
                }
                return true;
            }
            case "mtop.openalink.app.core.device.update.info": {
                if (!visible(dev, uid) || p.getString("nickName") == null) {
                    fail(r, dev == null ? "4004" : "4001", "cannot rename");
                } else {
                    dev.put("nickName", p.getString("nickName"));
                    ok(r, null);
                }
                return true;
            }
            case "mtop.openalink.app.product.list":
                ok(r, store.getJSONArray("products"));
                return true;
            case "mtop.openalink.app.core.device.requestremoteservice":
                remoteService(dev, uid, p, r, changes);
                return true;
            case "mtop.openalink.app.core.device.get.status": {
                if (!visible(dev, uid)) {
                    fail(r, "4004", "no such device");
                } else {
                    JSONObject d = new JSONObject(true);
                    d.put("uuid", uuid);
                    d.putAll(child(dev, "status"));
                    ok(r, d);
                }
                return true;
            }
            case "mtop.openalink.app.core.device.set.status": {
                if (!visible(dev, uid) || p.getString("setParams") == null) {
                    fail(r, dev == null ? "4004" : "4001", "cannot set status");
                } else {
                    JSONObject set = JSON.parseObject(p.getString("setParams"));
                    JSONObject values = new JSONObject(true);
                    for (String k : set.keySet()) {
                        Object o = set.get(k);
                        values.put(k, o instanceof JSONObject ? ((JSONObject) o).getString("value") : String.valueOf(o));
                    }
                    changes.add(new Object[]{uuid, putStatus(dev, values)});
                    ok(r, null);
                }
                return true;
            }
            case "mtop.openalink.dc.dynamicdata.get": {
                JSONObject q = JSON.parseObject(p.getString("queryMap"));
                JSONObject target = q == null ? null : findDevice(q.getString("uuid"));
                if (!visible(target, uid)) {
                    fail(r, "4004", "no such device");
                    return true;
                }
                JSONObject history = store.getJSONObject("lockHistory") == null ? null : store.getJSONObject("lockHistory").getJSONObject(q.getString("uuid"));
                JSONArray records = history == null || history.getJSONArray(q.getString("param")) == null ? new JSONArray() : history.getJSONArray(q.getString("param"));
                long from = seconds(q.getString("startTime"), 0);
                long to = seconds(q.getString("endTime"), Long.MAX_VALUE);
                int begin = q.getIntValue("begin");
                int count = q.getIntValue("end") > 0 ? q.getIntValue("end") : 200;
                JSONArray list = new JSONArray();
                int seen = 0;
                for (int i = 0; i < records.size() && list.size() < count; i++) {
                    long when = records.getJSONObject(i).getLongValue("when");
                    if (when >= from && when <= to && seen++ >= begin) {
                        list.add(records.getJSONObject(i));
                    }
                }
                ok(r, list);
                return true;
            }
            case "mtop.openalink.message.history.list": {
                JSONArray messages = account.getJSONArray("messages") == null ? new JSONArray() : account.getJSONArray("messages");
                int offset = p.getIntValue("offset");
                int limit = p.getIntValue("limit") > 0 ? p.getIntValue("limit") : 100;
                JSONArray list = new JSONArray();
                for (int i = offset; i < messages.size() && list.size() < limit; i++) {
                    list.add(messages.get(i));
                }
                ok(r, list);
                return true;
            }
            case "mtop.openalink.uc.privatedata.get": {
                JSONObject d = new JSONObject();
                d.put("dataString", child(account, "privateData").getString(p.getString("dataKey")));
                ok(r, d);
                return true;
            }
            case "mtop.openalink.uc.privatedata.save": {
                if (p.getString("dataKey") == null) {
                    fail(r, "4001", "dataKey missing");
                } else {
                    child(account, "privateData").put(p.getString("dataKey"), p.getString("dataString"));
                    ok(r, null);
                }
                return true;
            }
            case "mtop.openalink.message.config.set": {
                if (!visible(dev, uid)) {
                    fail(r, "4004", "no such device");
                } else {
                    child(child(account, "messageConfig"), uuid).put("push_disabled", p.getString("push_disabled"));
                    ok(r, null);
                }
                return true;
            }
            case "mtop.openalink.alinkapp.dsir.get.routers":
                ok(r, store.getJSONObject("routers"));
                return true;
            case "mtop.openalink.alinkapp.dsir.get.router":
            case "mtop.alink.alinkapp.dsir.get.router": {
                JSONObject route = child(store, "router").getJSONObject(p.getString("bizCode"));
                if (route == null) {
                    fail(r, "4004", "no route for " + p.getString("bizCode"));
                } else {
                    ok(r, route);
                }
                return true;
            }
            case "mtop.openalink.uc.enrollee.list.get":
            case "mtop.openalink.uc.enrollee.add":
            case "mtop.openalink.uc.enrollee.status.get":
            case "mtop.openalink.uc.enrollee.active":
            case "mtop.openalink.uc.enrollee.delete":
            case "mtop.openalink.uc.enrollee.ignore":
            case "mtop.openalink.uc.enrollee.ignore.restore":
            case "mtop.openalink.uc.enrollee.ignorelist.get":
                enrollee(api.substring("mtop.openalink.uc.enrollee.".length()), p, uid, r);
                return true;
            case "mtop.openalink.uc.binding.authtoken.get":
            case "mtop.openalink.uc.binding.authorized.is":
                binding(api.endsWith("authtoken.get"), p, uid, r);
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ enrollees and binding

    /**
     * Enrollees are devices on a home Wi-Fi that are not yet in anyone's account: a device that
     * joined a router reports itself (enrolleeOnline, status onlining); the app adds it (then
     * tobeactive once both happened), asks to activate it (activing) and, a second later, the
     * device has activated: actived with statusExtra.uuid, bound to that user. Onlining longer
     * than its configured timeout becomes onlinefailure. Ignore / restore hide / show one for a user.
     */
    public static synchronized void enrolleeOnline(String model, String mac, String sn) {
        JSONObject e = findEnrollee(model, mac, sn, true);
        e.put("online", true);
        setEnrolleeStatus(e, e.getBooleanValue("added") ? "tobeactive" : "onlining");
    }

    /** a device tells the cloud that the phone handed it this binding auth token */
    public static synchronized void authorizeBinding(String udid, String authToken) {
        JSONObject b = bindings.get(authToken);
        if (b != null && udid.equals(b.getString("udid"))) {
            b.put("authorized", true);
        }
    }

    private static final Map<String, JSONObject> bindings = new HashMap<>();

    private static JSONObject findEnrollee(String model, String mac, String sn, boolean create) {
        JSONArray list = store.getJSONArray("enrollees");
        if (list == null) {
            list = new JSONArray();
            store.put("enrollees", list);
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject e = list.getJSONObject(i);
            if (e.getString("model").equals(model) && (mac == null || mac.equals(e.getString("mac"))) && (sn == null || sn.equals(e.getString("sn")))) {
                return e;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject e = new JSONObject(true);
        e.put("model", model);
        e.put("mac", mac);
        e.put("sn", sn);
        e.put("ignoredBy", new JSONArray());
        list.add(e);
        return e;
    }

    private static void setEnrolleeStatus(JSONObject e, String status) {
        e.put("status", status);
        e.put("statusStartTime", System.currentTimeMillis());
    }

    private static int statusTimeout(String status) {
        JSONArray config = store.getJSONArray("enrolleeStatusConfig");
        for (int i = 0; config != null && i < config.size(); i++) {
            if (status.equals(config.getJSONObject(i).getString("status"))) {
                return config.getJSONObject(i).getIntValue("timeout");
            }
        }
        return 0;
    }

    private static void enrollee(String op, JSONObject p, String uid, JSONObject r) {
        if (op.equals("list.get") || op.equals("ignorelist.get")) {
            JSONArray list = new JSONArray();
            JSONArray all = store.getJSONArray("enrollees");
            for (int i = 0; all != null && i < all.size(); i++) {
                JSONObject e = all.getJSONObject(i);
                if (e.getJSONArray("ignoredBy").contains(uid) == op.equals("ignorelist.get") && e.getBooleanValue("online")) {
                    list.add(e);
                }
            }
            JSONObject d = new JSONObject();
            d.put("statusConfig", store.getJSONArray("enrolleeStatusConfig"));
            d.put("deviceList", list);
            ok(r, d);
            return;
        }
        if (op.startsWith("ignore")) {
            JSONArray devs = JSON.parseArray(p.getString("deviceList"));
            for (int i = 0; devs != null && i < devs.size(); i++) {
                JSONObject d = devs.getJSONObject(i);
                JSONObject e = findEnrollee(d.getString("model"), d.getString("mac"), d.getString("sn"), false);
                if (e != null) {
                    e.getJSONArray("ignoredBy").remove(uid);
                    if (op.equals("ignore")) {
                        e.getJSONArray("ignoredBy").add(uid);
                    }
                }
            }
            ok(r, null);
            return;
        }
        if (p.getString("model") == null || (p.getString("mac") == null && p.getString("sn") == null)) {
            fail(r, "4001", "model and mac or sn needed");
            return;
        }
        JSONObject e = findEnrollee(p.getString("model"), p.getString("mac"), p.getString("sn"), op.equals("add"));
        if (e == null) {
            fail(r, "4004", "no such enrollee");
            return;
        }
        String status = e.getString("status");
        long since = System.currentTimeMillis() - e.getLongValue("statusStartTime");
        if (op.equals("add")) {
            e.put("added", true);
            e.put("addedBy", uid);
            setEnrolleeStatus(e, e.getBooleanValue("online") ? "tobeactive" : "onlining");
            ok(r, null);
        } else if (op.equals("active")) {
            if (!"tobeactive".equals(status) && !"activefailure".equals(status)) {
                fail(r, "4003", "enrollee is " + status);
                return;
            }
            setEnrolleeStatus(e, "activing");
            ok(r, null);
        } else if (op.equals("delete")) {
            store.getJSONArray("enrollees").remove(e);
            ok(r, null);
        } else {
            if ("onlining".equals(status) && statusTimeout("onlining") > 0 && since > statusTimeout("onlining") * 1000L) {
                setEnrolleeStatus(e, "onlinefailure");
            } else if ("activing".equals(status) && since >= 1000) {
                JSONObject dev = findDevice(activate(e));
                setEnrolleeStatus(e, "actived");
                JSONObject extra = new JSONObject();
                extra.put("uuid", dev.getString("uuid"));
                e.put("statusExtra", extra);
            }
            ok(r, e);
        }
    }

    /** the activated device joins the account of the user who added it; @return its uuid */
    private static String activate(JSONObject e) {
        return boundDevice("GW" + (e.getString("sn") != null ? e.getString("sn") : e.getString("mac")).replaceAll("[^A-Za-z0-9]", ""),
                e.getString("model"), e.getString("sn"), e.getString("addedBy"));
    }

    private static String boundDevice(String uuid, String model, String sn, String uid) {
        JSONObject dev = findDevice(uuid);
        if (dev == null) {
            dev = JSON.parseObject("{\"nickName\":\"\",\"displayName\":\"Security gateway\",\"thumbnail\":\"\",\"users\":{},"
                    + "\"subDevices\":[],\"waiting\":[]}", Feature.OrderedField);
            dev.put("uuid", uuid);
            dev.put("model", model);
            dev.put("sn", sn);
            store.getJSONArray("devices").add(dev);
        }
        dev.put("bindTime", new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new java.util.Date()));
        dev.getJSONObject("users").put(uid, "0");
        JSONObject online = new JSONObject();
        online.put("onlineState", "on");
        online.put("GatewayActivate", "1");
        putStatus(dev, online);
        return uuid;
    }

    /** authtoken.get: a token for binding device udid (3086 when this user has it already); authorized.is: bound once the device confirmed the token */
    private static void binding(boolean tokenGet, JSONObject p, String uid, JSONObject r) {
        String udid = p.getString("udid");
        if (tokenGet) {
            if (isUser(findDevice(udid), uid)) {
                fail(r, "3086", "already bound");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            JSONObject b = new JSONObject();
            b.put("udid", udid);
            b.put("uid", uid);
            b.put("model", p.getString("productModel"));
            bindings.put(token, b);
            JSONObject d = new JSONObject();
            d.put("authToken", token);
            ok(r, d);
        } else {
            JSONObject b = bindings.get(p.getString("authToken"));
            if (b == null || !b.getString("udid").equals(udid) || !uid.equals(b.getString("uid")) || !b.getBooleanValue("authorized")) {
                fail(r, "4003", "not authorized");
                return;
            }
            boundDevice(udid, b.getString("model"), null, uid);
            JSONObject d = new JSONObject();
            d.put("authToken", p.getString("authToken"));
            d.put("udid", udid);
            ok(r, d);
        }
    }

    /** PermitJoin lets the gateway's waiting sub-devices (of the model asked for) join; RemoveDevice drops the sub-device with that sn. */
    private static void remoteService(JSONObject gw, String uid, JSONObject p, JSONObject r, List<Object[]> changes) {
        if (!isUser(gw, uid)) {
            fail(r, "4004", "no such gateway");
            return;
        }
        if (!"on".equals(attr(gw, "onlineState"))) {
            fail(r, "4005", "gateway offline");
            return;
        }
        JSONObject args = p.getString("args") == null ? new JSONObject() : JSON.parseObject(p.getString("args"));
        JSONArray subs = gw.getJSONArray("subDevices");
        if (subs == null) {
            subs = new JSONArray();
            gw.put("subDevices", subs);
        }
        if ("PermitJoin".equals(p.getString("service"))) {
            JSONArray waiting = gw.getJSONArray("waiting");
            if ("1".equals(args.getString("enable")) && waiting != null) {
                String shortModel = args.getString("shortModel");
                for (int i = waiting.size() - 1; i >= 0; i--) {
                    JSONObject sub = findDevice(waiting.getString(i));
                    if (sub != null && (shortModel == null || shortModel.equals(sub.getString("shortModel")))) {
                        waiting.remove(i);
                        subs.add(sub.getString("uuid"));
                        sub.put("bindTime", new java.text.SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new java.util.Date()));
                        JSONObject values = new JSONObject();
                        values.put("onlineState", "on");
                        changes.add(new Object[]{sub.getString("uuid"), putStatus(sub, values)});
                    }
                }
            }
            ok(r, null);
        } else if ("RemoveDevice".equals(p.getString("service"))) {
            String sn = args.getString("sn");
            for (int i = 0; i < subs.size(); i++) {
                JSONObject sub = findDevice(subs.getString(i));
                if (sub != null && sn != null && sn.equals(sub.getString("sn"))) {
                    subs.remove(i);
                    ok(r, null);
                    return;
                }
            }
            fail(r, "4004", "no sub-device with sn " + sn);
        } else {
            fail(r, "4001", "unknown service " + p.getString("service"));
        }
    }

    // ------------------------------------------------------------------ status

    private static void applyStatus(String uuid, JSONObject values) {
        JSONObject changed;
        synchronized (CloudServer.class) {
            JSONObject dev = findDevice(uuid);
            if (dev == null) {
                return;
            }
            changed = putStatus(dev, values);
        }
        notifyStatus(uuid, changed);
    }

    /** stores attribute values with the time now; @return the changed attributes as {attr: {value, when}} */
    private static JSONObject putStatus(JSONObject dev, JSONObject values) {
        JSONObject status = child(dev, "status");
        JSONObject changed = new JSONObject(true);
        String when = String.valueOf(System.currentTimeMillis() / 1000);
        for (String k : values.keySet()) {
            JSONObject a = new JSONObject(true);
            a.put("value", values.getString(k));
            a.put("when", when);
            status.put(k, a);
            changed.put(k, a);
        }
        return changed;
    }

    private static void notifyStatus(String uuid, JSONObject changed) {
        List<String> users = new ArrayList<>();
        synchronized (CloudServer.class) {
            for (JSONObject d : devices()) {
                JSONArray subs = d.getJSONArray("subDevices");
                if (d.getString("uuid").equals(uuid) || (subs != null && subs.contains(uuid))) {
                    if (d.getJSONObject("users") != null) {
                        users.addAll(d.getJSONObject("users").keySet());
                    }
                }
            }
        }
        for (String user : users) {
            for (StatusListener l : listeners) {
                l.onStatusChange(user, uuid, changed);
            }
        }
    }

    // ------------------------------------------------------------------ store helpers

    private static JSONObject findAccount(String userId) {
        JSONArray accounts = store.getJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            if (accounts.getJSONObject(i).getString("userId").equals(userId)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> devices() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray devices = store.getJSONArray("devices");
        for (int i = 0; devices != null && i < devices.size(); i++) {
            list.add(devices.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject findDevice(String uuid) {
        for (JSONObject d : devices()) {
            if (d.getString("uuid").equals(uuid)) {
                return d;
            }
        }
        return null;
    }

    /** the user is bound to this gateway */
    private static boolean isUser(JSONObject dev, String uid) {
        return dev != null && dev.getJSONObject("users") != null && dev.getJSONObject("users").containsKey(uid);
    }

    /** a gateway of the user, or a sub-device of one */
    private static boolean visible(JSONObject dev, String uid) {
        if (isUser(dev, uid)) {
            return true;
        }
        for (JSONObject d : devices()) {
            JSONArray subs = d.getJSONArray("subDevices");
            if (dev != null && subs != null && subs.contains(dev.getString("uuid")) && isUser(d, uid)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject summary(JSONObject d) {
        JSONObject s = new JSONObject(true);
        s.put("uuid", d.getString("uuid"));
        s.put("nickName", d.getString("nickName"));
        s.put("model", d.getString("model"));
        s.put("thumbnail", d.getString("thumbnail"));
        JSONObject online = new JSONObject(true);
        online.put("value", attr(d, "onlineState"));
        s.put("onlineState", online);
        return s;
    }

    private static JSONObject detail(JSONObject d, String uid) {
        JSONObject s = new JSONObject(true);
        for (String k : new String[]{"uuid", "nickName", "model", "bindTime", "thumbnail", "sn", "displayName"}) {
            s.put(k, d.getString(k));
        }
        JSONObject users = d.getJSONObject("users");
        s.put("managerFlag", users != null && users.containsKey(uid) ? users.getString(uid) : "1");
        s.put("auid", uid);
        JSONArray rel = new JSONArray();
        for (String id : users == null ? Collections.<String>emptySet() : users.keySet()) {
            JSONObject a = new JSONObject(true);
            JSONObject account = findAccount(id);
            a.put("name", account == null ? id : account.getString("displayName"));
            a.put("auid", id);
            a.put("managerFlag", users.getString(id));
            rel.add(a);
        }
        s.put("relAccounts", rel);
        return s;
    }

    private static String attr(JSONObject dev, String name) {
        JSONObject a = child(dev, "status").getJSONObject(name);
        return a == null ? null : a.getString("value");
    }

    private static JSONObject child(JSONObject parent, String key) {
        JSONObject c = parent.getJSONObject(key);
        if (c == null) {
            c = new JSONObject(true);
            parent.put(key, c);
        }
        return c;
    }

    private static long seconds(String time, long dflt) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        } catch (Exception e) {
            return dflt;
        }
    }

    private static void ok(JSONObject r, Object data) {
        r.put("code", "1000");
        r.put("msg", "success");
        r.put("description", "");
        r.put("data", data);
    }

    private static void fail(JSONObject r, String code, String description) {
        r.put("code", code);
        r.put("msg", "fail");
        r.put("description", description);
        r.put("data", null);
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return form;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
