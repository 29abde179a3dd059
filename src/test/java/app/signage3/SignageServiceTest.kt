package app.signage3

import android.content.Context
import android.os.Looper
import app.net.Pairing
import app.signage.SignageBridge
import app.signage2.Layout
import app.signage2.Manifest
import app.signage2.Media
import app.signage2.PlayEvent
import codec.Device
import com.obvaria.signage.SignageApp
import control.ActivityHost
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.util.Collections
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.FakeKeyStore
import standin.SignageServer

/** The service as SignageApp starts it, against the stand-in signage server. */
@RunWith(RobolectricTestRunner::class)
class SignageServiceTest {
    private val files: File = Files.createTempDirectory("media").toFile()
    private val server = SignageServer(files)
    private val host = Host()
    private lateinit var app: SignageApp

    /** Records what the service tells the activity. */
    class Host : ActivityHost {
        val calls: MutableList<kotlin.Pair<String, Any?>> = Collections.synchronizedList(mutableListOf())
        override fun showState(manifest: Manifest, fetched: Boolean) { calls += (if (fetched) "fetched" else "state") to manifest }
        override fun showPairing(state: Pairing?, rescue: Boolean) { calls += "pairing" to state }
        override fun showUnpaired() { calls += "unpaired" to null }
        override fun showOffline(offline: Boolean) { calls += "offline" to offline }
        fun last(kind: String) = synchronized(calls) { calls.lastOrNull { it.first == kind && it.second != null }?.second }
    }

