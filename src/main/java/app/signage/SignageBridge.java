/*
 * Each method casts the single delegate field to the type it needs, so an instance answers only
 * the methods that match what its constructor stored, and a wrong mix fails with
 * ClassCastException. One group talks to the signage HTTP API for pairing, pair polling,
 * heartbeat, manifest fetch and command acknowledgement. It keeps the device token AES-GCM
 * encrypted under a key held in the Android keystore, reaching preferences through a nested
 * SignageBridge. Another group keeps cues sorted by start time and answers which cue is active and
 * when the active set next changes. Others forward media and load callbacks, reschedule manifest
 * reloads with retry delays, merge chunk indices keyed by first start time, hold a bounded deque
 * of play events written out as JSON, and log profile-install results.
 */
package app.signage;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.profileinstaller.ProfileInstallReceiver;

import app.signage.a_2;
import app.signage.f_2;

import c0.j_2;
import c0.p_2;
import c0.s_2;

import c1.i_2;

import f0.i0_2;
import f0.j0_2;
import f0.n_2;

import h.d0_2;
import h.f1_2;
import h.w0_2;

import java.time.Instant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import k.h0_2;

import app.signage2.PlayEvent;

import app.net.ApiException;
import app.net.Command;
import app.net.Unpaired;
import app.net.HttpKt;
import app.net.HttpResp;
import app.net.ManifestResp;
import app.net.Paired;
import app.net.Pairing;
import app.net.Pending;
import app.net.RetryableException;

import app.signage3.AppSettingsHolder;

import app.gallery.ContentHolder;
import app.gallery.SlideTransition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.r_2;
import q.t0_2;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import y.d1_2;
import y.e1_2;
import y.k1_2;
import y.t_2;
import y.z_2;

import com.google.common.primitives.Longs;

public final class SignageBridge implements a_2, f_2, j_2, j0_2, e1.d_2, ContentHolder, r1.e_2, d1_2 {
    /**
     * Set by a constructor and then cast by every method that reads it; no method checks its type
     * first.
     */
    public Object delegate;

    /**
     * Wraps an existing object, such as SharedPreferences, a nested SignageBridge for the token
     * methods, an AppSettingsHolder for apiUrl, or a list of cues.
     */
    public SignageBridge(Object object) {
        delegate = object;
    }

    /**
     * Stores the tail of list as an ArrayDeque, the form toJson and dropOldest cast delegate to.
     */
    public SignageBridge(List list) {
        initFromList(list);
    }

    /**
     * Picks a fresh container by kind; any kind not listed, such as 0, gets an empty ArrayList,
     * the form the cue methods need, and kind 10 gets an empty ArrayDeque through initFromList.
     */
    public SignageBridge(int kind) {
        switch (kind) {
            case 1:
                delegate = new b0.b_2(6);
                return;
            case 5:
                delegate = new CopyOnWriteArrayList<>();
                return;
            case 9:
                delegate = new LinkedHashMap<>();
                return;
            case 10:
                initFromList(CollectionsKt.emptyList());
                return;
            case 15:
                delegate = new HashMap<>();
                return;
            case 21:
                delegate = new Object();
                return;
            case 25:
                delegate = new s.d_2(5, 1.0F, false, 0);
                return;
            case 28:
                delegate = new SparseArray<>();
                return;
            default:
                delegate = new ArrayList<>();
                return;
        }
    }

    /**
     * Leaves delegate null, so it must be assigned before any method that reads it is called.
     */
    public SignageBridge() {
    }

    public SharedPreferences getPreferences() {
        return (SharedPreferences) delegate;
    }

    // Keeps at most the last 500 entries of the given list.
    private void initFromList(List list) {
        int size = list.size();
        List kept;
        // Example: a list of 650 entries keeps indices 150 to 649, while a list of 500 or fewer is
        // copied whole.
        if (500 >= size) {
            kept = CollectionsKt.toList(list);
        } else {
            ArrayList last = new ArrayList<>(500);
            // Random-access lists are read by index; other lists start a list iterator at size -
            // 500 so that the head is not walked once per get.
            if (list instanceof RandomAccess) {
                for (int i = size - 500; i < size; i++) {
                    last.add(list.get(i));
                }
            } else {
                Iterator iterator = list.listIterator(size - 500);
                while (iterator.hasNext()) {
                    last.add(iterator.next());
                }
            }
            kept = last;
        }
        delegate = new ArrayDeque(kept);
    }

