/*
 * Stand-in for the call/IM/presence server that the mobile package (com.ixroto.mobile) talks to:
 * in-memory, loopback only, for tests and tries. REST over plain http (HttpServer) and the
 * websocket notification channel (Java-WebSocket), in the shapes the package's handlers read.
 */
package standin.callserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server. Users are whoever subscribes with basic authorization; the first password seen for
 * a user is kept and any other one is refused. Every notification goes out a short while after
 * the REST reply that caused it, in order, from one thread.
 */
public final class CallServer {

    /** statusCode values this server answers besides 0 (success). */
    static final int AUTH_FAILED = 401, NOT_FOUND = 404, BAD_REQUEST = 400, RENEW_UNKNOWN = 39, NO_SESSION = 42;

    private static final String BASE = "/rest/version/1/";
    private static final long NOTIFY_DELAY_MS = 50;

    /** One subscription and its notification channel. */
    static final class Sub {
        final String id, user;
        final boolean anonymous;
        long expiresAt;
        WebSocket socket;
        final List<Object[]> pending = new ArrayList<>(); // {text, Runnable after delivery}

        Sub(String id, String user, boolean anonymous) {
            this.id = id;
            this.user = user;
            this.anonymous = anonymous;
        }

        boolean live() {
            return System.currentTimeMillis() < expiresAt;
        }
    }

    /** A request after routing: who asks, what, and with which body. */
    static final class Req {
        String method, user, resource, subPath, query;
        boolean anonymous;
        JsonObject body;
    }

    private final HttpServer http;
    private final Channels channels;
    private final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(daemon("callserver-events"));
    private final AtomicInteger counter = new AtomicInteger();
    final CallSessions calls = new CallSessions(this);

    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final Map<String, String[]> details = new HashMap<>(); // user -> first, last, phone, email
    private final Map<String, JsonObject> presence = new HashMap<>(); // user -> status, activity, note
    private final Map<String, Map<String, String>> watchers = new HashMap<>(); // watched -> watcher -> name as listed
    private final Map<String, List<JsonObject>> addressBooks = new HashMap<>();

