/*
 * Stand-in for the call/IM/presence server that the mobile package (com.ixroto.mobile) talks to:
 * in-memory, loopback only, for tests and tries. This part is call control: call start, answer,
 * reject, cancel, end, updates (hold, unhold, video), transfer, join and the anonymous callMe.
 */
package standin.callserver;

import com.google.gson.JsonObject;

import static standin.callserver.CallServer.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each party of a call has its own leg and session id. Two-party legs relay SDP to each other; a
 * joined call is a conference leg whose members the server itself answers, as a mixer would.
 * Runs under the CallServer lock.
 */
final class CallSessions {

    /** One party's side of a call. */
    static final class Leg {
        final String id, user;
        final CallServer.Sub channel; // set for anonymous callers; else the user's channels
        final List<Leg> peers = new ArrayList<>();
        String sdp;
        boolean answered, incoming, conference, swallowRespond;
        boolean transfer; // a transfer target's leg
        Leg transferor; // for a transfer target's leg: the leg that asked for the transfer, while it lasts

        Leg(String id, String user, CallServer.Sub channel) {
            this.id = id;
            this.user = user;
            this.channel = channel;
        }

        Leg peer() {
            return peers.isEmpty() ? null : peers.get(0);
        }
    }

    private final CallServer server;
    private final Map<String, Leg> legs = new HashMap<>();
    private final Set<String> joined = new HashSet<>(); // legs replaced by a join
    private final AtomicInteger counter = new AtomicInteger();

    CallSessions(CallServer server) {
        this.server = server;
    }

