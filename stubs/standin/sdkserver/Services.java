// Stand-in for the SDK's server (calls, conferences, presence, directory, location, profile, billing, reports): in-memory, loopback only, for tests and tries.
package standin.sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import standin.sdkserver.SdkServer.Auth;
import standin.sdkserver.SdkServer.Device;
import standin.sdkserver.SdkServer.Fail;
import standin.sdkserver.SdkServer.Req;
import standin.sdkserver.SdkServer.User;

import static standin.sdkserver.SdkServer.arr;
import static standin.sdkserver.SdkServer.event;
import static standin.sdkserver.SdkServer.obj;

/** Call offers and DIDs, conference rooms, last seen, contacts and directory, location and countries, device profiles, billing, reports. */
class Services {
    private static final String[] ROUTES = {"invite_by_chat", "invite_by_sms", "invite_by_email"};

    /** A call offered to a callee, with the caller's SDP. */
    private static class Offer {
        String callee, caller, sdp;
        boolean acked, rejected;
    }

    private static class Room {
        String id, owner, number, pstn, pin;
        final Map<String, List<String>> invitees = new LinkedHashMap<>();
        final Map<String, String> participants = new LinkedHashMap<>();
    }

    private final SdkServer s;
    private final Properties countries;
    private final Map<String, Offer> offers = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Set<String> didsInUse = new HashSet<>();
    private final List<String> reports = new ArrayList<>();
    private final Random random = new Random();
    private int nextContact = 1;

    Services(SdkServer s, Properties countries) {
        this.s = s;
        this.countries = countries;
        s.on("GET", "users/calls/ack", Auth.USER, this::ack);
        s.on("DELETE", "users/calls/reject", Auth.USER, r -> {
            synchronized (s) { offer(r).rejected = true; }
            return null;
        });
        s.on("POST", "users/dids/users/associate", Auth.USER, r -> {
            String did = SdkServer.digits(r.need("did"));
            synchronized (s) {
                if (did.isEmpty() || !didsInUse.add(did)) throw new Fail(409, "DID not available: " + r.p("did"));
                r.user.dids.add(did);
            }
            return null;
        });
        s.on("POST", "users/dids/users/disassociate", Auth.USER, r -> {
            String did = SdkServer.digits(r.need("did"));
            synchronized (s) {
                if (!r.user.dids.remove(did)) throw new Fail(404, "DID not associated: " + r.p("did"));
                didsInUse.remove(did);
            }
            return null;
        });

        s.on("POST", "users/conferences/rooms", Auth.USER, this::createRoom);
        s.on("DELETE", "users/conferences/rooms", Auth.USER, r -> {
            synchronized (s) {
                Room room = room(r);
                if (!room.owner.equals(r.user.id)) throw new Fail(403, "not the owner of " + room.id);
                rooms.remove(room.id);
            }
            return null;
        });
        s.on("POST", "users/conferences/invite", Auth.USER, r -> {
            synchronized (s) { return invite(room(r), r.user, r.json()); }
        });
        // With user_nick_name the caller joins the room; without it, the caller leaves.
        s.on("POST", "users/conferences/participants", Auth.USER, r -> {
            synchronized (s) {
                Room room = room(r);
                if (r.p("user_nick_name") != null) room.participants.put(r.user.id, r.p("user_nick_name"));
                else if (room.participants.remove(r.user.id) == null) throw new Fail(404, "not in room " + room.id);
                JsonObject o = details(room);
                JsonArray ps = new JsonArray();
                for (Map.Entry<String, String> p : room.participants.entrySet()) ps.add(obj("full_user_id", p.getKey(), "user_nick_name", p.getValue()));
                o.add("participants", ps);
                return o;
            }
        });

        s.on("GET", "users/presence/last_seen", Auth.USER, r -> {
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (JsonElement e : JsonParser.parseString(r.need("users")).getAsJsonArray()) {
                    User u = s.users.get(s.full(e.getAsString()));
                    out.add(obj("full_user_id", s.full(e.getAsString()), "last_seen", u == null ? 0 : u.lastSeen));
                }
            }
            return obj("users", out);
        });

