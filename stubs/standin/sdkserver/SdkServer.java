// Stand-in for the SDK's server (the REST and websocket server the kandy package talks to): in-memory, loopback only, for tests and tries.
package standin.sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Answers the kandy package's REST requests (base URL http://127.0.0.1:{@link #getHttpPort()}, paths under
 * "v1.2/", token in the "key" query parameter, envelope {"status":0,"message":..,"result":{..}}) and keeps its
 * notification websocket (ws://127.0.0.1:{@link #getWsPort()}). Users come from users.properties beside this file.
 * Login, tokens, configuration, provisioning, push credentials and the websocket live here; messaging and groups
 * in {@link Messaging}; calls, conferences, directory, presence, location, profile and billing in {@link Services}.
 */
public class SdkServer {
    static final String V = "v1.2/";
    /** pushType written in websocket notification frames (the event is not a push). */
    static final String WS_PUSH_TYPE = "0";
    static final File DIR = new File(System.getProperty("standin.sdkserver.dir", "stubs/standin/sdkserver"));

    /** A user of the domain. */
    static class User {
        final String id, name;
        String password, first, last, phone, countryCode = "";
        long lastSeen, provisioned, deactivated;
        double credit;
        String currency = "USD";
        final JsonArray packages = new JsonArray();
        final List<String> dids = new ArrayList<>();
        final Map<String, JsonObject> contacts = new LinkedHashMap<>();
        final List<JsonObject> backlog = new ArrayList<>();
        User(String id) { this.id = id; this.name = id.substring(0, id.indexOf('@')); }
    }

    /** A device of a user, with the events waiting for it. */
    static class Device {
        final String id;
        final User user;
        String nativeId, name, family, displayName, osVersion, pushToken, pushPlatform;
        JsonObject location;
        final Map<String, JsonObject> pending = new LinkedHashMap<>();
        Device(String id, User user) { this.id = id; this.user = user; }
    }

    /** An application failure: HTTP 200 with a non-zero status, or another HTTP code. */
    static class Fail extends RuntimeException {
        final int status, http;
        Fail(int status, String message) { this(status, message, 200); }
        Fail(int status, String message, int http) { super(message); this.status = status; this.http = http; }
    }

    enum Auth { API, DOMAIN, USER }

    interface Route { Object handle(Req r) throws IOException; }

    /** One request: query, body, and who sent it. */
    static class Req {
        String method, path, contentType;
        final Map<String, String> q = new HashMap<>();
        byte[] body = new byte[0];
        User user;
        Device device;
        private JsonObject json;

        JsonObject json() {
            if (json == null) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                json = s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A parameter from the query, else from the top level of a JSON body. */
        String p(String name) {
            if (q.containsKey(name)) return q.get(name);
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String name) {
            String v = p(name);
            if (v == null || v.isEmpty()) throw new Fail(400, "missing parameter " + name);
            return v;
        }
    }

    final String domain;
    final String apiKey, apiSecret, domainToken;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Device> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Auth> auths = new HashMap<>();
    final Map<WebSocket, Device> sockets = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final int callRestPort, callWsPort;
    private HttpServer http;
    private Ws ws;
    final Messaging messaging;
    final Services services;

    private SdkServer(int callRestPort, int callWsPort) throws IOException {
        this.callRestPort = callRestPort;
        this.callWsPort = callWsPort;
        Properties p = load("users.properties");
        apiKey = p.getProperty("api_key");
        apiSecret = p.getProperty("api_secret");
        String d = null;
        for (String key : p.stringPropertyNames()) {
            if (!key.contains("@")) continue;
            String[] v = p.getProperty(key).split(",", -1);
            User u = new User(key);
            u.password = v[0];
            u.first = v.length > 1 ? v[1] : "";
            u.last = v.length > 2 ? v[2] : "";
            u.phone = v.length > 3 ? v[3] : "";
            u.provisioned = System.currentTimeMillis();
            users.put(key, u);
            d = key.substring(key.indexOf('@') + 1);
        }
        domain = d;
        domainToken = newToken("DT");
        messaging = new Messaging(this);
        services = new Services(this, load("countries.properties"));
        routes();
    }

    static Properties load(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(DIR, name);
        try (InputStream in = f.exists() ? new FileInputStream(f) : SdkServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing " + f);
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** Starts the REST and websocket servers on free loopback ports; the call server stand-in's ports go into the configuration. */
    public static SdkServer start(int callServerRestPort, int callServerWsPort) throws IOException, InterruptedException {
        SdkServer s = new SdkServer(callServerRestPort, callServerWsPort);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        s.ws = s.new Ws();
        s.ws.setReuseAddr(true);
        s.ws.start();
        if (!s.ws.started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket server did not start");
        return s;
    }

    public int getHttpPort() { return http.getAddress().getPort(); }

    public int getWsPort() { return ws.getPort(); }

    /** The host URL to give the client (IKandyGlobalSettings.setKandyHostURL). */
    public String getHostUrl() { return "http://127.0.0.1:" + getHttpPort(); }

    public String getDomain() { return domain; }

    public String getApiKey() { return apiKey; }

    public String getApiSecret() { return apiSecret; }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        try { ws.stop(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** The validation code last made for a phone number (there is no SMS here). */
    public synchronized String lastCode(String phone) { return codes.get(digits(phone)); }

    /** Sets a user's credit (billing answers no credit otherwise). */
    public synchronized void setCredit(String user, double credit, String currency) {
        User u = user(user);
        u.credit = credit;
        u.currency = currency;
    }

    /** Gives a user an active package. */
    public synchronized void addPackage(String user, String packageId, long remainingMinutes, long endTimestamp) {
        JsonObject pk = obj("package_id", packageId, "meta_package", packageId, "start_timestamp", System.currentTimeMillis(),
                "end_timestamp", endTimestamp, "balance", 0, "currency", user(user).currency,
                "remaining_minutes", remainingMinutes, "properties", new JsonArray());
        user(user).packages.add(pk);
    }

    /** The push token a device registered ("" or null when push is off). */
    public synchronized String pushToken(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? null : d.pushToken;
    }

    /** The location a device last reported (devices/location body as JSON text), or null. */
    public synchronized String reportedLocation(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null || d.location == null ? null : d.location.toString();
    }

    /** Offers an incoming call to a user: it reaches the callee's devices as an incomingCall event (with the SDP when given, else calls/ack answers it). */
    public void offerCall(String callee, String caller, String callId, String sdp) { services.offerCall(callee, caller, callId, sdp); }

    /** The caller of an offered call gives up: unless it was rejected, the callee gets a missedCall event. */
    public void cancelOffer(String callId) { services.cancelOffer(callId); }

    /** Whether the callee asked for the call's SDP through calls/ack. */
    public boolean wasAcked(String callId) { return services.wasAcked(callId); }

    /** Whether the callee rejected the call through calls/reject. */
    public boolean wasRejected(String callId) { return services.wasRejected(callId); }

    /** Call and analytics reports received, as JSON text. */
    public List<String> reports() { return services.reports(); }

    /** Closes every open notification websocket, as a server restart does (clients reconnect). */
    public void dropSockets() { for (WebSocket c : sockets.keySet()) c.close(1001, "going away"); }

    /** Open notification websockets of a user. */
    public synchronized int openSockets(String user) {
        int n = 0;
        for (Map.Entry<WebSocket, Device> c : sockets.entrySet()) if (c.getValue().user == user(user) && c.getKey().isOpen()) n++;
        return n;
    }

    /** SMS sent to numbers that belong to no user. */
    public List<String> sentSms() { return messaging.sentSms(); }

    public static void main(String[] args) throws Exception {
        int rest = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        SdkServer s = start(rest, wsPort);
        System.out.println("sdkserver http " + s.getHttpPort() + " ws " + s.getWsPort() + " host " + s.getHostUrl()
                + " (call server rest " + rest + ", ws " + wsPort + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---- shared helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? null : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : new JsonPrimitive(i.toString()));
        return a;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    String newToken(String prefix) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A full user id from a full or short one. */
    String full(String id) { return id == null ? null : id.contains("@") ? id : id + "@" + domain; }

    User user(String id) {
        User u = users.get(full(id));
        if (u == null) throw new Fail(404, "unknown user " + id);
        return u;
    }

    List<Device> devicesOf(User u) {
        List<Device> l = new ArrayList<>();
        for (Device d : devices.values()) if (d.user == u) l.add(d);
        return l;
    }

    /** Stores an event for each of the user's devices and announces it on their websockets. */
    synchronized void deliver(User u, JsonObject event) {
        JsonObject e = event.deepCopy();
        e.addProperty("destination", u.id);
        List<Device> ds = devicesOf(u);
        if (ds.isEmpty()) u.backlog.add(e);
        for (Device d : ds) {
            d.pending.put(e.get("UUID").getAsString(), e);
            notify(d, e);
        }
    }

    /** A new event with its own UUID. */
    static JsonObject event(String type) {
        return obj("UUID", UUID.randomUUID().toString(), "messageType", type, "timestamp", System.currentTimeMillis());
    }

    void notify(Device d, JsonObject e) {
        String frame = obj("message_type", "notification", "pushType", WS_PUSH_TYPE, "message", e).toString();
        for (Map.Entry<WebSocket, Device> c : sockets.entrySet()) {
            if (c.getValue() == d && c.getKey().isOpen()) c.getKey().send(frame);
        }
    }

    void on(String method, String path, Auth auth, Route r) {
        routes.put(method + " " + V + path, r);
        auths.put(method + " " + V + path, auth);
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod().toUpperCase();
        URI uri = x.getRequestURI();
        r.path = uri.getPath().replaceAll("^/+", "").replaceAll("/+$", "");
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) r.q.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
            }
        }
        r.contentType = x.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = x.getRequestBody()) { r.body = in.readAllBytes(); }
        int http = 200;
        JsonObject answer;
        try {
            Object result = dispatch(r);
            if (result instanceof Content) {
                Content c = (Content) result;
                x.getResponseHeaders().set("Content-Type", c.mime);
                x.sendResponseHeaders(200, c.bytes.length);
                try (OutputStream out = x.getResponseBody()) { out.write(c.bytes); }
                return;
            }
            answer = obj("status", 0, "message", "OK");
            if (result != null) answer.add("result", (JsonElement) result);
        } catch (Fail f) {
            http = f.http;
            answer = obj("status", f.status, "message", f.getMessage());
        } catch (RuntimeException e) {
            answer = obj("status", 500, "message", String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(http, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private Object dispatch(Req r) throws IOException {
        String key = r.method + " " + r.path;
        Route route = routes.get(key);
        if (route == null && r.method.equals("POST") && r.path.contains("analytics")) return services.report(r);
        if (route == null) throw new Fail(404, "no such request: " + key, 404);
        String token = r.q.get("key");
        synchronized (this) {
            Device d = tokens.get(token);
            switch (auths.get(key)) {
                case API:
                    if (!apiKey.equals(token) && !domainToken.equals(token)) throw new Fail(403, "invalid API key", 403);
                    break;
                case DOMAIN:
                    if (d == null && !domainToken.equals(token)) throw new Fail(403, "invalid domain access token", 403);
                    break;
                case USER:
                    if (d == null) throw new Fail(403, "invalid user access token", 403);
                    break;
            }
            if (d != null) {
                r.device = d;
                r.user = d.user;
                d.user.lastSeen = System.currentTimeMillis();
            }
        }
        return route.handle(r);
    }

    /** A raw file answer (media downloads). */
    static class Content {
        final byte[] bytes;
        final String mime;
        Content(byte[] bytes, String mime) { this.bytes = bytes; this.mime = mime; }
    }

    // ---- login, configuration, provisioning, push ----

    private void routes() {
        // Domain access token (provisioning's sign-up): key = API key, domain_api_secret = secret.
        on("GET", "domains/accesstokens", Auth.API, r -> {
            if (!apiSecret.equals(r.p("domain_api_secret"))) throw new Fail(403, "invalid API secret", 403);
            return obj("domain_name", domain, "domain_access_token", domainToken);
        });
        // Login with user id and password: key = API key or domain token.
        on("POST", "domains/users/accesstokens", Auth.API, r -> {
            synchronized (this) {
                User u = users.get(full(r.need("user_id")));
                if (u == null || !u.password.equals(r.p("user_password"))) throw new Fail(403, "invalid user or password", 403);
                return session(u, r);
            }
        });
        // Login with a user access token, session resume and configuration refresh: the same answer as login.
        on("GET", "users/configurations", Auth.USER, r -> loginResult(r.device, r.q.get("key")));
        on("GET", "domains/configurations/communications/spidr", Auth.DOMAIN, r -> configuration());
        on("DELETE", "users/accesstokens", Auth.USER, r -> {
            synchronized (this) {
                tokens.remove(r.q.get("key"));
                for (Map.Entry<WebSocket, Device> c : sockets.entrySet()) {
                    if (c.getValue() == r.device && !tokens.containsValue(r.device)) c.getKey().close(1000, "logged out");
                }
            }
            return null;
        });

        on("POST", "domains/users/validations", Auth.DOMAIN, r -> {
            String phone = digits(r.need("user_phone_number"));
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (this) { codes.put(phone, code); }
            return obj("validation_method", r.p("validation_method"), "user_phone_number", phone);
        });
        on("POST", "domains/users/provisions", Auth.DOMAIN, this::provision);
        on("GET", "domains/users/user", Auth.DOMAIN, r -> {
            synchronized (this) {
                User u = user(r.need("user_id"));
                return provisionResult(u, null, null);
            }
        });
        on("GET", "domains/users/provisions", Auth.DOMAIN, r -> provisionInfo(digits(r.need("user_phone_number"))));
        on("DELETE", "users/devices/device", Auth.USER, r -> {
            synchronized (this) {
                devices.remove(r.device.id);
                tokens.values().removeIf(d -> d == r.device);
                for (Map.Entry<WebSocket, Device> c : sockets.entrySet()) if (c.getValue() == r.device) c.getKey().close(1000, "deactivated");
                if (devicesOf(r.user).isEmpty()) r.user.deactivated = System.currentTimeMillis();
            }
            return null;
        });

        on("POST", "devices/credentials/push", Auth.USER, r -> {
            JsonObject cred = r.json().getAsJsonObject("credentials");
            if (cred == null || !cred.has("token")) throw new Fail(400, "missing credentials");
            synchronized (this) {
                Device d = deviceOf(r);
                d.pushToken = cred.get("token").getAsString();
                d.pushPlatform = r.p("push_platform");
            }
            return null;
        });
    }

    /** The device named by device_id, which must be the caller's; else the token's device. */
    Device deviceOf(Req r) {
        String id = r.q.get("device_id");
        if (id == null) return r.device;
        Device d = devices.get(id);
        if (d == null || d.user != r.user) throw new Fail(404, "unknown device " + id);
        return d;
    }

    /** A device (the one with this native id, or a new one) and a new token for the user. */
    private JsonObject session(User u, Req r) {
        synchronized (this) {
            String nativeId = r.p("device_native_id");
            Device d = null;
            for (Device x : devicesOf(u)) if (nativeId != null && nativeId.equals(x.nativeId)) d = x;
            if (d == null) {
                d = new Device(newToken("D").substring(0, 17), u);
                d.nativeId = nativeId;
                d.name = r.p("device_name");
                d.family = r.p("device_family");
                d.osVersion = r.p("device_os_version");
                d.displayName = d.name;
                devices.put(d.id, d);
                for (JsonObject e : u.backlog) d.pending.put(e.get("UUID").getAsString(), e);
                u.backlog.clear();
            }
            u.deactivated = 0;
            String token = newToken("UAT");
            tokens.put(token, d);
            u.lastSeen = System.currentTimeMillis();
            return loginResult(d, token);
        }
    }

    private JsonObject loginResult(Device d, String token) {
        JsonObject o = configuration();
        o.addProperty("server_timestamp", System.currentTimeMillis());
        o.add("trusted_certificate_thumbprints", new JsonArray());
        o.addProperty("device_id", d.id);
        o.addProperty("user_access_token", token);
        o.addProperty("user_id", d.user.name);
        o.addProperty("full_user_id", d.user.id);
        o.addProperty("user_password", d.user.password);
        return o;
    }

    /**
     * Domain, SPiDR (the call server stand-in), Kandy and push (this server's websocket) configuration. An empty
     * REST_API_version keeps the mobile package on the call server's own REST paths (a version selects its gateway paths).
     */
    private JsonObject configuration() {
        JsonObject spidr = obj("REST_server_address", "127.0.0.1", "REST_server_port", callRestPort, "REST_API_version", "",
                "webSocket_server_address", "127.0.0.1", "webSocket_server_port", callWsPort, "webSocket_secure", false,
                "ICE_server_address", "127.0.0.1", "ICE_server_port", 3478, "ICE_servers", new JsonArray(),
                "subscription_expire_time_seconds", 3600, "REST_protocol", "http", "server_certificate", "",
                "use_DTLS", true, "audit_enable", false, "audit_packet_frequency", 30,
                "preferred_audio_codec_list", arr(List.of("OPUS", "PCMU", "PCMA")), "disconnect_on_idle", false,
                "disconnect_timeout_seconds", 0, "supported_call_features", arr(List.of("EARLY_MEDIA")),
                "ice_collection_timeout", 3, "rtcp_mux_enabled", true);
        JsonObject kandy = obj("wakeup_destination_before_call_enabled", false, "quality_call_report_enabled", true,
                "analytics_report_enabled", true);
        JsonObject push = obj("is_enabled", true, "data_server_url", "127.0.0.1", "data_server_port", getWsPort(),
                "keep_alive_interval_max", 30, "keep_alive_interval_min", 10, "reconnection_interval_max", 60,
                "reconnection_interval_min", 1, "is_secure", false);
        return obj("domain_name", domain, "domain_access_token", domainToken, "spidr_configuration", spidr,
                "kandy_configuration", kandy, "push_configuration", push);
    }

    /** Checks the validation code and provisions the phone's user (made on first use) on a new device. */
    private JsonElement provision(Req r) {
        String phone = digits(r.need("user_phone_number"));
        synchronized (this) {
            String code = codes.get(phone);
            if (code == null || !code.equals(r.p("validation_code"))) throw new Fail(401, "invalid validation code");
            codes.remove(phone);
            User u = byPhone(phone);
            if (u == null) {
                u = new User(phone + "@" + domain);
                u.password = newToken("P").substring(0, 13);
                u.phone = phone;
                u.first = "";
                u.last = "";
                users.put(u.id, u);
            }
            u.countryCode = r.p("user_country_code") == null ? u.countryCode : r.p("user_country_code");
            u.provisioned = System.currentTimeMillis();
            u.deactivated = 0;
            JsonObject s = session(u, r);
            return provisionResult(u, s.get("user_access_token").getAsString(), s.get("device_id").getAsString());
        }
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (!phone.isEmpty() && phone.equals(digits(u.phone))) return u;
        return null;
    }

    private JsonObject provisionResult(User u, String token, String deviceId) {
        JsonObject o = obj("user_id", u.name, "full_user_id", u.id, "domain_name", domain, "user_password", u.password,
                "user_data", obj("user_virtual_phone_number", "", "user_country_code", u.countryCode, "user_phone_number", u.phone));
        List<Device> ds = devicesOf(u);
        String t = token;
        if (t == null) for (Map.Entry<String, Device> e : tokens.entrySet()) if (e.getValue().user == u) t = e.getKey();
        o.addProperty("user_access_token", t == null ? "" : t);
        o.addProperty("device_id", deviceId != null ? deviceId : ds.isEmpty() ? "" : ds.get(0).id);
        return o;
    }

    private synchronized JsonObject provisionInfo(String phone) {
        User u = byPhone(phone);
        List<Device> ds = u == null ? List.of() : devicesOf(u);
        JsonObject reg = obj("is_registered", !ds.isEmpty(), "registration_timestamp", u == null ? "" : String.valueOf(u.provisioned),
                "registration_timestamp_millis", u == null ? 0 : u.provisioned, "number_of_registered_devices", ds.size(), "maximum_allowed_registered_devices", 5, "allow_registration", true);
        JsonObject prov = obj("user_id", u == null ? "" : u.id, "is_provisioned", u != null && u.deactivated == 0,
                "provision_timestamp", u == null ? "" : String.valueOf(u.provisioned), "provision_timestamp_millis", u == null ? 0 : u.provisioned,
                "modify_provision_timestamp", "", "modify_provision_timestamp_millis", 0,
                "deprovision_timestamp", "", "deprovision_timestamp_millis", 0, "is_registered", !ds.isEmpty(),
                "first_registration_timestamp", u == null ? "" : String.valueOf(u.provisioned),
                "first_registration_timestamp_millis", u == null ? 0 : u.provisioned,
                "deactivate_timestamp", u == null || u.deactivated == 0 ? "" : String.valueOf(u.deactivated),
                "deactivate_timestamp_millis", u == null ? 0 : u.deactivated,
                "last_registered_device_name", ds.isEmpty() || ds.get(ds.size() - 1).name == null ? "" : ds.get(ds.size() - 1).name,
                "user_data", u == null ? new JsonObject() : obj("user_phone_number", u.phone, "user_country_code", u.countryCode),
                "provision_data", new JsonObject());
        return obj("registration_data", reg, "provision_data", prov);
    }

    // ---- websocket ----

    /** The notification websocket: ?user_access_token=..&device_id=..; ping is answered with pong. */
    private class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Ws() { super(new InetSocketAddress("127.0.0.1", 0)); }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            Map<String, String> q = new HashMap<>();
            String res = hs.getResourceDescriptor();
            int i = res.indexOf('?');
            if (i >= 0) {
                for (String pair : res.substring(i + 1).split("&")) {
                    int j = pair.indexOf('=');
                    if (j > 0) q.put(dec(pair.substring(0, j)), dec(pair.substring(j + 1)));
                }
            }
            boolean pending;
            synchronized (SdkServer.this) {
                Device d = tokens.get(q.get("user_access_token"));
                if (d == null) {
                    conn.close(1008, "invalid user access token");
                    return;
                }
                Device named = devices.get(q.get("device_id"));
                if (named != null && named.user == d.user) d = named;
                sockets.put(conn, d);
                d.user.lastSeen = System.currentTimeMillis();
                pending = !d.pending.isEmpty();
            }
            // Events stored while the device was away: tell it to fetch them.
            if (pending) conn.send(obj("message_type", "notification", "pushType", WS_PUSH_TYPE, "message", event("goFetch")).toString());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject m;
            try {
                m = JsonParser.parseString(message).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            Device d = sockets.get(conn);
            if (d == null || !m.has("message_type") || !"ping".equalsIgnoreCase(m.get("message_type").getAsString())) return;
            synchronized (SdkServer.this) { d.user.lastSeen = System.currentTimeMillis(); }
            JsonObject pong = obj("message_type", "pong");
            if (m.has("payload")) pong.add("payload", m.get("payload"));
            conn.send(pong.toString());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) { sockets.remove(conn); }

        @Override
        public void onError(WebSocket conn, Exception ex) { if (conn != null) sockets.remove(conn); }

        @Override
        public void onStart() { started.countDown(); }
    }
}