    private CallServer(int restPort, int wsPort) throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, restPort), 0);
        http.createContext(BASE, this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(daemon("callserver-rest")));
        channels = new Channels(new InetSocketAddress(loopback, wsPort));
        channels.setReuseAddr(true);
        channels.start();
        if (!channels.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("websocket server did not start");
        }
        http.start();
    }

    private static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** Starts the server on 127.0.0.1 with free ports. */
    public static CallServer start() {
        return start(0, 0);
    }

    /** Starts the server on 127.0.0.1 with the given ports; 0 takes a free one. */
    public static CallServer start(int restPort, int webSocketPort) {
        try {
            return new CallServer(restPort, webSocketPort);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("call server stand-in could not start", e);
        }
    }

    public int restPort() {
        return http.getAddress().getPort();
    }

    public int webSocketPort() {
        return channels.getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            channels.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        events.shutdownNow();
    }

    /** Usage: CallServer [restPort [webSocketPort]]; free ports when not given. */
    public static void main(String[] args) throws InterruptedException {
        CallServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Call server stand-in on 127.0.0.1, REST (http) port " + server.restPort()
                + ", websocket port " + server.webSocketPort());
        Thread.currentThread().join();
    }

    // ---- test and try API ----

    /** Adds an entry to a user's personal address book; returns its entryId. */
    public synchronized int addAddressBookEntry(String user, Map<String, ?> fields) {
        int id = counter.incrementAndGet();
        JsonObject entry = obj("entryId", id);
        fields.forEach((k, v) -> entry.add(k, obj(k, v).get(k)));
        addressBooks.computeIfAbsent(user, u -> new ArrayList<>()).add(entry);
        return id;
    }

    /** Sets the names, phone and e-mail that the directory search shows for a user. */
    public synchronized void setUserDetails(String user, String firstName, String lastName, String phone, String email) {
        String[] d = {firstName, lastName, phone, email};
        for (int i = 0; i < d.length; i++) {
            d[i] = d[i] == null ? "" : d[i];
        }
        details.put(user, d);
    }

    // ---- REST ----

    private void exchange(HttpExchange ex) throws IOException {
        List<Runnable> after = new ArrayList<>();
        String name = "response";
        JsonObject reply;
        int httpStatus = 200;
        try {
            Req r = parse(ex);
            name = responseName(r.resource);
            synchronized (this) {
                reply = route(r, ex.getRequestHeaders().getFirst("Authorization"), after);
            }
        } catch (RuntimeException e) {
            reply = status(BAD_REQUEST);
        }
        int code = reply.get("statusCode").getAsInt();
        if (code > 2) {
            httpStatus = code == AUTH_FAILED ? 401 : code == NOT_FOUND ? 404 : 400;
        }
        byte[] out = obj(name, reply).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        for (Runnable a : after) {
            events.schedule(() -> {
                synchronized (CallServer.this) {
                    try {
                        a.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, NOTIFY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        r.query = ex.getRequestURI().getRawQuery();
        List<String> parts = new ArrayList<>();
        for (String p : ex.getRequestURI().getPath().substring(BASE.length()).split("/")) {
            if (!p.isEmpty()) {
                parts.add(p);
            }
        }
        r.anonymous = "anonymous".equals(parts.get(0));
        r.user = parts.get(1);
        r.resource = parts.size() > 2 ? parts.get(2) : "";
        r.subPath = String.join("/", parts.subList(Math.min(3, parts.size()), parts.size()));
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            String text = buf.toString(StandardCharsets.UTF_8).trim();
            r.body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        return r;
    }

    private static String responseName(String resource) {
        switch (resource) {
            case "subscription": return "subscribeResponse";
            case "callControl": return "callControlResponse";
            case "calldisposition": return "callDispositionResponse";
            case "callMe": return "callMeResponse";
            case "instantmessage": return "imResponse";
            case "presence": return "presenceResponse";
            case "presenceWatcher": return "presenceWatcherResponse";
            case "addressbook": return "addressBookResponse";
            // The search answers in the directory shape (AddressBookWrapper reads it with its count).
            case "directory": return "directory";
            default: return "response";
        }
    }

    private JsonObject route(Req r, String authorization, List<Runnable> after) {
        boolean subscribe = "subscription".equals(r.resource) && "POST".equals(r.method);
        if (r.anonymous) {
            if (!"subscription".equals(r.resource) && !"callMe".equals(r.resource)) {
                return status(AUTH_FAILED);
            }
        } else if (!authorized(r.user, authorization, subscribe)) {
            return status(AUTH_FAILED);
        }
        JsonObject in = r.body;
        switch (r.resource + " " + r.method) {
            case "subscription POST": return subscribe(r, in.getAsJsonObject("subscribeRequest"));
            case "subscription PUT": return renew(r, in.getAsJsonObject("subscribeRequest"));
            case "subscription DELETE": return unsubscribe(r);
            case "callControl POST":
            case "callControl PUT":
            case "callControl DELETE":
            case "calldisposition POST":
            case "callMe POST":
                return calls.handle(r, after);
            case "instantmessage POST": return instantMessage(r.user, in.getAsJsonObject("imRequest"), after);
            case "presence POST": return publish(r.user, in.getAsJsonObject("presenceRequest"), after);
            case "presenceWatcher POST": return watch(r.user, in.getAsJsonObject("presenceWatcherRequest"), after);
            case "addressbook GET": return addressBook(r.user);
            case "directory GET": return directory(r.query);
            default: return status(BAD_REQUEST);
        }
    }

    private boolean authorized(String user, String authorization, boolean subscribe) {
        if (authorization == null || !authorization.regionMatches(true, 0, "basic ", 0, 6)) {
            return false;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0 || !pair.substring(0, colon).equals(user)) {
            return false;
        }
        String known = passwords.get(user);
        if (known == null && subscribe) {
            passwords.put(user, pair.substring(colon + 1));
            return true;
        }
        return pair.substring(colon + 1).equals(known);
    }

    static JsonObject status(int code) {
        return obj("statusCode", code);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else if (v != null) {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    // ---- subscriptions ----

    private JsonObject subscribe(Req r, JsonObject request) {
        Sub s = new Sub(UUID.randomUUID().toString().replace("-", ""), r.user, r.anonymous);
        subs.put(s.id, s);
        return subscriptionReply(s, request, r);
    }

    private JsonObject renew(Req r, JsonObject request) {
        Sub s = subs.get(r.subPath);
        if (s == null || !s.user.equals(r.user) || s.anonymous != r.anonymous || !s.live()) {
            return status(RENEW_UNKNOWN); // unknown or expired: the client registers again
        }
        return subscriptionReply(s, request, r);
    }

    private JsonObject subscriptionReply(Sub s, JsonObject request, Req r) {
        int expires = request.has("expires") ? request.get("expires").getAsInt() : 3600;
        if (expires <= 0) {
            expires = 3600;
        }
        s.expiresAt = System.currentTimeMillis() + expires * 1000L;
        JsonArray services = request.has("service") ? request.getAsJsonArray("service") : new JsonArray();
        JsonObject params = obj("notificationType", request.has("notificationType")
                        ? request.get("notificationType").getAsString() : "WebSocket",
                "expires", expires, "service", services, "assignedService", services.deepCopy(),
                "localization", request.get("localization"),
                "notificationChannel", BASE + (r.anonymous ? "anonymous/" : "user/") + s.user + "/notificationChannel/" + s.id,
                "turnCredentials", request.has("useTurn") ? obj("username", s.user, "password", s.id.substring(0, 12)) : null);
        return obj("statusCode", 0, "subscription", s.id, "subscriptionParams", params);
    }

    private JsonObject unsubscribe(Req r) {
        Sub s = subs.get(r.subPath);
        if (s == null || !s.user.equals(r.user) || s.anonymous != r.anonymous) {
            return status(RENEW_UNKNOWN);
        }
        drop(s);
        return status(0);
    }

    private void drop(Sub s) {
        subs.remove(s.id);
        if (s.socket != null && s.socket.isOpen()) {
            // Closed off this server's lock: the websocket library holds the connection's lock while
            // it reports a close (onClose -> detach), so closing under this lock could deadlock.
            events.execute(s.socket::close);
        }
    }

    Sub subscription(String id) {
        Sub s = subs.get(id);
        return s != null && s.live() ? s : null;
    }

    /** The live channels of a (non-anonymous) user. */
    List<Sub> channelsOf(String user) {
        List<Sub> list = new ArrayList<>();
        for (Sub s : subs.values()) {
            if (!s.anonymous && s.user.equals(user) && s.live()) {
                list.add(s);
            }
        }
        return list;
    }

    /** A user named by an address ("sip:bob", "<sip:bob@domain>", "bob"); null if unknown. */
    String resolveUser(String address) {
        if (address == null) {
            return null;
        }
        String a = address.trim();
        int lt = a.lastIndexOf('<');
        if (lt >= 0) {
            a = a.substring(lt + 1, a.indexOf('>', lt) < 0 ? a.length() : a.indexOf('>', lt));
        }
        if (a.startsWith("sip:")) {
            a = a.substring(4);
        }
        if (passwords.containsKey(a)) {
            return a;
        }
        String local = a.contains("@") ? a.substring(0, a.indexOf('@')) : a;
        for (String u : passwords.keySet()) {
            if (u.equals(local) || (u.contains("@") && u.substring(0, u.indexOf('@')).equals(local))) {
                return u;
            }
        }
        return null;
    }

    // ---- notifications ----

    /**
     * Sends {"notificationMessage":{eventType,...}} on a channel now if it is connected, else when
     * it connects; then runs "delivered" (may be null). Call with the server lock held.
     */
    void notify(Sub s, String eventType, JsonObject fields, Runnable delivered) {
        JsonObject m = fields.deepCopy();
        m.addProperty("eventType", eventType);
        m.addProperty("eventId", "ev" + counter.incrementAndGet());
        m.addProperty("notificationChannelId", s.id);
        m.addProperty("active", "true");
        m.addProperty("time", String.valueOf(System.currentTimeMillis()));
        m.addProperty("statusCode", 0);
        String text = obj("notificationMessage", m).toString();
        if (s.socket != null && s.socket.isOpen()) {
            s.socket.send(text);
            if (delivered != null) {
                delivered.run();
            }
        } else {
            s.pending.add(new Object[] {text, delivered});
        }
    }

    /** Sends to every live channel of a user; "delivered" runs once, on the first delivery. */
    void notifyUser(String user, String eventType, JsonObject fields, Runnable delivered) {
        boolean[] once = {false};
        Runnable first = delivered == null ? null : () -> {
            if (!once[0]) {
                once[0] = true;
                delivered.run();
            }
        };
        for (Sub s : channelsOf(user)) {
            notify(s, eventType, fields, first);
        }
    }

    private synchronized void attach(WebSocket socket, String path) {
        Sub s = subscription(path.substring(path.lastIndexOf('/') + 1));
        if (s == null) {
            socket.close(1008, "unknown notification channel");
            return;
        }
        s.socket = socket;
        List<Object[]> queued = new ArrayList<>(s.pending);
        s.pending.clear();
        for (Object[] p : queued) {
            socket.send((String) p[0]);
            if (p[1] != null) {
                ((Runnable) p[1]).run();
            }
        }
    }

    private synchronized void detach(WebSocket socket) {
        for (Sub s : subs.values()) {
            if (s.socket == socket) {
                s.socket = null;
            }
        }
    }

    /** The websocket notification channels: one connection per subscription, server to client only. */
    private final class Channels extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Channels(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            attach(conn, handshake.getResourceDescriptor());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            detach(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // The client sends nothing but pings on this channel.
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) {
                detach(conn);
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---- IM ----

    private JsonObject instantMessage(String from, JsonObject request, List<Runnable> after) {
        String to = resolveUser(request.get("toUrl").getAsString());
        if (to == null || channelsOf(to).isEmpty()) {
            return status(NOT_FOUND);
        }
        String messageId = "im" + counter.incrementAndGet();
        // The fields IncomingIM reads: the imRequest's own, plus the sender.
        JsonObject im = obj("imnotificationParams", obj("fromUrl", from, "toUrl", to, "message", request.get("message"),
                "charset", request.has("charset") ? request.get("charset") : "UTF-8",
                "type", request.has("type") ? request.get("type") : "A2"));
        JsonObject response = obj("imresponseNotificationParams", obj("callid", messageId));
        after.add(() -> notifyUser(to, "IM", im, () -> notifyUser(from, "IMResponse", response, null)));
        return obj("statusCode", 0, "messageId", messageId);
    }

    // ---- presence ----

    private JsonObject presenceNote(String name, String user) {
        JsonObject params = obj("name", name, "status", "closed", "activity", "unknown"); // never published: offline
        presence.getOrDefault(user, new JsonObject()).entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        return obj("presenceWatcherNotificationParams", params);
    }

    private JsonObject publish(String user, JsonObject request, List<Runnable> after) {
        presence.put(user, obj("status", request.has("status") ? request.get("status") : "open",
                "activity", request.has("activity") ? request.get("activity") : "unknown", "note", request.get("note")));
        for (Map.Entry<String, String> e : watchers.getOrDefault(user, Map.of()).entrySet()) {
            JsonObject fields = presenceNote(e.getValue(), user);
            after.add(() -> notifyUser(e.getKey(), "presenceWatcher", fields, null));
        }
        return status(0);
    }

    private JsonObject watch(String user, JsonObject request, List<Runnable> after) {
        String action = request.get("action").getAsString();
        JsonArray list = request.has("userList") ? request.getAsJsonArray("userList") : new JsonArray();
        for (JsonElement e : list) {
            String name = e.getAsString();
            String target = resolveUser(name);
            if (target == null) {
                target = name;
            }
            JsonObject fields = presenceNote(name, target);
            if ("get".equals(action)) {
                after.add(() -> notifyUser(user, "presenceWatcher", fields, null));
            } else if ("watch".equals(action)) {
                // A new watch gets the current state at once; a renewed one does not.
                if (watchers.computeIfAbsent(target, t -> new LinkedHashMap<>()).put(user, name) == null) {
                    after.add(() -> notifyUser(user, "presenceWatcher", fields, null));
                }
            } else if ("stopwatch".equals(action)) {
                watchers.getOrDefault(target, new HashMap<>()).remove(user);
            } else {
                return status(BAD_REQUEST);
            }
        }
        return obj("statusCode", 0, "expiryValue", "watch".equals(action) ? 3600 : null);
    }

    // ---- address book and directory ----

    private JsonObject addressBook(String user) {
        JsonArray entries = new JsonArray();
        for (JsonObject e : addressBooks.getOrDefault(user, List.of())) {
            entries.add(e.deepCopy());
        }
        return obj("statusCode", 0, "addressBookEntries", entries);
    }

    private JsonObject directory(String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String criteria = q.getOrDefault("criteria", "").toLowerCase(Locale.ROOT);
        String type = q.getOrDefault("criteriaType", "");
        if (criteria.isEmpty() || !type.matches("[1-5]")) {
            return status(BAD_REQUEST);
        }
        JsonArray items = new JsonArray();
        int index = 0;
        for (String user : passwords.keySet()) {
            index++;
            String[] d = details.getOrDefault(user, new String[] {"", "", "", ""});
            String field;
            switch (type) {
                case "1": field = d[0]; break;
                case "2": field = d[1]; break;
                case "3": field = d[0] + " " + d[1]; break;
                case "4": field = d[2]; break;
                default: field = user; break;
            }
            if (field == null || !field.toLowerCase(Locale.ROOT).contains(criteria)) {
                continue;
            }
            items.add(obj("entryId", index, "nickname", user, "primaryContact", user, "firstName", d[0],
                    "lastName", d[1], "mobilePhone", d[2], "emailAddress", d[3], "friendStatus", false));
        }
        return obj("statusCode", 0, "returnedDirectoryCount", items.size(), "directoryItems", items);
    }
}
