// Stand-in for the SDK's server (its messaging, groups and media content): in-memory, loopback only, for tests and tries.
package standin.sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import standin.sdkserver.SdkServer.Auth;
import standin.sdkserver.SdkServer.Content;
import standin.sdkserver.SdkServer.Device;
import standin.sdkserver.SdkServer.Fail;
import standin.sdkserver.SdkServer.Req;
import standin.sdkserver.SdkServer.User;

import static standin.sdkserver.SdkServer.arr;
import static standin.sdkserver.SdkServer.event;
import static standin.sdkserver.SdkServer.obj;

/** Chat, SMS and group messages; pending events per device; conversations and history; groups; media content. */
class Messaging {
    private static final int MAX_MEMBERS = 50;
    private static final int THUMBNAIL_PX = 160;

    /** A stored message: single (to a user id) or group (to a group id). */
    private static class Msg {
        String uuid, to;
        User from;
        boolean group;
        long ts;
        JsonObject event;
    }

    private static class Group {
        String id, name;
        JsonObject image;
        long created = System.currentTimeMillis();
        final Map<String, Boolean> members = new LinkedHashMap<>();
        final Set<String> owners = new LinkedHashSet<>();
        final Set<String> mutedBy = new HashSet<>();
    }

    private final SdkServer s;
    private final List<Msg> history = new ArrayList<>();
    private final Set<String> acked = new HashSet<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Content> contents = new HashMap<>();
    private final List<String> sms = new ArrayList<>();

    Messaging(SdkServer s) {
        this.s = s;
        s.on("POST", "devices/messages", Auth.USER, r -> send(r, false));
        s.on("POST", "users/chatgroups/chatgroup/messages", Auth.USER, r -> send(r, true));
        s.on("POST", "devices/smss", Auth.USER, this::sms);
        s.on("POST", "users/messages/event", Auth.USER, this::privateEvent);
        s.on("GET", "devices/messages", Auth.USER, this::pending);
        s.on("DELETE", "devices/messages", Auth.USER, this::received);
        s.on("GET", "users/messages/conversations", Auth.USER, r -> conversations(r.user, null, 0, false));
        s.on("GET", "users/messages/conversations/wrapper", Auth.USER, r -> conversations(r.user,
                r.p("number_of_records"), r.p("timestamp") == null ? 0 : Long.parseLong(r.p("timestamp")), !"forward".equals(r.p("order"))));
        s.on("GET", "users/messages/conversations/conversation", Auth.USER, this::conversation);

        s.on("POST", "users/chatgroups", Auth.USER, this::createGroup);
        s.on("GET", "users/chatgroups", Auth.USER, r -> {
            synchronized (s) {
                JsonArray a = new JsonArray();
                for (Group g : groups.values()) if (g.members.containsKey(r.user.id)) a.add(json(g, r.user));
                return obj("groups", a);
            }
        });
        s.on("GET", "users/chatgroups/chatgroup", Auth.USER, r -> { synchronized (s) { return json(member(r), r.user); } });
        s.on("PUT", "users/chatgroups/chatgroup", Auth.USER, this::updateGroup);
        s.on("DELETE", "users/chatgroups/chatgroup", Auth.USER, r -> {
            synchronized (s) {
                Group g = owner(r);
                groups.remove(g.id);
                groupEvent(g, "chatGroupDelete", null, "eraser", r.user.id);
                return json(g, r.user);
            }
        });
        s.on("POST", "users/chatgroups/chatgroup/members", Auth.USER, r -> {
            synchronized (s) {
                Group g = owner(r);
                List<String> added = users(r);
                for (String m : added) g.members.putIfAbsent(m, false);
                if (g.members.size() > MAX_MEMBERS) throw new Fail(400, "too many members");
                groupEvent(g, "chatGroupInvite", null, "inviter", r.user.id, "invitees", arr(added));
                return json(g, r.user);
            }
        });
        s.on("DELETE", "users/chatgroups/chatgroup/members", Auth.USER, r -> {
            synchronized (s) {
                Group g = owner(r);
                List<String> booted = users(r);
                Group before = copy(g);
                for (String m : booted) { g.members.remove(m); g.owners.remove(m); }
                groupEvent(before, "chatGroupBoot", null, "booter", r.user.id, "booted", arr(booted));
                return json(g, r.user);
            }
        });
        s.on("PUT", "users/chatgroups/chatgroup/members/mute", Auth.USER, r -> muteMembers(r, true));
        s.on("PUT", "users/chatgroups/chatgroup/members/unmute", Auth.USER, r -> muteMembers(r, false));
        s.on("PUT", "users/chatgroups/chatgroup/mute", Auth.USER, r -> muteGroup(r, true));
        s.on("PUT", "users/chatgroups/chatgroup/unmute", Auth.USER, r -> muteGroup(r, false));
        s.on("POST", "users/chatgroups/chatgroup/join", Auth.USER, r -> {
            synchronized (s) {
                Group g = group(r);
                g.members.putIfAbsent(r.user.id, false);
                groupEvent(g, "chatGroupInvite", null, "inviter", r.user.id, "invitees", arr(List.of(r.user.id)));
                return json(g, r.user);
            }
        });
        s.on("POST", "users/chatgroups/chatgroup/leave", Auth.USER, r -> {
            synchronized (s) {
                Group g = member(r);
                Group before = copy(g);
                g.members.remove(r.user.id);
                g.owners.remove(r.user.id);
                if (g.members.isEmpty()) groups.remove(g.id);
                else if (g.owners.isEmpty()) g.owners.add(g.members.keySet().iterator().next());
                groupEvent(before, "chatGroupLeave", null, "leaver", r.user.id, "admins", arr(g.owners));
                return json(g, r.user);
            }
        });

        s.on("POST", "devices/content", Auth.USER, this::upload);
        s.on("GET", "devices/content", Auth.USER, r -> content(r, false));
        s.on("GET", "devices/content/thumbnail", Auth.USER, r -> content(r, true));
    }

