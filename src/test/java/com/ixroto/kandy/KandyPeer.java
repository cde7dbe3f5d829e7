/*
 * Acts as a second user beside the one logged into the SDK. login gets an access token and device
 * id from the SDK server's REST API, and every later request goes through raw, which adds them as
 * query parameters. json decodes the response envelope and throws unless its status is 0; raw
 * returns bytes unchanged, for content downloads. Tests use send, upload, pending, received and
 * content to exchange messages and files with the SDK user. The static helpers prepare the SDK
 * user's session and the test files.
 */
package com.ixroto.kandy;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.sdkserver.SdkServer;

/** Peer B of the messaging tests, driven over the SDK server stand-in's REST API (the SDK holds one user per process). */
final class KandyPeer {
    /**
     * host is the SDK server's base URL. token holds the API key until login swaps in the user
     * token, and device stays null until then, so the login request carries no device_id.
     */
    final String host, id;
    private String token, device;

    private KandyPeer(String host, String id) {
        this.host = host;
        this.id = id;
    }

    /** The stand-ins with A logged in through the SDK; the host knows the MIME types of the test's files, as a device does. */
    static KandyHarness startAsAnn() throws Exception {
        // The array holds extension and MIME type in turn and is read two at a time. The mappings
        // are added before the SDK starts.
        ShadowMimeTypeMap mimes = Shadows.shadowOf(MimeTypeMap.getSingleton());
        String[] types = {"png", "image/png", "mp3", "audio/mpeg", "mp4", "video/mp4", "txt", "text/plain", "vcf", "text/x-vcard"};
        for (int i = 0; i < types.length; i += 2) mimes.addExtensionMimeTypeMapping(types[i], types[i + 1]);
        KandyHarness h = KandyHarness.start();
        h.login(A);
        return h;
    }

    static final String A = "ann@lorvonia.test", B = "bob@lorvonia.test";

    /** A file of n bytes (a PNG when the name ends so) in the external storage. */
    static File file(String name, int n) throws Exception {
        // Parent directories are created first. A .png name gives an n×n blue bitmap compressed to
        // PNG, so its file size is not n. Any other name gives exactly n bytes from a Random
        // seeded with n, so the same n always yields the same bytes.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".png")) {
                Bitmap b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.BLUE);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                byte[] data = new byte[n];
                new java.util.Random(n).nextBytes(data);
                out.write(data);
            }
        }
        return f;
    }

    /** Logs the user in on a device of its own. */
    static KandyPeer login(SdkServer s, String id) throws Exception {
        KandyPeer p = new KandyPeer(s.getHostUrl(), id);
        // The API key serves as token for the access-token request. "peer-" plus the id names a
        // device of B's own, separate from the SDK's device.
        p.token = s.getApiKey();
        JSONObject r = p.json("POST", "domains/users/accesstokens", null, "user_id", id, "user_password",
                KandyHarness.password(id), "device_native_id", "peer-" + id);
        p.token = r.getString("user_access_token");
        p.device = r.getString("device_id");
        return p;
    }

    /** A request with query pairs k, v, ...; answers the "result". */
    JSONObject json(String method, String path, Object body, String... query) throws Exception {
        // The envelope carries status, message and result. A non-zero status throws with status
        // and message; a missing result answers null.
        JSONObject o = new JSONObject(new String(raw(method, path, body, query), StandardCharsets.UTF_8));
        if (o.getInt("status") != 0) throw new IllegalStateException(o.getInt("status") + " " + o.optString("message"));
        return o.optJSONObject("result");
    }

    byte[] raw(String method, String path, Object body, String... query) throws Exception {
        // Values are URL-encoded but keys and the device id are not. query must hold key-value
        // pairs, since an odd length reads past its end.
        StringBuilder q = new StringBuilder("key=").append(URLEncoder.encode(token, "UTF-8"));
        if (device != null) q.append("&device_id=").append(device);
        for (int i = 0; i < query.length; i += 2) {
            q.append('&').append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
        }
        // Every path lies under /v1.2/ of the host.
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/v1.2/" + path + "?" + q).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            // A byte array is sent raw as octet-stream; any other body is sent as its toString, as
            // JSON.
            c.setRequestProperty("Content-Type", body instanceof byte[] ? "application/octet-stream" : "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the status first sends the request. An error status makes the error stream
        // non-null, so the envelope is read from whichever stream has it.
        c.getResponseCode();
        try (InputStream in = c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toByteArray();
        }
    }

    /** Sends a chat message (to a user, or to a group when group is true); answers its UUID. */
    String send(String to, boolean group, String contentType, JSONObject item) throws Exception {
        // The group flag chooses both the addressing field (group_id or destination) and the
        // endpoint. The returned UUID lets the receiving side find the message.
        String uuid = UUID.randomUUID().toString();
        JSONObject m = new JSONObject().put("UUID", uuid).put("messageType", "CHAT").put("sender", id)
                .put(group ? "group_id" : "destination", to).put("contentType", contentType).put("message", item);
        json("POST", group ? "users/chatgroups/chatgroup/messages" : "devices/messages", new JSONObject().put("message", m));
        return uuid;
    }

    /** Whether the file is a thumbnail of the stand-in (a JPEG made from the content). */
    static boolean isThumbnail(File f) throws Exception {
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        // FF D8 is the JPEG start-of-image marker; a file of two bytes or fewer never counts.
        return b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    static JSONObject text(String s) throws Exception {
        return new JSONObject().put("mimeType", "text/plain").put("text", s);
    }

    /** Uploads content under a new UUID; answers the UUID. */
    String upload(byte[] data, String mime) throws Exception {
        // The UUID and MIME type go in the query, and the data goes as an octet-stream body
        // through raw.
        String uuid = UUID.randomUUID().toString();
        json("POST", "devices/content", data, "content_uuid", uuid, "content_type", mime);
        return uuid;
    }

    /** The events waiting for this device. */
    List<JSONObject> pending() throws Exception {
        // Fetches the device's current list anew on each call.
        JSONArray a = json("GET", "devices/messages", null).getJSONArray("messages");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** The waiting events of a type ("chat", "chatRemoteAck", "chatGroupInvite", ...). */
    List<JSONObject> pending(String type) throws Exception {
        // Filters by messageType with an exact, case-sensitive match.
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : pending()) if (type.equals(e.getString("messageType"))) l.add(e);
        return l;
    }

    /** Marks events received (the server acks chat messages to their senders). */
    void received(List<JSONObject> events) throws Exception {
        JSONArray ids = new JSONArray();
        // The UUIDs are sent as a JSON array string in the messages query parameter.
        for (JSONObject e : events) ids.put(e.getString("UUID"));
        json("DELETE", "devices/messages", null, "messages", ids.toString());
    }

    /** Downloads uploaded content, or its thumbnail. */
    byte[] content(String uuid, boolean thumbnail) throws Exception {
        // Uses raw because the answer is file bytes, not a JSON envelope.
        return raw("GET", thumbnail ? "devices/content/thumbnail" : "devices/content", null, "content_uuid", uuid);
    }
}