    /**
     * Used by every authenticated call; token is not checked, so a null token yields the text
     * "Bearer null".
     */
    public static Map authHeaders(String token) {
        String value = "Bearer " + token;
        return MapsKt.mapOf(new Pair("Authorization", value));
    }

    public static o2.d_2 newEmptyHolder(a.a_2 source) {
        new i_2(7);
        new HashMap<>();
        throw null;
    }

    /**
     * A 401 becomes RetryableException, any other failing status becomes ApiException carrying at
     * most the first 200 characters of the body, and a success returns the "data" object if
     * present, else the whole object. A body that is not JSON raises JSONException, which rethrow
     * passes on unchanged.
     */
    public static JSONObject parseResponse(HttpResp response) {
        try {
            int code = response.code;
            String body = response.body;
            // Checked before isSuccess so that callers can tell an auth failure apart from other
            // errors.
            if (code == 401) {
                throw new RetryableException();
            }
            if (!response.isSuccess()) {
                throw new ApiException(StringsKt.take(body, 200));
            }
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return json;
            }
            return data;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the key stored under "signage-token", or creates a 256-bit AES key for GCM with no
     * padding, with encrypt and decrypt purposes (flags 3), under that alias on first use. An
     * entry under the alias that is not a SecretKey is ignored and a new key is generated in its
     * place.
     */
    public static SecretKey getOrCreateTokenKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        SecretKey secretKey = null;
        // The keystore must be loaded before getKey; null passes no input stream.
        keyStore.load(null);
        Key existing = keyStore.getKey("signage-token", null);
        if (existing instanceof SecretKey) {
            secretKey = (SecretKey) existing;
        }
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("signage-token", 3).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return generator.generateKey();
    }