        s.on("GET", "users/addressbooks/personal", Auth.USER, r -> {
            synchronized (s) { return obj("contacts", arr(r.user.contacts.values())); }
        });
        s.on("POST", "users/addressbooks/personal", Auth.USER, r -> {
            JsonObject c = r.json().has("contact") ? r.json().getAsJsonObject("contact").deepCopy() : r.json().deepCopy();
            synchronized (s) {
                String id = String.valueOf(nextContact++);
                c.addProperty("contact_id", id);
                r.user.contacts.put(id, c);
                return obj("contact_id", id, "contact", c);
            }
        });
        s.on("DELETE", "users/addressbooks/personal", Auth.USER, r -> {
            synchronized (s) {
                if (r.user.contacts.remove(r.need("contact_id")) == null) throw new Fail(404, "unknown contact " + r.p("contact_id"));
            }
            return null;
        });
        s.on("GET", "domains/directories/native", Auth.DOMAIN, r -> directory(null, null, false));
        s.on("GET", "users/directories/native", Auth.USER, r -> directory(null, null, false));
        for (String by : new String[] {"search", "searches/phone_number", "searches/name", "searches/user_id"}) {
            s.on("GET", "domains/directories/native/" + by, Auth.DOMAIN,
                    r -> directory(by, r.need("search_string"), "1".equals(r.p("case_sensitive"))));
        }

        s.on("POST", "devices/location", Auth.USER, r -> {
            synchronized (s) { s.deviceOf(r).location = r.json().deepCopy(); }
            return null;
        });
        s.on("GET", "domains/countrycodes", Auth.DOMAIN, r -> {
            String c = countries.getProperty(r.need("MCC"));
            if (c == null) throw new Fail(404, "unknown MCC " + r.p("MCC"));
            String[] v = c.split(",", 3);
            return obj("countryCode", v[0], "countryNameShort", v[1], "countryNameLong", v[2]);
        });