    List<String> sentSms() {
        synchronized (s) { return new ArrayList<>(sms); }
    }

    // ---- messages ----

    private static JsonObject message(Req r) {
        JsonObject m = r.json().getAsJsonObject("message");
        if (m == null || !m.has("UUID")) throw new Fail(400, "missing message or UUID");
        return m;
    }

    private JsonElement send(Req r, boolean toGroup) {
        JsonObject m = message(r);
        synchronized (s) {
            Msg msg = new Msg();
            msg.uuid = m.get("UUID").getAsString();
            msg.from = r.user;
            msg.group = toGroup;
            msg.ts = System.currentTimeMillis();
            JsonObject e = obj("UUID", msg.uuid, "messageType", toGroup ? "groupChat" : "chat", "timestamp", msg.ts,
                    "sender", obj("full_user_id", r.user.id), "contentType", str(m, "contentType"), "message", m.get("message"));
            List<User> to = new ArrayList<>();
            if (toGroup) {
                Group g = groups.get(s.full(str(m, "group_id")));
                if (g == null || !g.members.containsKey(r.user.id)) throw new Fail(404, "unknown group " + str(m, "group_id"));
                msg.to = g.id;
                e.addProperty("group_id", g.id);
                for (String id : g.members.keySet()) if (!id.equals(r.user.id)) to.add(s.users.get(id));
            } else {
                User u = s.user(str(m, "destination"));
                msg.to = u.id;
                e.addProperty("destination", u.id);
                to.add(u);
            }
            msg.event = e;
            history.add(msg);
            for (User u : to) s.deliver(u, e);
            return obj("UUID", msg.uuid, "timestamp", msg.ts);
        }
    }