    /**
     * Logs the name of a profile-install result code, then stores the code as the receiver's
     * result code. Codes 6, 7 and 8 are logged as errors with data cast to Throwable. Any code not
     * listed, such as 9, logs an empty message but is still stored.
     */
    @Override
    public void B(int code, Object data) {
        String message;
        switch (code) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) data);
        }
        ((ProfileInstallReceiver) delegate).setResultCode(code);
    }

    /**
     * Acknowledges a command by POSTing {"ok": ok} to /commands/<id>/done, adding "error" cut to
     * 300 characters only when error is non-null. The parsed reply is discarded, so only its
     * status matters: a 401 or a failing status throws.
     */
    public void commandDone(String token, String commandId, boolean ok, String error) {
        try {
            JSONObject json = new JSONObject().put("ok", ok);
            if (error != null) {
                json.put("error", StringsKt.take(error, 300));
            }
            String url = apiUrl("/commands/" + commandId + "/done");
            Map headers = authHeaders(token);
            String body = json.toString();
            byte[] bytes = body.getBytes(Charsets.UTF_8);
            parseResponse(HttpKt.httpRequest(url, "POST", headers, bytes, "application/json"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public r.g_2 getCryptoType(d0_2 format) {
        return r.g_2.e;
    }

    public n.a_2 getCryptoConfig() {
        return null;
    }

    public r.b_2 getError() {
        return (r.b_2) delegate;
    }

    // Index of the first cue starting after the given time.
    public int indexAfter(long timeUs) {
        // Assumes cues are sorted by start, as p keeps them, and returns cues.size() when none
        // starts after timeUs. Example: starts 0, 100 and 200 with timeUs 100 give 2, because an
        // equal start does not count as after.
        ArrayList cues = (ArrayList) delegate;
        for (int i = 0; i < cues.size(); i++) {
            if (timeUs < ((e1.a_2) cues.get(i)).b) {
                return i;
            }
        }
        return cues.size();
    }

    public UUID getSchemeUuid() {
        return h.i_2.a;
    }

    public int getState() {
        return 1;
    }

    // The stored token is Base64 of a 12-byte GCM IV followed by the ciphertext.
    public String loadToken() {
        try {
            // Here delegate is a SignageBridge that wraps SharedPreferences; a missing "tok" entry
            // returns null.
            String stored = ((SharedPreferences) ((SignageBridge) delegate).delegate).getString("tok", null);
            if (stored != null) {
                // Flag 2 is NO_WRAP, matching the encoding that saveToken uses.
                byte[] data = Base64.decode(stored, 2);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 2 is decrypt, with a 128-bit tag and the first 12 bytes as IV; data shorter
                // than 12 bytes or altered ciphertext throws and ends in null.
                cipher.init(2, getOrCreateTokenKey(), new GCMParameterSpec(128, data, 0, 12));
                byte[] plain = cipher.doFinal(data, 12, data.length - 12);
                Charset charset = Charsets.UTF_8;
                return new String(plain, charset);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * POSTs the heartbeat body and turns the reply's "commands" array into Command objects; a
     * reply without that array gives an empty list.
     */
    public List<Command> heartbeat(String token, JSONObject body) throws UnsupportedEncodingException {
        String url = apiUrl("/heartbeat");
        Map headers = authHeaders(token);
        String json = body.toString();
        byte[] bytes = json.getBytes(Charsets.UTF_8);
        JSONArray array = parseResponse(HttpKt.httpRequest(url, "POST", headers, bytes, "application/json")).optJSONArray("commands");
        if (array == null) {
            return CollectionsKt.emptyList();
        }
        int length = array.length();
        int keptIndex = 0;
        // This first pass skips array entries that are not JSON objects.
        IntRange range = RangesKt.until(0, length);
        ArrayList objects = new ArrayList<>();
        Iterator iterator = range.iterator();
        while (true) {
            IntIterator rangeIterator = (IntIterator) iterator;
            if (!rangeIterator.hasNext()) {
                break;
            }
            JSONObject object = array.optJSONObject(rangeIterator.nextInt());
            if (object != null) {
                objects.add(object);
            }
        }
        ArrayList commands = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(objects, 10));
        int size = objects.size();
        int index = 0;
        while (index < size) {
            Object item = objects.get(index);
            index++;
            JSONObject object = (JSONObject) item;
            String id = object.optString("id");
            String kind = object.optString("kind");
            String uploadUrl = object.optString("uploadUrl");
            // A blank or missing uploadUrl becomes null, so callers only need to test for null.
            if (StringsKt.isBlank(uploadUrl)) {
                uploadUrl = null;
            }
            commands.add(new Command(id, kind, uploadUrl));
        }
        // Commands without an id are dropped.
        ArrayList valid = new ArrayList<>();
        int commandCount = commands.size();
        while (keptIndex < commandCount) {
            Object item = commands.get(keptIndex);
            keptIndex++;
            if (!StringsKt.isBlank(((Command) item).id)) {
                valid.add(item);
            }
        }
        return valid;
    }

    /**
     * GETs /manifest with the bearer header, adding If-None-Match only when etag is non-null.
     */
    public ManifestResp fetchManifest(String token, String etag) {
        try {
            Map headers = authHeaders(token);
            Map conditional = etag != null ? MapsKt.mapOf(new Pair("If-None-Match", etag)) : MapsKt.emptyMap();
            AbstractMap allHeaders = new LinkedHashMap<>(headers);
            allHeaders.putAll(conditional);
            HttpResp response = HttpKt.httpRequest(apiUrl("/manifest"), "GET", allHeaders, null, "application/json");
            String body = response.body;
            int code = response.code;
            // 304 is not a success code, so it must be handled before isSuccess(). It returns the
            // caller's own etag and a null body, so the caller keeps what it has.
            if (code == 304) {
                return new ManifestResp(304, etag, null);
            }
            if (code == 401) {
                throw new RetryableException();
            }
            if (!response.isSuccess()) {
                throw new ApiException(StringsKt.take(body, 200));
            }
            // The new etag is read from the headers map under the lowercase key "etag" and is null
            // if that key is absent.
            return new ManifestResp(code, (String) response.headers.get("etag"), body);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Concatenates all stored chunk indices into one.
    public h0.i_2 mergeChunkIndices() {
        // Four parallel lists gather each index's arrays in the map's insertion order, which
        // addChunkIndex sets, so indices are joined in the order they were first added.
        ArrayList sizes = new ArrayList<>();
        ArrayList offsets = new ArrayList<>();
        ArrayList durations = new ArrayList<>();
        ArrayList times = new ArrayList<>();
        for (h0.i_2 chunk : (Collection<h0.i_2>) ((LinkedHashMap) delegate).values()) {
            sizes.add(chunk.b);
            offsets.add(chunk.c);
            durations.add(chunk.d);
            times.add(chunk.e);
        }
        // The int arrays are joined by hand: their lengths are summed as a long, which must fit in
        // an int or checkArgument throws IllegalArgumentException. Example: lengths 3 and 4 give a
        // 7-element array, with the second copy starting at position 3.
        int[][] sizeArrays = (int[][]) sizes.toArray(new int[sizes.size()][]);
        long total = 0L;
        for (int[] sizeArray : sizeArrays) {
            total += (long) sizeArray.length;
        }
        int totalInt = (int) total;
        com.google.common.base.Preconditions.checkArgument(total == totalInt, "the total number of elements (%s) in the arrays must fit in an int", total);
        int[] allSizes = new int[totalInt];
        int position = 0;
        for (int[] sizeArray : sizeArrays) {
            System.arraycopy(sizeArray, 0, allSizes, position, sizeArray.length);
            position += sizeArray.length;
        }
        // Guava's Longs.concat joins the long arrays in the same order, so entry i lines up across
        // all four arrays.
        long[] allOffsets = Longs.concat((long[][]) offsets.toArray(new long[offsets.size()][]));
        long[] allDurations = Longs.concat((long[][]) durations.toArray(new long[durations.size()][]));
        long[] allTimes = Longs.concat((long[][]) times.toArray(new long[times.size()][]));
        return new h0.i_2(allSizes, allOffsets, allDurations, allTimes);
    }

    /**
     * Logs the error and posts it to the dispatcher's handler if one exists; with no handler the
     * error is only logged.
     */
    public void onAudioSinkError(Exception error) {
        k.a_2.e("MediaCodecAudioRenderer", "Audio sink error", error);
        i0_2 dispatcher = ((t0_2) delegate).T0;
        Handler handler = dispatcher.b;
        if (handler != null) {
            handler.post(new r_2(dispatcher, error, 7));
        }
    }

    public void onPeriodPrepared() {
        s.l_2 period = (s.l_2) delegate;
        // Decrements period.x and returns while it is still positive; only the call that brings it
        // to zero or below builds and publishes the combined array.
        if (--period.x > 0) {
            return;
        }
        s.r_2[] children = period.z;
        // Two passes: the first sums each child's count to size the array, and the second copies
        // entries in child order; child.u() is called before each read of child.O.
        int total = 0;
        for (s.r_2 child : children) {
            child.u();
            total += child.O.a;
        }
        w0_2[] groups = new w0_2[total];
        s.r_2[] childrenAgain = period.z;
        int groupIndex = 0;
        for (s.r_2 child : childrenAgain) {
            child.u();
            int count = child.O.a;
            int i = 0;
            while (i < count) {
                child.u();
                groups[groupIndex] = child.O.a(i);
                i++;
                groupIndex++;
            }
        }
        // The combined array is stored on period before period.w is called with it.
        period.y = new k1_2(groups);
        ((z_2) period.w).u(period);
    }

    /**
     * POSTs to /pair without an auth header; pairingId, code and secret must be present, or
     * getString throws JSONException.
     */
    public Pairing startPairing(JSONObject body) throws UnsupportedEncodingException, JSONException {
        String url = apiUrl("/pair");
        String json = body.toString();
        byte[] bytes = json.getBytes(Charsets.UTF_8);
        Long expiresAtMs = null;
        JSONObject data = parseResponse(HttpKt.httpRequest(url, "POST", MapsKt.emptyMap(), bytes, "application/json"));
        String pairingId = data.getString("pairingId");
        String code = data.getString("code");
        String secret = data.getString("secret");
        // optString returns "" rather than null for a missing key, so the blank check is what
        // detects absence; an unparsable timestamp is ignored and the default used.
        String expiresAt = data.optString("expiresAt");
        if (expiresAt != null) {
            try {
                if (!StringsKt.isBlank(expiresAt)) {
                    expiresAtMs = Instant.parse(expiresAt).toEpochMilli();
                }
            } catch (Exception ignored) {}
        }
        // Defaults to 15 minutes from now; the poll interval is clamped to 2..30 seconds.
        long expiry = expiresAtMs != null ? expiresAtMs.longValue() : System.currentTimeMillis() + 900000;
        // Example: pollS 1 becomes 2, pollS 45 becomes 30, and a missing pollS gives 3.
        int pollSeconds = RangesKt.coerceIn(data.optInt("pollS", 3), 2, 30);
        String portalUrl = data.optString("portalUrl");
        return new Pairing(pairingId, code, secret, expiry, pollSeconds, portalUrl);
    }

    public state.PairingResult pollPairing(Pairing pairing) throws UnsupportedEncodingException {
        // Authenticates with the pairing secret in x-pair-secret rather than a bearer token.
        String url = apiUrl("/pair/".concat(pairing.pairingId));
        String secret = pairing.secret;
        Map headers = MapsKt.mapOf(new Pair("x-pair-secret", secret));
        String token = null;
        HttpResp response = HttpKt.httpRequest(url, "GET", headers, null, "application/json");
        int code = response.code;
        // 404 and 410 both mean the pairing is gone and return Unpaired without reading the body.
        // Any other failure goes through parseResponse and throws, with 401 becoming
        // RetryableException.
        if (code != 404 && code != 410) {
            JSONObject data = parseResponse(response);
            String status = data.optString("status");
            // A "paired" status without a non-blank token returns Pending, so polling continues.
            if ("paired".equals(status)) {
                String value = data.optString("token");
                if (!StringsKt.isBlank(value)) {
                    token = value;
                }
                if (token != null) {
                    return new Paired(token);
                }
                return Pending.INSTANCE;
            }
            // Only "expired" falls through to Unpaired here; any other or missing status counts as
            // Pending.
            if (!"expired".equals(status)) {
                return Pending.INSTANCE;
            }
        }
        return Unpaired.INSTANCE;
    }

    public void acquire(r.d_2 dispatcher) {}

    public boolean requiresSecureDecoder(String mimeType) {
        return false;
    }

    /**
     * A null token clears the entry. Otherwise the token is encrypted and stored as Base64
     * (NO_WRAP) of the IV followed by the ciphertext, the layout loadToken reads.
     */
    public void saveToken(String token) {
        try {
            SharedPreferences prefs = (SharedPreferences) ((SignageBridge) delegate).delegate;
            if (token == null) {
                prefs.edit().putString("tok", null).apply();
                return;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is encrypt; no IV is passed, so the cipher generates one, which getIV reads
            // after init.
            cipher.init(1, getOrCreateTokenKey());
            byte[] iv = cipher.getIV();
            byte[] bytes = token.getBytes(Charsets.UTF_8);
            byte[] encrypted = cipher.doFinal(bytes);
            int ivLength = iv.length;
            int encryptedLength = encrypted.length;
            // Example: a 12-byte IV and 40 bytes of ciphertext give a 52-byte array, with the IV
            // in bytes 0 to 11.
            byte[] combined = Arrays.copyOf(iv, ivLength + encryptedLength);
            System.arraycopy(encrypted, 0, combined, ivLength, encryptedLength);
            String encoded = Base64.encodeToString(combined, 2);
            prefs.edit().putString("tok", encoded).apply();
        } catch (Throwable thrown) {
            // Keystore and cipher errors propagate unchanged here, whereas loadToken swallows
            // them.
            throw rethrow(thrown);
        }
    }

    /**
     * Synchronized like dropOldest on the same instance, so the deque is not trimmed while it is
     * walked; each element must be a PlayEvent.
     */
    public synchronized String toJson() {
        JSONArray array = new JSONArray();
        Iterator iterator = ((ArrayDeque) delegate).iterator();
        while (iterator.hasNext()) {
            array.put(((PlayEvent) iterator.next()).toJson());
        }
        return array.toString();
    }

    public String apiUrl(String path) {
        String baseUrl = ((AppSettingsHolder) delegate).baseUrl();
        // Trailing slashes are stripped so base and path join cleanly. Example: base "host/api//"
        // with path "/heartbeat" gives "host/api/signage/v1/heartbeat".
        return StringsKt.trimEnd(baseUrl, '/') + "/signage/v1" + path;
    }

    @Override
    public int a(long timeUs) {
        // Reports 0 for negative times and -1 for all others.
        if (timeUs < 0L) {
            return 0;
        }
        return -1;
    }

    @Override
    public void b(f1_2 value) {}

    /**
     * Returns the payload of the latest cue started by timeUs, or an empty list if no cue has
     * started or that cue has already ended.
     */
    @Override
    public ImmutableList c(long timeUs) {
        int index = indexAfter(timeUs);
        if (index == 0) {
            return ImmutableList.of();
        }
        ArrayList cues = (ArrayList) delegate;
        index--;
        e1.a_2 cue = (e1.a_2) cues.get(index);
        long end = cue.d;
        // An end of -9223372036854775807 is treated as unset, so such a cue stays active until a
        // later cue starts.
        if (end != -9223372036854775807L && timeUs >= end) {
            return ImmutableList.of();
        }
        return cue.a;
    }

    @Override
    public void clear() {
        ((ArrayList) delegate).clear();
    }

    @Override
    public void d(c0.l_2 loadable, long elapsedMs, long loadDurationMs, boolean released) {
        s_2 parsing = (s_2) loadable;
        d0.g_2 tracker = (d0.g_2) delegate;
        // Returns at once when tracker.j is false; otherwise the event is built from parsing and
        // the two timings and forwarded.
        if (!tracker.j) {
            return;
        }
        t_2 info = d0.g_2.a(parsing, elapsedMs, loadDurationMs);
        r.d_2 dispatcher = tracker.f;
        dispatcher.b(info, 8, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    @Override
    public void release() {}

    /**
     * Returns the next time after timeUs at which the active cues change, or Long.MIN_VALUE if
     * there is none. Example: cues [0,50) and [100,...) give 50 at timeUs 20, because the earlier
     * cue ends before the next one starts, and give 100 at timeUs 60.
     */
    @Override
    public long f(long timeUs) {
        ArrayList cues = (ArrayList) delegate;
        if (cues.isEmpty()) {
            return Long.MIN_VALUE;
        }
        if (timeUs < ((e1.a_2) cues.get(0)).b) {
            return ((e1.a_2) cues.get(0)).b;
        }
        for (int i = 1; i < cues.size(); i++) {
            e1.a_2 cue = (e1.a_2) cues.get(i);
            long start = cue.b;
            if (timeUs < start) {
                long previousEnd = ((e1.a_2) cues.get(i - 1)).d;
                if (previousEnd != -9223372036854775807L && previousEnd > timeUs && previousEnd < start) {
                    return previousEnd;
                }
                return start;
            }
        }
        // Once every start has passed, the last cue's end is the only candidate, and only if it is
        // set and still ahead.
        long lastEnd = ((e1.a_2) Iterables.getLast(cues)).d;
        if (lastEnd != -9223372036854775807L && timeUs < lastEnd) {
            return lastEnd;
        }
        return Long.MIN_VALUE;
    }

    /**
     * On a successful load this stores the new manifest, reports it, updates the reload URI,
     * schedules the next load and dispatches the completed event, doing nothing if tracker.j is
     * false.
     */
    @Override
    public void g(c0.l_2 loadable, long elapsedMs, long loadDurationMs) {
        s_2 parsing = (s_2) loadable;
        if (!((d0.g_2) delegate).j) {
            return;
        }
        d0.c_2 manifest = (d0.c_2) parsing.f;
        d0.g_2 tracker = (d0.g_2) delegate;
        tracker.g = manifest;
        tracker.c.d(new d0.d_2(0, this, manifest));
        d0.g_2 updated = (d0.g_2) delegate;
        Uri uri = updated.d;
        Uri reloadUri = manifest.c;
        if (reloadUri != null) {
            String reloadString = reloadUri.toString();
            // When k.a_2.h gives a first value other than -1 for the reload string, that URI
            // replaces the current one outright; otherwise the two are combined through k.a_2.p.
            if (reloadString != null && k.a_2.h(reloadString)[0] != -1) {
                uri = reloadUri;
            } else {
                uri = k.a_2.p(uri.toString(), reloadUri.toString());
            }
        }
        updated.d = uri;
        long timeToLive = manifest.b;
        // Example: a time-to-live of 60000 schedules the reload after 60000 ms, and an unset one
        // falls back to 300000 ms.
        long delayMs = timeToLive == -9223372036854775807L ? 300000L : timeToLive;
        h0_2 handler = ((d0.g_2) delegate).h;
        d0.g_2 scheduled = (d0.g_2) delegate;
        d0.e_2 reload = new d0.e_2(scheduled, 0);
        handler.a.postDelayed(reload, delayMs);
        t_2 info = d0.g_2.a(parsing, elapsedMs, loadDurationMs);
        r.d_2 dispatcher = ((d0.g_2) delegate).f;
        dispatcher.c(info, 8, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    @Override
    public long h(int index) {
        o2.d_2.f(index == 0);
        return 0L;
    }

    @Override
    public void attach(SlideTransition value) {
        value.invoke();
    }

    @Override
    public View getView() {
        return (FrameLayout) delegate;
    }

    @Override
    public void k() {
        // Acts only when renderer.n1 holds a surface: it posts an f0.h0_2 with that surface and
        // the current elapsedRealtime if a handler exists, and sets q1 either way.
        n_2 renderer = (n_2) delegate;
        Surface surface = renderer.n1;
        if (surface != null) {
            i0_2 dispatcher = renderer.U0;
            Handler handler = dispatcher.b;
            if (handler != null) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                handler.post(new f0.h0_2(dispatcher, surface, elapsedRealtime));
            }
            renderer.q1 = true;
        }
    }

    @Override
    public List l(long timeUs) {
        // Non-negative times get the whole delegate list and negative times an empty list.
        if (timeUs >= 0L) {
            return (List) delegate;
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public void m(e1_2 source) {
        s.l_2 period = (s.l_2) delegate;
        ((d1_2) period.w).m(period);
    }

    @Override
    public void n() {
        n_2 renderer = (n_2) delegate;
        // Calls S0(0, 1) only while the renderer holds a surface.
        if (renderer.n1 != null) {
            renderer.S0(0, 1);
        }
    }

    /**
     * Always returns p_2.e, and when tracker.j is set also picks the next reload delay, reports
     * the error and says whether loading stopped.
     */
    @Override
    public c0.i_2 o(c0.l_2 loadable, long elapsedMs, long loadDurationMs, IOException error, int errorCount) {
        s_2 parsing = (s_2) loadable;
        d0.g_2 tracker = (d0.g_2) delegate;
        boolean active = tracker.j;
        c0.i_2 action = p_2.e;
        if (!active) {
            return action;
        }
        int responseCode;
        if (error instanceof m.t_2) {
            responseCode = ((m.t_2) error).i;
        } else {
            // Errors that are not m.t_2 get Integer.MAX_VALUE, which never matches 410 or 429, so
            // they take the default path.
            responseCode = Integer.MAX_VALUE;
        }
        boolean stopped = false;
        long delayMs;
        // A 410 clears the loader and handler and marks the delay unset, meaning no further
        // reload.
        if (responseCode == 410) {
            p_2 loader = tracker.i;
            loader.c(null);
            h0_2 handler = tracker.h;
            handler.e();
            delayMs = -9223372036854775807L;
        } else {
            delayMs = 300000L;
            if (responseCode == 429) {
                List values = (List) parsing.d.j.get("Retry-After");
                if (values != null) {
                    try {
                        // Example: Retry-After "30" gives 30000 ms; a date or other non-number
                        // keeps the 300000 ms default and logs a warning.
                        delayMs = Long.parseLong((String) values.get(0)) * 1000L;
                    } catch (NumberFormatException ignored) {
                        k.a_2.r("SteeringManifestTracker", "Retry-After header string doesn't contain a parsable long");
                    }
                }
            } else {
                d0.c_2 manifest = tracker.g;
                if (manifest != null) {
                    long timeToLive = manifest.b;
                    if (timeToLive != -9223372036854775807L) {
                        delayMs = timeToLive;
                    }
                }
            }
        }
        // Only the 410 path leaves the delay unset, so nothing is rescheduled and stopped is
        // reported as true.
        if (delayMs != -9223372036854775807L) {
            h0_2 handler = tracker.h;
            d0.e_2 reload = new d0.e_2(tracker, 1);
            handler.a.postDelayed(reload, delayMs);
        }
        if (delayMs == -9223372036854775807L) {
            stopped = true;
        }
        tracker.c.d(new d0.f_2(this, error, stopped));
        t_2 info = d0.g_2.a(parsing, elapsedMs, loadDurationMs);
        r.d_2 dispatcher = tracker.f;
        dispatcher.e(info, 8, error, stopped);
        return action;
    }

    @Override
    public boolean p(e1.a_2 cue, long timeUs) {
        // Inserts cue so the list stays sorted by start, after any cues with an equal start. It
        // returns true only when cue covers timeUs and no stored cue that starts later has already
        // begun. Example: starts 0 and 50 with a new cue [20,100) at timeUs 60 insert it between
        // them and return false.
        ArrayList cues = (ArrayList) delegate;
        long start = cue.b;
        o2.d_2.f(start != -9223372036854775807L);
        boolean active;
        if (start <= timeUs) {
            long end = cue.d;
            if (end == -9223372036854775807L || timeUs < end) {
                active = true;
            } else {
                active = false;
            }
        } else {
            active = false;
        }
        for (int i = cues.size() - 1; i >= 0; i--) {
            if (start >= ((e1.a_2) cues.get(i)).b) {
                cues.add(i + 1, cue);
                return active;
            }
            if (((e1.a_2) cues.get(i)).b <= timeUs) {
                active = false;
            }
        }
        cues.add(0, cue);
        return active;
    }

    /**
     * Returns the latest time at or before timeUs when the active cues changed, or
     * -9223372036854775807 when the list is empty or timeUs is before the first start. Example:
     * cues [0,50) and [100,...) give 50 at timeUs 70, 0 at timeUs 30 and 100 at timeUs 100.
     */
    @Override
    public long q(long timeUs) {
        ArrayList cues = (ArrayList) delegate;
        if (!cues.isEmpty() && timeUs >= ((e1.a_2) cues.get(0)).b) {
            for (int i = 1; i < cues.size(); i++) {
                long start = ((e1.a_2) cues.get(i)).b;
                if (timeUs == start) {
                    return start;
                }
                if (timeUs < start) {
                    e1.a_2 previous = (e1.a_2) cues.get(i - 1);
                    long end = previous.d;
                    if (end != -9223372036854775807L && end <= timeUs) {
                        return end;
                    }
                    return previous.b;
                }
            }
            e1.a_2 last = (e1.a_2) Iterables.getLast(cues);
            long end = last.d;
            if (end != -9223372036854775807L && timeUs >= end) {
                return end;
            }
            return last.b;
        }
        return -9223372036854775807L;
    }

    @Override
    public void r(c0.l_2 loadable, long elapsedMs, long loadDurationMs, int retryCount) {
        s_2 parsing = (s_2) loadable;
        d0.g_2 tracker = (d0.g_2) delegate;
        // Returns at once when tracker.j is false; otherwise the event is forwarded with
        // retryCount.
        if (!tracker.j) {
            return;
        }
        t_2 info = d0.g_2.a(parsing, elapsedMs, loadDurationMs);
        r.d_2 dispatcher = tracker.f;
        dispatcher.f(info, 8, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, retryCount);
    }

    @Override
    public void s(long timeUs) {
        // Drops cues that no longer matter at timeUs: every cue starting at or before it except
        // the latest, which is also dropped once its end is at or before timeUs. Example: starts
        // 0, 50 and 100 at timeUs 70, with the cue at 50 open-ended, keep the cues at 50 and 100.
        ArrayList cues = (ArrayList) delegate;
        int index = indexAfter(timeUs);
        if (index == 0) {
            return;
        }
        long end = ((e1.a_2) cues.get(index - 1)).d;
        cues.subList(0, end == -9223372036854775807L || end >= timeUs ? index - 1 : index).clear();
    }

    @Override
    public int t() {
        return 1;
    }

    @Override
    public void v() {
        o.h0_2 wakeupListener = ((n_2) delegate).P;
        // Notifies the listener only if one is set.
        if (wakeupListener != null) {
            wakeupListener.a();
        }
    }

    /**
     * Removes up to count events from the head; a count above the size empties the deque without
     * error, and a negative count removes nothing.
     */
    public synchronized void dropOldest(int count) {
        ArrayDeque events = (ArrayDeque) delegate;
        int min = Math.min(count, events.size());
        for (int i = 0; i < min; i++) {
            ((ArrayDeque) delegate).removeFirst();
        }
    }

    public void release(r.d_2 dispatcher) {}

    @Override
    public void y() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public void addChunkIndex(h0.i_2 chunkIndex) {
        Map byStartTime = (LinkedHashMap) delegate;
        long[] times = chunkIndex.e;
        // Keys each index by the first value of its time array; an empty array is skipped, and a
        // start time already present keeps the index added first.
        if (times.length > 0 && !byStartTime.containsKey(times[0])) {
            byStartTime.put(chunkIndex.e[0], chunkIndex);
        }
    }

    /**
     * Rethrows thrown unchanged, checked exceptions included, because the cast to T is unchecked;
     * the RuntimeException return type only lets callers write throw rethrow(...) so the compiler
     * treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
