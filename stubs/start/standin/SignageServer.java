/*
 * Stands for the signage portal's server, on 127.0.0.1 (ephemeral port): the signage API under
 * /signage/v1 (pairing, manifest with ETag/304, heartbeat with queued commands, command results),
 * approve(code) for the person at the portal, media files from a folder under /media/
 * (Range/206/416), PUT uploads, and /download/latest.json plus the APK for the update check.
 * Everything it receives is kept in public lists for tests and the start.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SignageServer {
    /** One pairing as issued by POST /pair. */
    public static final class Pair {
        public final String id, code, secret, enrol;
        public final Instant expiresAt;
        public volatile String token;
        Pair(String id, String code, String secret, Instant expiresAt, String enrol) {
            this.id = id; this.code = code; this.secret = secret; this.expiresAt = expiresAt; this.enrol = enrol;
        }
    }

    public final List<JSONObject> pairRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> heartbeats = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> plays = Collections.synchronizedList(new ArrayList<>());
    /** Bodies of POST /commands/{id}/done, each with "id" added. */
    public final List<JSONObject> results = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** "METHOD path status" plus the Range (media), Content-Type (PUT) or If-None-Match header when sent. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, Pair> pairings = new ConcurrentHashMap<>();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** pollS and lifetime handed out with new pairings. */
    public volatile int pollS = 3, expiresInS = 900;
    /** An enrol key that approves its pairing at once (null = none). */
    public volatile String enrolKey;
    /** When >= 0, the next media response stops after this many bytes (a broken transfer). */
    public volatile long cutAfter = -1;
    /** When set, /download/latest.json answers exactly this text (altered or broken update offers). */
    public volatile String latestJson;

    private final HttpServer http;
    private final File mediaDir;
    private final List<JSONObject> queue = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String manifest;
    private volatile File apk;
    private volatile int versionCode;
    private volatile String versionName;

    public SignageServer(File mediaDir) throws IOException {
        this.mediaDir = mediaDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            try { handle(ex); } catch (Exception e) { send(ex, 500, text(String.valueOf(e))); } finally { ex.close(); }
        });
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public void setManifest(String json) { manifest = json; }

    public void setManifest(File file) throws IOException { manifest = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8); }

    /** The update offered by latest.json: this APK under that version. */
    public void setUpdate(File apk, int versionCode, String versionName) { this.apk = apk; this.versionCode = versionCode; this.versionName = versionName; }

    /** Queues a command for the next heartbeat and returns its id. */
    public String queue(String kind, String uploadUrl) {
        String id = UUID.randomUUID().toString();
        try {
            synchronized (queue) { queue.add(new JSONObject().put("id", id).put("kind", kind).putOpt("uploadUrl", uploadUrl)); }
        } catch (org.json.JSONException e) { throw new IllegalArgumentException(e); }
        return id;
    }

    /** The portal approves the pending pairing showing this code; false when there is none. */
    public boolean approve(String code) {
        for (Pair p : pairings.values()) {
            if (p.code.equals(code) && p.token == null && Instant.now().isBefore(p.expiresAt)) {
                String token = hex(24);
                tokens.add(token);
                p.token = token;
                return true;
            }
        }
        return false;
    }

    /** The portal removes the device: its token gets 401 from now on. */
    public void revoke(String token) { tokens.remove(token); }

    private void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        String api = path.startsWith("/signage/v1/") ? path.substring(11) : null;
        if (method.equals("PUT")) {
            uploads.put(path, in);
            send(ex, 200, text("{}"));
        } else if (path.startsWith("/media/")) {
            media(ex, new File(mediaDir, path.substring(7)));
        } else if (path.equals("/download/latest.json") && latestJson != null) {
            send(ex, 200, text(latestJson));
        } else if (path.equals("/download/latest.json") && apk != null) {
            send(ex, 200, text(new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
                .put("url", baseUrl() + "/download/" + apk.getName()).put("sha256", sha256(Files.readAllBytes(apk.toPath()))).toString()));
        } else if (apk != null && path.equals("/download/" + apk.getName())) {
            send(ex, 200, Files.readAllBytes(apk.toPath()));
        } else if ("POST".equals(method) && "/pair".equals(api)) {
            JSONObject body = new JSONObject(utf8(in));
            pairRequests.add(body);
            Pair p = new Pair(UUID.randomUUID().toString(), String.format("%06d", random.nextInt(1_000_000)), hex(16),
                Instant.now().plusSeconds(expiresInS), body.optString("enrol", null));
            pairings.put(p.id, p);
            if (p.enrol != null && p.enrol.equals(enrolKey)) approve(p.code);
            send(ex, 200, text(new JSONObject().put("pairingId", p.id).put("code", p.code).put("secret", p.secret)
                .put("expiresAt", p.expiresAt.toString()).put("pollS", pollS).put("portalUrl", baseUrl() + "/portal").toString()));
        } else if (api != null && api.startsWith("/pair/")) {
            Pair p = pairings.get(api.substring(6));
            if (p == null) send(ex, 404, text("{}"));
            else if (!p.secret.equals(ex.getRequestHeaders().getFirst("x-pair-secret"))) send(ex, 403, text("{}"));
            else if (p.token != null) send(ex, 200, text(new JSONObject().put("status", "paired").put("token", p.token).toString()));
            else send(ex, 200, text(new JSONObject().put("status", Instant.now().isBefore(p.expiresAt) ? "pending" : "expired").toString()));
        } else if (api != null && !tokens.contains(bearer(ex))) {
            send(ex, 401, text("{\"error\":\"unauthorized\"}"));
        } else if ("/manifest".equals(api)) {
            String m = manifest, match = ex.getRequestHeaders().getFirst("If-None-Match");
            if (m == null) { send(ex, 404, text("{}")); return; }
            // The tag is the first 16 hex digits of the manifest's SHA-256, in quotes. The first
            // If-None-Match value must equal it exactly, so a list of tags or a weak "W/" tag gets
            // 200 here, where HTTP conditional rules would match it and give 304.
            String etag = '"' + sha256(text(m)).substring(0, 16) + '"';
            ex.getResponseHeaders().set("ETag", etag);
            send(ex, etag.equals(match) ? 304 : 200, etag.equals(match) ? new byte[0] : text(m));
        } else if ("POST".equals(method) && "/heartbeat".equals(api)) {
            JSONObject body = new JSONObject(utf8(in));
            heartbeats.add(body);
            JSONArray sent = body.optJSONArray("plays");
            for (int i = 0; sent != null && i < sent.length(); i++) plays.add(sent.getJSONObject(i));
            JSONArray commands = new JSONArray();
            synchronized (queue) { queue.forEach(commands::put); queue.clear(); }
            send(ex, 200, text(new JSONObject().put("commands", commands).toString()));
        } else if ("POST".equals(method) && api != null && api.matches("/commands/[^/]+/done")) {
            results.add(new JSONObject(utf8(in)).put("id", api.split("/")[2]));
            send(ex, 200, text("{}"));
        } else {
            send(ex, 404, text("{}"));
        }
    }

    /** 200 with the whole file, 206 from "Range: bytes=N-", 416 when N is past the end. */
    private void media(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) { send(ex, 404, text("{}")); return; }
        byte[] all = Files.readAllBytes(f.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open form "bytes=N-" is parsed. Any other Range header counts as N = 0 and is
        // still answered 206 with the whole file, where a server following HTTP range rules would
        // send only the bytes asked for.
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= all.length && range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(ex, 416, new byte[0]);
            return;
        }
        byte[] out = java.util.Arrays.copyOfRange(all, from, all.length);
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        long cut = cutAfter;
        cutAfter = -1;
        log(ex, range != null ? 206 : 200);
        ex.sendResponseHeaders(range != null ? 206 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        // With a cut set, fewer bytes are written than the length declared in the headers, so the
        // client sees the body end early. Because cutAfter was reset before this write, only this
        // one response is cut.
        os.write(out, 0, (int) (cut >= 0 ? Math.min(cut, out.length) : out.length));
        os.flush();
    }

    private void send(HttpExchange ex, int code, byte[] body) throws IOException {
        log(ex, code);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private void log(HttpExchange ex, int code) {
        String extra = ex.getRequestHeaders().getFirst(ex.getRequestURI().getPath().startsWith("/media/") ? "Range"
            : ex.getRequestMethod().equals("PUT") ? "Content-Type" : "If-None-Match");
        log.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + code + (extra != null ? " " + extra : ""));
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String sha256(byte[] data) throws IOException {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) { throw new IOException(e); }
    }

    private static byte[] text(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static String utf8(byte[] b) { return new String(b, StandardCharsets.UTF_8); }
}