    @Before
    fun setUp() {
        FakeKeyStore.install()
        server.pollS = 2
        app = RuntimeEnvironment.getApplication() as SignageApp
        prefs().edit().putString("baseUrl", server.baseUrl()).putLong("syncMs", 200).putLong("heartbeatMs", 200)
            .putLong("updAt", System.currentTimeMillis()).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun prefs() = app.getSharedPreferences("signage", Context.MODE_PRIVATE)

    private fun start() = app.appController.get().also { it.activity = host; it.ensureStarted() }

    /** Runs the main looper until [get] gives a value other than null or false. */
    private fun <T> await(what: String, seconds: Int = 10, get: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.takeUnless { it == false }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun pairing() = await("pairing") { host.last("pairing") as Pairing? }

    /** Starts, approves the code the activity shows and waits for the first heartbeat. */
    private fun paired(): SignageService {
        val s = start()
        assertTrue(server.approve(pairing().code))
        await("heartbeat") { server.heartbeats.isNotEmpty() }
        return s
    }

    /** A manifest with one layout zone playing one image media whose files are served from [files]. */
    private fun manifest(vararg names: String): String {
        names.forEach { File(files, it).writeBytes(Random.nextBytes(1000 + Random.nextInt(1000))) }
        val zone = JSONObject().put("x", 0.5).put("y", 0).put("w", 0.5).put("h", 1).put("playlistId", "P")
        val item = JSONObject().put("kind", "image").put("mediaId", "m").put("durationS", 7).put("fit", "cover")
        val media = JSONObject().put("kind", "image").put("rev", "r${Random.nextInt()}").put("files", JSONArray(names.toList()))
            .put("urls", JSONArray(names.map { "${server.baseUrl()}/media/$it" }))
        return JSONObject().put("screen", JSONObject().put("id", "s1").put("name", "Lobby ${Random.nextInt()}"))
            .put("timezone", "Europe/Berlin").put("default", JSONObject().put("kind", "layout").put("id", "L"))
            .put("layouts", JSONObject().put("L", JSONObject().put("name", "two").put("orientation", "landscape").put("zones", JSONArray().put(zone))))
            .put("playlists", JSONObject().put("P", JSONObject().put("name", "p").put("items", JSONArray().put(item))))
            .put("media", JSONObject().put("m", media)).toString()
    }

    private fun cached(s: SignageService, name: String) =
        s.cache.fileFor("m", (s.manifest!!.media["m"] as Media).rev, name)

    private fun result(id: String) = await("result of $id") { server.results.firstOrNull { it.getString("id") == id } }

    @Test
    fun pairsWithDeviceInfoAndStoresTheTokenEncrypted() {
        server.pollS = 1
        start()
        val p = pairing()
        val issued = server.pairings.getValue(p.pairingId)
        assertEquals(issued.code, p.code)
        assertEquals(2, p.pollS) // 1 clamped into 2..30
        val (w, h) = Device.screenSize(app)
        val body = server.pairRequests.single()
        assertEquals(listOf(w, h, "android"), listOf(body.getInt("w"), body.getInt("h"), body.getString("app")))
        server.approve(p.code)
        val stored = await("token") { prefs().getString("tok", null) }
        assertNotEquals(issued.token, stored)
        // what the next start reads back
        assertEquals(issued.token, SignageBridge(SignageBridge(prefs())).loadToken())
        await("session") { server.log.any { it.startsWith("GET /signage/v1/manifest") } }
    }

    @Test
    fun expiredPairingStartsANewOne() {
        server.expiresInS = 1
        start()
        val first = pairing()
        val next = await("new pairing") { (host.last("pairing") as Pairing?)?.takeIf { it.pairingId != first.pairingId } }
        assertEquals(server.pairings.getValue(next.pairingId).code, next.code)
    }

    @Test
    fun enrolKeyIsSentWithThePairingRequest() {
        val key = "key-${Random.nextInt(1000)}"
        prefs().edit().putString("enrol", key).commit()
        server.enrolKey = key
        start()
        await("token") { prefs().getString("tok", null) }
        assertEquals(key, server.pairRequests.single().getString("enrol"))
    }

    @Test
    fun manifestIsParsedKeptRevalidatedAndReloaded() {
        val text = manifest("a.jpg")
        server.setManifest(text)
        val s = paired()
        val m = await("manifest") { host.last("fetched") as Manifest? }
        val json = JSONObject(text)
        assertEquals(json.getJSONObject("screen").getString("name"), m.screen.name)
        assertEquals("layout", m.fallback.kind)
        val zone = (m.layouts["L"] as Layout).zones[0] as app.signage2.Region
        assertEquals(listOf(0.5f, 0.5f, "P"), listOf(zone.x, zone.w, zone.playlistId))
        assertEquals(json.getJSONObject("media").getJSONObject("m").getJSONArray("urls").getString(0), (m.media["m"] as Media).urls[0])
        assertEquals(text, prefs().getString("manifest", null))
        val etag = prefs().getString("etag", null)
        await("304 keeps it") { server.log.contains("GET /signage/v1/manifest 304 $etag") && host.last("state") === m }
        assertTrue(s.manifest === m)
        assertEquals(m, SignageService(app).manifest) // a restart shows it at once
        val id = server.queue("reload", null)
        assertTrue(result(id).getBoolean("ok"))
        await("forced fetch") { server.log.count { it == "GET /signage/v1/manifest 200" } >= 2 }
    }

    @Test
    fun mediaIsCachedStaleFilesRemovedAndClearCacheRefetches() {
        server.setManifest(manifest("a.bin", "b.bin"))
        val stale = File(app.appController.get().cache.dir, "old/r1/x.bin").apply { parentFile!!.mkdirs(); writeText("x") }
        val s = paired()
        await("download") { s.cache.downloadedCount == 2 }
        for (n in listOf("a.bin", "b.bin")) assertArrayEquals(File(files, n).readBytes(), cached(s, n).readBytes())
        await("stale file removed") { !stale.exists() }
        await("progress") { server.heartbeats.last().let { it.getInt("cached") == 2 && it.getInt("total") == 2 } }
        val id = server.queue("clear-cache", null)
        assertTrue(result(id).getBoolean("ok"))
        await("download again") { server.log.count { it == "GET /media/b.bin 200" } == 2 && cached(s, "b.bin").isFile }
    }

    @Test
    fun brokenTransferIsNotRenamedAndResumesAndA416StartsOver() {
        server.setManifest(manifest("a.bin", "b.bin"))
        server.cutAfter = 100 // the first transfer (a.bin) breaks after 100 bytes
        val s = paired()
        await("manifest") { s.manifest }
        val a = cached(s, "a.bin")
        val bPart = File(cached(s, "b.bin").path + ".part")
        await("broken transfer") { File(a.path + ".part").length() == 100L && cached(s, "b.bin").isFile }
        assertFalse(a.exists())
        bPart.writeBytes(ByteArray(5000)) // longer than the file: the server answers 416
        cached(s, "b.bin").delete()
        assertTrue(result(server.queue("reload", null)).getBoolean("ok"))
        await("resume") { a.isFile && server.log.contains("GET /media/a.bin 206 bytes=100-") }
        assertArrayEquals(File(files, "a.bin").readBytes(), a.readBytes())
        await("416") { server.log.contains("GET /media/b.bin 416 bytes=5000-") && !bPart.exists() }
        assertTrue(result(server.queue("reload", null)).getBoolean("ok"))
        await("started over") { cached(s, "b.bin").isFile }
        assertArrayEquals(File(files, "b.bin").readBytes(), cached(s, "b.bin").readBytes())
    }

    @Test
    fun heartbeatCarriesStatusAndOfflineFollowsFailures() {
        val s = paired()
        s.lastKey = "clock ${Random.nextInt()}"
        val hb = await("heartbeat with item") { server.heartbeats.last().takeIf { it.getString("item") == s.lastKey } }
        val (w, h) = Device.screenSize(app)
        assertEquals(listOf(w, h, false), listOf(hb.getInt("w"), hb.getInt("h"), hb.getBoolean("offline")))
        assertEquals(s.scheduler.powerMethod, hb.getJSONObject("caps").getString("powerMode"))
        server.stop()
        val play = PlayEvent("m", "p", Instant.now().toString(), 1234)
        s.recordPlay(play)
        await("offline") { host.last("offline") == true && s.offline }
        Thread.sleep(500) // failed heartbeats keep the play
        assertEquals(play.toJson().toString(), JSONArray(prefs().getString("plays", null)).getJSONObject(0).toString())
    }

    @Test
    fun playsAreKeptPersistedAndSentWithTheNextHeartbeat() {
        val s = app.appController.get()
        val events = (0 until 502).map { PlayEvent("m$it", "p", Instant.ofEpochSecond(it.toLong()).toString(), 1000L + it) }
        events.forEach(s::recordPlay)
        assertEquals(500, JSONArray(prefs().getString("plays", null)).length())
        paired()
        await("plays sent") { server.plays.size >= 500 }
        assertEquals(events.drop(2).map { it.toJson().toString() }, server.plays.map { it.toString() })
        await("trimmed") { prefs().getString("plays", null) == "[]" }
    }

    @Test
    fun commandsRunAndTheirResultsArePosted() {
        val shot = Random.nextBytes(64)
        val apk = File(files, "next.apk").apply { writeBytes(Random.nextBytes(2048)) }
        val installed = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        server.setUpdate(apk, installed.toInt() + 1, "next")
        prefs().edit().putString("updateUrl", server.baseUrl() + "/download/latest.json").commit()
        val s = paired()
        s.downloader = { shot }
        val expected = mapOf(
            server.queue("reboot", null) to "not device owner",
            server.queue("screenshot", server.baseUrl() + "/upload/shot.jpg") to null,
            server.queue("screenshot", null) to "no uploadUrl",
            server.queue("power-off", null) to null,
            server.queue("update", null) to null,
            server.queue("dance", null) to "unknown command",
        )
        for ((id, error) in expected) {
            val r = result(id)
            assertEquals(id, error, r.optString("error", null))
            assertEquals(error == null, r.getBoolean("ok"))
        }
        assertArrayEquals(shot, server.uploads["/upload/shot.jpg"])
        assertTrue(server.log.contains("PUT /upload/shot.jpg 200 image/jpeg"))
        assertTrue(prefs().getString("powerOv", null)!!.startsWith("off|"))
        assertTrue(server.log.contains("GET /download/next.apk 200"))
    }

    @Test
    fun unauthorisedClearsStateShowsUnpairedAndPairsAgain() {
        server.setManifest(manifest("a.bin"))
        val s = paired()
        val first = pairing()
        await("manifest") { s.manifest }
        server.revoke(server.tokens.single())
        await("unpaired") { host.calls.any { it.first == "unpaired" } }
        val shown = System.currentTimeMillis()
        assertNull(s.manifest)
        assertNull(prefs().getString("tok", null))
        assertNull(prefs().getString("manifest", null))
        val next = await("new pairing") { (host.last("pairing") as Pairing?)?.takeIf { it.pairingId != first.pairingId } }
        assertTrue(System.currentTimeMillis() - shown >= 3900)
        assertEquals(server.pairings.getValue(next.pairingId).code, next.code)
    }
}