    JsonObject handle(CallServer.Req r, List<Runnable> after) {
        JsonObject in = r.body;
        if ("callMe".equals(r.resource)) {
            return callMe(r.user, in.getAsJsonObject("callMeRequest"), after);
        }
        if ("calldisposition".equals(r.resource)) {
            JsonObject d = in.getAsJsonObject("callDispositionRequest");
            Leg leg = own(r, str(d, "sessionData"));
            if (leg == null || !"reject".equals(str(d, "action")) || !leg.incoming || leg.answered) {
                return CallServer.status(CallServer.NO_SESSION);
            }
            after.add(() -> refuse(leg, "603", "Rejected"));
            return CallServer.status(0);
        }
        JsonObject c = in.getAsJsonObject("callControlRequest");
        String type = c == null ? null : str(c, "type");
        if ("POST".equals(r.method)) {
            return "join".equals(type) ? join(r, c, after) : "callStart".equals(type) ? callStart(r.user, c, after)
                    : CallServer.status(CallServer.BAD_REQUEST);
        }
        String id = r.subPath.startsWith("callSessions/") ? r.subPath.substring("callSessions/".length()) : "";
        if ("DELETE".equals(r.method) && joined.remove(id)) {
            return CallServer.status(0);
        }
        Leg leg = own(r, id);
        if (leg == null) {
            return CallServer.status(CallServer.NO_SESSION);
        }
        if ("DELETE".equals(r.method)) {
            after.add(() -> end(leg));
            return CallServer.status(0);
        }
        String sdp = str(c, "sdp");
        switch (type == null ? "" : type) {
            case "audit": break;
            case "callAnswer":
                if (!leg.incoming || leg.answered) {
                    return CallServer.status(CallServer.NO_SESSION);
                }
                after.add(() -> answer(leg, sdp));
                break;
            case "startCallUpdate": after.add(() -> startUpdate(leg, sdp)); break;
            case "respondCallUpdate": after.add(() -> respondUpdate(leg, sdp, str(c, "statusCode"))); break;
            case "transfer": return transfer(leg, str(c, "address"), after);
            default: return CallServer.status(CallServer.BAD_REQUEST);
        }
        return CallServer.status(0);
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** The leg with this id if it belongs to the asking user. */
    private Leg own(CallServer.Req r, String id) {
        Leg leg = id == null ? null : legs.get(id);
        return leg != null && leg.user.equals(r.user) && (leg.channel != null) == r.anonymous ? leg : null;
    }

    private Leg newLeg(String user, CallServer.Sub channel) {
        Leg leg = new Leg("call" + counter.incrementAndGet(), user, channel);
        legs.put(leg.id, leg);
        return leg;
    }

    private static void link(Leg a, Leg b) {
        a.peers.add(b);
        b.peers.add(a);
    }

    private void send(Leg leg, String eventType, JsonObject fields, Runnable delivered) {
        if (leg.channel != null) {
            server.notify(leg.channel, eventType, fields, delivered);
        } else {
            server.notifyUser(leg.user, eventType, fields, delivered);
        }
    }

    /** {"sessionParams":{...}} with string values only. */
    private static JsonObject session(String sessionData, String sdp, String statusCode, String reasonText) {
        return obj("sessionParams", obj("sessionData", sessionData, "sdp", sdp, "statusCode", statusCode, "reasonText", reasonText));
    }

    /** The display name in "Name<sip:user>", or null. */
    private static String displayName(String from) {
        int lt = from == null ? -1 : from.indexOf('<');
        return lt > 0 ? from.substring(0, lt).trim() : null;
    }

    // ---- call start ----

    private JsonObject callStart(String caller, JsonObject c, List<Runnable> after) {
        String callee = server.resolveUser(str(c, "to"));
        if (callee == null || server.channelsOf(callee).isEmpty()) {
            return CallServer.status(CallServer.NOT_FOUND);
        }
        String name = displayName(str(c, "from"));
        Leg out = newLeg(caller, null);
        out.sdp = str(c, "sdp");
        offer(out, callee, name == null ? caller : name, caller, out.sdp, after);
        return obj("statusCode", 0, "sessionData", out.id);
    }

    private JsonObject callMe(String anonymous, JsonObject c, List<Runnable> after) {
        CallServer.Sub channel = c == null ? null : server.subscription(str(c, "notifyChannelId"));
        String callee = c == null ? null : server.resolveUser(str(c, "to"));
        if (channel == null || !channel.anonymous || callee == null || server.channelsOf(callee).isEmpty()) {
            return CallServer.status(CallServer.NOT_FOUND);
        }
        String name = displayName(str(c, "from"));
        Leg out = newLeg(anonymous, channel);
        out.sdp = str(c, "sdp");
        offer(out, callee, name == null ? anonymous : name, "anonymous", out.sdp, after);
        return obj("statusCode", 0, "sessionData", out.id);
    }

    /** Makes the callee's leg and sends it the call; the caller hears ringing once it is delivered. */
    private Leg offer(Leg from, String callee, String callerName, String callerNumber, String sdp, List<Runnable> after) {
        Leg in = newLeg(callee, null);
        in.incoming = true;
        link(from, in);
        JsonObject fields = session(in.id, sdp == null ? "" : sdp, null, null);
        fields.add("callNotificationParams", obj("callerDisplayNumber", callerNumber, "callerName", callerName,
                "calleeDisplayNumber", callee));
        fields.add("callDispositionParams", obj("sessionData", in.id, "actions", "reject"));
        Runnable ring = () -> {
            if (legs.containsKey(from.id) && !from.answered) {
                send(from, "ringing", session(from.id, null, null, null), null);
            }
        };
        after.add(() -> send(in, "call", fields, ring));
        return in;
    }

    // ---- answer, reject, end ----

    private void answer(Leg in, String sdp) {
        Leg caller = in.peer();
        if (!legs.containsKey(in.id) || caller == null) {
            return;
        }
        in.sdp = sdp;
        in.answered = true;
        if (in.transfer) {
            // A transfer target answered: the transferor is done, and the transferee is moved over.
            Leg transferor = in.transferor;
            if (transferor != null) {
                send(transferor, "respondCallUpdate", session(transferor.id, caller.sdp, "0", "Session completed"), null);
                drop(transferor);
                caller.peers.remove(transferor);
            }
            caller.swallowRespond = true;
            send(caller, "startCallUpdate", session(caller.id, sdp, null, null), null);
            return;
        }
        caller.answered = true;
        send(caller, "sessionComplete", session(caller.id, sdp, null, null), null);
    }

    /** An incoming leg is refused: the caller's call fails (or the transfer does). */
    private void refuse(Leg in, String code, String reason) {
        Leg caller = in.peer();
        drop(in);
        if (in.transfer) {
            if (in.transferor != null) {
                send(in.transferor, "respondCallUpdate", session(in.transferor.id, null, code, reason), null);
            }
            caller.peers.remove(in);
            if (caller.peers.isEmpty()) {
                drop(caller);
                send(caller, "callEnd", session(caller.id, null, code, reason), null);
            }
            return;
        }
        if (caller != null) {
            drop(caller);
            send(caller, "sessionFail", session(caller.id, null, code, reason), null);
        }
    }

    /** A party ends its leg: before an answer this cancels or refuses, after it ends the call. */
    private void end(Leg leg) {
        if (!legs.containsKey(leg.id)) {
            return;
        }
        if (leg.incoming && !leg.answered) {
            refuse(leg, "486", "Ended by callee");
            return;
        }
        drop(leg);
        for (Leg peer : new ArrayList<>(leg.peers)) {
            peer.peers.remove(leg);
            if (!peer.answered && peer.incoming) {
                drop(peer);
                send(peer, "callCancel", session(peer.id, null, "487", "Cancelled by caller"), null);
            } else if (peer.peers.isEmpty()) {
                drop(peer);
                send(peer, "callEnd", session(peer.id, null, "0", "Ended by remote party"), null);
            }
        }
    }

    private void drop(Leg leg) {
        legs.remove(leg.id);
        for (Leg l : legs.values()) {
            if (l.transferor == leg) {
                l.transferor = null;
            }
        }
    }

    // ---- updates ----

    private boolean mixed(Leg leg) {
        return leg.conference || (leg.peer() != null && leg.peer().conference);
    }

    private void startUpdate(Leg leg, String sdp) {
        if (!legs.containsKey(leg.id)) {
            return;
        }
        leg.sdp = sdp;
        if (mixed(leg) || leg.peer() == null) {
            send(leg, "respondCallUpdate", session(leg.id, mirror(sdp), null, null), null);
        } else {
            send(leg.peer(), "startCallUpdate", session(leg.peer().id, sdp, null, null), null);
        }
    }

    private void respondUpdate(Leg leg, String sdp, String statusCode) {
        if (!legs.containsKey(leg.id)) {
            return;
        }
        boolean refused = statusCode != null && !"0".equals(statusCode) && !"200".equals(statusCode);
        if (!refused) {
            leg.sdp = sdp;
        }
        if (leg.swallowRespond) {
            // The answer to the server's own update (after a transfer) stays here.
            leg.swallowRespond = false;
        } else if (leg.peer() != null && !mixed(leg)) {
            JsonObject fields = session(leg.peer().id, sdp, statusCode, refused ? "Request Pending" : null);
            if ("491".equals(statusCode)) {
                // Glare: the two sides retry after different waits, the caller's side later, as in SIP.
                fields.getAsJsonObject("sessionParams").addProperty("retryAfter", leg.peer().incoming ? "1" : "3");
            }
            send(leg.peer(), "respondCallUpdate", fields, null);
        }
    }

    /** An answer made from an offer: the same media, with send-only and receive-only swapped. */
    private static String mirror(String sdp) {
        if (sdp == null) {
            return "";
        }
        return sdp.replace("a=sendonly", "a=\u0000").replace("a=recvonly", "a=sendonly").replace("a=\u0000", "a=recvonly");
    }

    // ---- transfer and join ----

    private JsonObject transfer(Leg leg, String address, List<Runnable> after) {
        Leg transferee = leg.peer();
        String target = server.resolveUser(address);
        if (transferee == null || mixed(leg) || !leg.answered && !transferee.answered) {
            return CallServer.status(CallServer.NO_SESSION);
        }
        if (target == null || server.channelsOf(target).isEmpty()) {
            return CallServer.status(CallServer.NOT_FOUND);
        }
        // The transferee calls the target; the transferor hears back when the target answers or refuses.
        // The transferee keeps relaying to the transferor (its first peer) until the target answers.
        Leg in = offer(transferee, target, transferee.user, transferee.user, transferee.sdp, after);
        in.transfer = true;
        in.transferor = leg;
        return CallServer.status(0);
    }

    private JsonObject join(CallServer.Req r, JsonObject c, List<Runnable> after) {
        Leg first = own(r, str(c, "firstSessionData"));
        Leg second = own(r, str(c, "secondSessionData"));
        if (first == null || second == null || first == second || first.peer() == null || second.peer() == null) {
            return CallServer.status(CallServer.NO_SESSION);
        }
        Leg conference = newLeg(r.user, null);
        conference.conference = true;
        conference.answered = true;
        conference.sdp = str(c, "sdp");
        for (Leg old : new Leg[] {first, second}) {
            for (Leg member : old.peers) {
                member.peers.remove(old);
                link(conference, member);
            }
            drop(old);
            joined.add(old.id);
        }
        String answer = mirror(conference.sdp);
        after.add(() -> send(conference, "sessionComplete", session(conference.id, answer, null, null), null));
        return obj("statusCode", 0, "sessionData", conference.id);
    }
}