        s.on("GET", "users/devices", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            synchronized (s) {
                for (Device d : s.devicesOf(r.user)) a.add(obj("id", d.id, "displayName", d.displayName == null ? "" : d.displayName));
            }
            return obj("devices", a);
        });
        s.on("PUT", "users/devices/device", Auth.USER, r -> {
            JsonObject p = r.json().getAsJsonObject("device_params");
            if (p == null) throw new Fail(400, "missing device_params");
            synchronized (s) {
                Device d = s.deviceOf(r);
                if (p.has("device_display_name")) d.displayName = p.get("device_display_name").getAsString();
                if (p.has("device_name")) d.name = p.get("device_name").getAsString();
                if (p.has("device_family")) d.family = p.get("device_family").getAsString();
                return obj("id", d.id, "displayName", d.displayName);
            }
        });

        s.on("GET", "users/billing/packages/status/active", Auth.USER, r -> {
            synchronized (s) {
                return obj("details", obj("credit", r.user.credit, "currency", r.user.currency,
                        "packages", r.user.packages.deepCopy(), "dids", arr(r.user.dids)));
            }
        });
    }

    // ---- calls ----

    void offerCall(String callee, String caller, String callId, String sdp) {
        synchronized (s) {
            User to = s.user(callee);
            Offer o = new Offer();
            o.callee = to.id;
            o.caller = s.full(caller);
            o.sdp = sdp;
            offers.put(callId, o);
            JsonObject e = event("incomingCall");
            e.addProperty("call_id", callId);
            e.addProperty("source", s.full(caller));
            if (sdp != null) e.addProperty("sdp", sdp);
            s.deliver(to, e);
        }
    }

    /** The caller gives up before the callee answered or rejected: the callee has missed the call. */
    void cancelOffer(String callId) {
        synchronized (s) {
            Offer o = offers.remove(callId);
            if (o == null || o.rejected) return;
            JsonObject e = event("missedCall");
            e.addProperty("call_id", callId);
            e.addProperty("source", o.caller);
            s.deliver(s.user(o.callee), e);
        }
    }

    boolean wasAcked(String callId) {
        synchronized (s) { return offers.containsKey(callId) && offers.get(callId).acked; }
    }

    boolean wasRejected(String callId) {
        synchronized (s) { return offers.containsKey(callId) && offers.get(callId).rejected; }
    }

    private Offer offer(Req r) {
        Offer o = offers.get(r.need("call_id"));
        if (o == null || !o.callee.equals(r.user.id)) throw new Fail(404, "unknown call " + r.p("call_id"));
        return o;
    }

    private JsonElement ack(Req r) {
        synchronized (s) {
            Offer o = offer(r);
            if (o.rejected) throw new Fail(410, "call rejected");
            o.acked = true;
            return obj("sdp", o.sdp == null ? "" : o.sdp, "use_sdp", o.sdp != null && !o.sdp.isEmpty());
        }
    }

    // ---- reports ----

    JsonElement report(Req r) {
        synchronized (s) {
            if (!s.tokens.containsKey(r.q.get("key"))) throw new Fail(403, "invalid user access token", 403);
            reports.add(r.path + " " + new String(r.body, java.nio.charset.StandardCharsets.UTF_8));
        }
        return null;
    }

    List<String> reports() {
        synchronized (s) { return new ArrayList<>(reports); }
    }

    // ---- conferences ----

    private Room room(Req r) {
        Room room = rooms.get(r.need("conference_id"));
        if (room == null) throw new Fail(404, "unknown conference " + r.p("conference_id"));
        return room;
    }

    private JsonElement createRoom(Req r) {
        synchronized (s) {
            Room room = new Room();
            room.id = UUID.randomUUID().toString();
            room.owner = r.user.id;
            room.number = String.format("%08d", random.nextInt(100000000));
            room.pstn = "1555" + String.format("%07d", random.nextInt(10000000));
            room.pin = String.format("%04d", random.nextInt(10000));
            rooms.put(room.id, room);
            JsonObject o = r.json().has("invitees") ? invite(room, r.user, r.json()) : new JsonObject();
            o.add("conference_details", details(room).get("conference_details"));
            return o;
        }
    }

    private static JsonObject details(Room room) {
        return obj("conference_details", obj("conference_id", room.id, "ip_access", room.number, "pstn_access", room.pstn, "pin_code", room.pin));
    }

    /** Invites by chat reach users' websockets as conferenceInvite events; SMS and e-mail invitees are kept on the room (nothing sends them here). */
    private JsonObject invite(Room room, User from, JsonObject body) {
        JsonObject inv = body.has("invitees") ? body.getAsJsonObject("invitees") : body;
        JsonObject ok = new JsonObject(), failed = new JsonObject();
        for (String route : ROUTES) {
            JsonArray okList = new JsonArray(), failList = new JsonArray();
            JsonArray in = inv.has(route) ? inv.getAsJsonArray(route) : new JsonArray();
            for (JsonElement e : in) {
                String who = e.isJsonObject() ? e.getAsJsonObject().get("invitee").getAsString() : e.getAsString();
                User u = route.equals("invite_by_chat") ? s.users.get(s.full(who)) : null;
                if (route.equals("invite_by_chat") && u == null) {
                    failList.add(obj("invitee", who, "reason", "unknown user " + who, "code", 404));
                    continue;
                }
                room.invitees.computeIfAbsent(route, k -> new ArrayList<>()).add(u == null ? who : u.id);
                okList.add(obj("invitee", u == null ? who : u.id));
                if (u != null) {
                    JsonObject ev = event("conferenceInvite");
                    ev.add("sender", obj("full_user_id", from.id));
                    ev.add("conference_details", details(room).get("conference_details"));
                    s.deliver(u, ev);
                }
            }
            ok.add(route, okList);
            failed.add(route, failList);
        }
        return obj("invitees_success", ok, "invitees_faliures", failed);
    }

    // ---- directory ----

    private JsonElement directory(String by, String text, boolean caseSensitive) {
        JsonArray a = new JsonArray();
        String t = text == null ? null : caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        synchronized (s) {
            for (User u : s.users.values()) {
                if (u.deactivated != 0) continue;
                String[] fields = by == null ? new String[0]
                        : by.endsWith("phone_number") ? new String[] {u.phone}
                        : by.endsWith("name") ? new String[] {u.first, u.last, u.first + " " + u.last}
                        : by.endsWith("user_id") ? new String[] {u.name, u.id}
                        : new String[] {u.name, u.id, u.first, u.last, u.first + " " + u.last, u.phone};
                boolean match = by == null;
                for (String f : fields) {
                    String v = caseSensitive ? f : f.toLowerCase(Locale.ROOT);
                    match |= by.endsWith("phone_number") ? SdkServer.digits(v).contains(SdkServer.digits(t)) && !SdkServer.digits(t).isEmpty() : v.contains(t);
                }
                if (match) {
                    a.add(obj("user_id", u.name, "user_first_name", u.first, "user_last_name", u.last, "domain_name", s.domain,
                            "user_phone_number", u.phone, "full_user_id", u.id));
                }
            }
        }
        return obj("contacts", a);
    }
}