    /** An SMS reaches the user owning the number as a chat message; other numbers are only recorded. */
    private JsonElement sms(Req r) {
        JsonObject m = message(r);
        String dest = SdkServer.digits(str(m, "destination"));
        if (dest.isEmpty()) throw new Fail(400, "missing destination");
        synchronized (s) {
            User u = s.byPhone(dest);
            if (u == null) {
                sms.add(m.toString());
                return null;
            }
            Msg msg = new Msg();
            msg.uuid = m.get("UUID").getAsString();
            msg.from = r.user;
            msg.to = u.id;
            msg.ts = System.currentTimeMillis();
            msg.event = obj("UUID", msg.uuid, "messageType", "chat", "timestamp", msg.ts, "destination", u.id,
                    "sender", obj("full_user_id", r.user.id), "contentType", "text", "message", m.get("message"));
            history.add(msg);
            s.deliver(u, msg.event);
            return null;
        }
    }

    /** A private event (e.g. wake-up before a call) passed on to its destination. */
    private JsonElement privateEvent(Req r) {
        JsonObject m = message(r);
        JsonObject e = obj("UUID", m.get("UUID").getAsString(), "messageType", "private", "timestamp", System.currentTimeMillis(),
                "sender", obj("full_user_id", r.user.id), "message", m.get("message"));
        synchronized (s) { s.deliver(s.user(str(m, "destination")), e); }
        return null;
    }

    private JsonElement pending(Req r) {
        synchronized (s) {
            Device d = s.deviceOf(r);
            List<JsonObject> l = new ArrayList<>(d.pending.values());
            l.sort(Comparator.comparingLong(e -> e.get("timestamp").getAsLong()));
            return obj("server_timestamp", System.currentTimeMillis(), "messages", arr(l), "end_of_events", true);
        }
    }

    /** Marks events received: they leave the device's queue, and the sender of a chat message gets its delivery ack. */
    private JsonElement received(Req r) {
        JsonArray ids = JsonParser.parseString(r.need("messages")).getAsJsonArray();
        synchronized (s) {
            Device d = s.deviceOf(r);
            for (JsonElement id : ids) {
                String uuid = id.isJsonObject() ? id.getAsJsonObject().get("UUID").getAsString() : id.getAsString();
                JsonObject e = d.pending.remove(uuid);
                if (e == null || !"chat".equals(str(e, "messageType")) || !acked.add(uuid)) continue;
                for (Msg m : history) {
                    if (m.uuid.equals(uuid) && !m.group) {
                        JsonObject ack = event("chatRemoteAck");
                        ack.addProperty("message_UUID", uuid);
                        ack.add("sender", obj("full_user_id", r.user.id));
                        s.deliver(m.from, ack);
                    }
                }
            }
        }
        return null;
    }

    // ---- conversations and history ----

    private boolean sees(User u, Msg m) {
        if (m.from == u) return true;
        if (!m.group) return m.to.equals(u.id);
        Group g = groups.get(m.to);
        return g != null && g.members.containsKey(u.id);
    }

    /** The conversation of a message as the user sees it: the peer's id, or the group's. */
    private static String peer(User u, Msg m) { return m.group ? m.to : m.from == u ? m.to : m.from.id; }

    private JsonElement conversations(User u, String records, long ts, boolean backward) {
        synchronized (s) {
            Map<String, List<Msg>> convs = new LinkedHashMap<>();
            Map<String, Boolean> isGroup = new HashMap<>();
            for (Msg m : history) {
                if (!sees(u, m)) continue;
                convs.computeIfAbsent(peer(u, m), k -> new ArrayList<>()).add(m);
                isGroup.put(peer(u, m), m.group);
            }
            JsonArray list = new JsonArray();
            JsonArray messages = new JsonArray();
            boolean end = true;
            int groupsCount = 0;
            for (Map.Entry<String, List<Msg>> c : convs.entrySet()) {
                boolean g = isGroup.get(c.getKey());
                groupsCount += g ? 1 : 0;
                list.add(g ? obj("conversation_type", "group_chat", "group_id", c.getKey())
                        : obj("conversation_type", "single_chat", "destination", c.getKey()));
                end &= pick(c.getValue(), records == null ? 1 : Integer.parseInt(records), ts, backward, messages);
            }
            return obj("conversations", list, "total_num_of_conversations", convs.size(),
                    "total_num_of_conversation_groups", groupsCount, "total_num_of_conversation_singles", convs.size() - groupsCount,
                    "messages", messages, "end_of_events", end, "server_timestamp", System.currentTimeMillis());
        }
    }

    private JsonElement conversation(Req r) {
        String id = s.full(r.need("conversation_id"));
        boolean group = "group".equals(r.p("conversation_type"));
        String n = r.p("number_of_records");
        long ts = r.p("timestamp") == null ? 0 : Long.parseLong(r.p("timestamp"));
        synchronized (s) {
            List<Msg> l = new ArrayList<>();
            for (Msg m : history) if (m.group == group && sees(r.user, m) && peer(r.user, m).equals(id)) l.add(m);
            JsonArray messages = new JsonArray();
            boolean end = pick(l, n == null ? 50 : Integer.parseInt(n), ts, !"forward".equals(r.p("order")), messages);
            return obj("server_timestamp", System.currentTimeMillis(), "messages", messages, "end_of_events", end);
        }
    }

    /** Adds up to n messages before (backward) or after (forward) ts; true when none are left beyond them. */
    private static boolean pick(List<Msg> l, int n, long ts, boolean backward, JsonArray out) {
        List<Msg> c = new ArrayList<>();
        for (Msg m : l) if (ts == 0 || (backward ? m.ts < ts : m.ts > ts)) c.add(m);
        if (backward) Collections.reverse(c);
        for (int i = 0; i < Math.min(n, c.size()); i++) out.add(c.get(i).event.deepCopy());
        return c.size() <= n;
    }

    // ---- groups ----

    private JsonElement createGroup(Req r) {
        synchronized (s) {
            Group g = new Group();
            g.id = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "@" + s.domain;
            g.name = r.p("group_name") == null ? "" : r.p("group_name");
            g.image = image(r.json());
            g.members.put(r.user.id, false);
            g.owners.add(r.user.id);
            List<String> invited = r.p("members") == null ? List.of() : users(r);
            for (String m : invited) g.members.putIfAbsent(m, false);
            groups.put(g.id, g);
            if (!invited.isEmpty()) groupEvent(g, "chatGroupInvite", r.user, "inviter", r.user.id, "invitees", arr(invited));
            return json(g, r.user);
        }
    }

    private JsonElement updateGroup(Req r) {
        synchronized (s) {
            Group g = member(r);
            if (r.p("group_name") != null) g.name = r.p("group_name");
            if (r.json().has("group_image")) g.image = image(r.json());
            groupEvent(g, "chatGroupUpdate", null, "updater", r.user.id, "group_name", g.name,
                    "group_image", g.image == null ? new JsonObject() : g.image);
            return json(g, r.user);
        }
    }

    private JsonElement muteMembers(Req r, boolean mute) {
        synchronized (s) {
            Group g = owner(r);
            for (String m : users(r)) if (g.members.containsKey(m)) g.members.put(m, mute);
            return json(g, r.user);
        }
    }

    private JsonElement muteGroup(Req r, boolean mute) {
        synchronized (s) {
            Group g = member(r);
            if (mute) g.mutedBy.add(r.user.id); else g.mutedBy.remove(r.user.id);
            return json(g, r.user);
        }
    }

    private static JsonObject image(JsonObject body) {
        JsonElement i = body.get("group_image");
        return i == null || !i.isJsonObject() || i.getAsJsonObject().size() == 0 ? null : i.getAsJsonObject();
    }

    private Group group(Req r) {
        Group g = groups.get(s.full(r.need("group_id")));
        if (g == null) throw new Fail(404, "unknown group " + r.p("group_id"));
        return g;
    }

    private Group member(Req r) {
        Group g = group(r);
        if (!g.members.containsKey(r.user.id)) throw new Fail(403, "not a member of " + g.id);
        return g;
    }

    private Group owner(Req r) {
        Group g = member(r);
        if (!g.owners.contains(r.user.id)) throw new Fail(403, "not an admin of " + g.id);
        return g;
    }

    private static Group copy(Group g) {
        Group c = new Group();
        c.id = g.id;
        c.members.putAll(g.members);
        return c;
    }

    /** The full ids in "members" (a JSON array in the body, or a JSON array string in the query); each must be a user. */
    private List<String> users(Req r) {
        String v = r.need("members");
        JsonArray a = v.trim().startsWith("[") ? JsonParser.parseString(v).getAsJsonArray() : arr(List.of(v.split(",")));
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) l.add(s.user(e.getAsString()).id);
        return l;
    }

    /** Sends a group event to every member of g except `except`. */
    private void groupEvent(Group g, String type, User except, Object... kv) {
        JsonObject e = event(type);
        e.addProperty("group_id", g.id);
        JsonObject extra = obj(kv);
        for (String k : extra.keySet()) e.add(k, extra.get(k));
        for (String id : g.members.keySet()) if (s.users.get(id) != except) s.deliver(s.users.get(id), e);
    }

    private JsonObject json(Group g, User u) {
        JsonArray members = new JsonArray(), owners = new JsonArray();
        for (Map.Entry<String, Boolean> m : g.members.entrySet()) {
            // Owners are listed apart from the other members (the client joins the two lists).
            JsonObject o = obj("full_user_id", m.getKey(), "muted", m.getValue());
            (g.owners.contains(m.getKey()) ? owners : members).add(o);
        }
        return obj("group_id", g.id, "group_name", g.name, "group_image", g.image == null ? new JsonObject() : g.image,
                "max_members", MAX_MEMBERS, "creation_time", g.created, "muted", g.mutedBy.contains(u.id),
                "members", members, "owners", owners);
    }

    // ---- media content ----

    private JsonElement upload(Req r) {
        String uuid = r.need("content_uuid");
        byte[] data = r.body;
        String mime = r.p("content_type");
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        if (ct.startsWith("multipart/") && b > 0) {
            String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
            String text = new String(data, StandardCharsets.ISO_8859_1);
            int start = text.indexOf(boundary);
            int head = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
            int end = head < 0 ? -1 : text.indexOf("\r\n" + boundary, head + 4);
            if (end < 0) throw new Fail(400, "bad multipart body");
            for (String line : text.substring(start, head).split("\r\n")) {
                if (mime == null && line.toLowerCase().startsWith("content-type:")) mime = line.substring(13).trim();
            }
            data = text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        }
        if (data.length == 0) throw new Fail(400, "empty content");
        synchronized (s) { contents.put(uuid, new Content(data, mime == null ? "application/octet-stream" : mime)); }
        return obj("content_uuid", uuid);
    }

    private Object content(Req r, boolean thumbnail) throws IOException {
        Content c;
        synchronized (s) { c = contents.get(r.need("content_uuid")); }
        if (c == null) throw new Fail(404, "unknown content " + r.p("content_uuid"));
        // The content is answered as the kind the download asks for (content_type: image, video, audio, file, contact).
        String mime = r.p("content_type") != null ? r.p("content_type")
                : c.mime.contains("json") || c.mime.isEmpty() ? "application/octet-stream" : c.mime;
        if (!thumbnail) return new Content(c.bytes, mime);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(c.bytes));
        if (img == null) return new Content(c.bytes, mime);
        double k = Math.min(1.0, (double) THUMBNAIL_PX / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = t.createGraphics();
        gr.drawImage(img, 0, 0, w, h, null);
        gr.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", out);
        return new Content(out.toByteArray(), "image/jpeg");
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
