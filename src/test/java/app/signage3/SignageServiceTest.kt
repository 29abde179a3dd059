package app.signage3

import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.signage.SignageBridge
import app.signage2.Layout
import app.signage2.Media
import app.signage2.PlayEvent
import codec.Device
import com.obvaria.signage.R
import com.obvaria.signage.SignageApp
import com.obvaria.signage.power.AdminReceiver
import com.obvaria.signage.ui.MainActivity
import com.obvaria.signage.update.InstallReceiver
import java.io.File
import java.nio.file.Files
import java.time.Instant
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.DisplayServer
import standin.FakeKeyStore
import standin.SignageServer

/** The service as SignageApp and MainActivity start it, against the stand-in signage server. */
@RunWith(RobolectricTestRunner::class)
class SignageServiceTest {
    /**
     * Holds the files the server serves: media and the update APK.
     */
    private val files: File = Files.createTempDirectory("media").toFile()
    private val server = SignageServer(files)
    private lateinit var app: SignageApp
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        FakeKeyStore.install()
        // Two seconds is the default poll interval here; the first test lowers it to 1 to check
        // clamping.
        server.pollS = 2
        app = RuntimeEnvironment.getApplication() as SignageApp
        // updAt set to now keeps an update check from being due when the service starts.
        prefs().edit().putString("baseUrl", server.baseUrl()).putLong("syncMs", 200).putLong("heartbeatMs", 200)
            .putLong("updAt", System.currentTimeMillis()).commit()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Re-read on every access, so it always gives whatever the controller holds at that moment.
     */
    private val service get() = app.appController.get()

    private fun prefs() = app.getSharedPreferences("signage", Context.MODE_PRIVATE)

    /** MainActivity starts the service and shows what it hands over. */
    private fun start(): SignageService {
        // setup() takes the activity through create, start and resume; it is kept so texts() can
        // walk its views.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return service
    }

    /** The texts on screen, visible views only. */
    private fun texts(v: View = activity.window.decorView): List<String> = when {
        // An invisible view hides its whole subtree, so texts on hidden overlays don't count.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until [get] gives a value other than null or false. */
    private fun <T> await(what: String, seconds: Int = 10, get: () -> T?): T {
        // The deadline covers the whole wait, not each check.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.takeUnless { it == false }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The pairing on screen, other than the one with id [old]. */
    private fun pairing(old: String? = null) = await("pairing") { service.enrolment?.takeIf { it.pairingId != old && it.code in texts() } }

    /** Starts, approves the code the activity shows and waits for the first heartbeat. */
    private fun paired(): SignageService {
        val s = start()
        assertTrue(server.approve(pairing().code))
        await("heartbeat") { server.heartbeats.isNotEmpty() }
        return s
    }

    /** A manifest with one layout zone playing one image media whose files are served from [files]. */
    private fun manifest(vararg names: String): String {
        // Writes 1000 to 1999 random bytes per file, so the content compares differ in every run.
        names.forEach { File(files, it).writeBytes(Random.nextBytes(1000 + Random.nextInt(1000))) }
        // The zone covers the right half of the screen: x 0.5, width 0.5.
        val zone = JSONObject().put("x", 0.5).put("y", 0).put("w", 0.5).put("h", 1).put("playlistId", "P")
        val item = JSONObject().put("kind", "image").put("mediaId", "m").put("durationS", 7).put("fit", "cover")
        // The random rev changes with each manifest; cached() builds the cache path from the media
        // id, this rev and the file name.
        val media = JSONObject().put("kind", "image").put("rev", "r${Random.nextInt()}").put("files", JSONArray(names.toList()))
            .put("urls", JSONArray(names.map { "${server.baseUrl()}/media/$it" }))
        // A random screen name keeps the parse check from passing on a leftover value.
        return JSONObject().put("screen", JSONObject().put("id", "s1").put("name", "Lobby ${Random.nextInt()}"))
            .put("timezone", "Europe/Berlin").put("default", JSONObject().put("kind", "layout").put("id", "L"))
            .put("layouts", JSONObject().put("L", JSONObject().put("name", "two").put("orientation", "landscape").put("zones", JSONArray().put(zone))))
            .put("playlists", JSONObject().put("P", JSONObject().put("name", "p").put("items", JSONArray().put(item))))
            .put("media", JSONObject().put("m", media)).toString()
    }

    /**
     * Needs a manifest with media "m" loaded, or the !! throws.
     */
    private fun cached(s: SignageService, name: String) =
        s.cache.fileFor("m", (s.manifest!!.media["m"] as Media).rev, name)

    /**
     * Waits until the server has received a posted result carrying this command id.
     */
    private fun result(id: String) = await("result of $id") { server.results.firstOrNull { it.getString("id") == id } }

    @Test
    fun pairsWithDeviceInfoAndStoresTheTokenEncrypted() {
        // A poll interval below the range, to show it clamped to 2.
        server.pollS = 1
        start()
        val p = pairing()
        // getValue fails the test if the server never issued this pairing.
        val issued = server.pairings.getValue(p.pairingId)
        assertEquals(issued.code, p.code)
        assertEquals(2, p.pollS) // 1 clamped into 2..30
        val (w, h) = Device.screenSize(app)
        // single() also checks that there was exactly one pairing request.
        val body = server.pairRequests.single()
        assertEquals(listOf(w, h, "android"), listOf(body.getInt("w"), body.getInt("h"), body.getString("app")))
        server.approve(p.code)
        val stored = await("token") { prefs().getString("tok", null) }
        // The stored value differs from the issued token, because it is kept encrypted.
        assertNotEquals(issued.token, stored)
        // what the next start reads back
        assertEquals(issued.token, SignageBridge(SignageBridge(prefs())).loadToken())
        // A manifest request shows the token is in use for the session.
        await("session") { server.log.any { it.startsWith("GET /signage/v1/manifest") } }
    }

    @Test
    fun expiredPairingStartsANewOne() {
        // Each pairing expires after one second, so a pairing with a new id must appear.
        server.expiresInS = 1
        start()
        val next = pairing(pairing().pairingId)
        assertEquals(server.pairings.getValue(next.pairingId).code, next.code)
    }

    @Test
    fun enrolKeyIsSentWithThePairingRequest() {
        val key = "key-${Random.nextInt(1000)}"
        prefs().edit().putString("enrol", key).commit()
        // The server is set with the same key; no approve call follows, so the token arrives
        // through the key alone.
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
        // Returns the manifest once it is non-null.
        val m = await("manifest") { s.manifest }
        val json = JSONObject(text)
        assertEquals(json.getJSONObject("screen").getString("name"), m.screen.name)
        // The JSON "default" entry is read as the fallback.
        assertEquals("layout", m.fallback.kind)
        val zone = (m.layouts["L"] as Layout).zones[0] as app.signage2.Region
        assertEquals(listOf(0.5f, 0.5f, "P"), listOf(zone.x, zone.w, zone.playlistId))
        assertEquals(json.getJSONObject("media").getJSONObject("m").getJSONArray("urls").getString(0), (m.media["m"] as Media).urls[0])
        assertEquals(text, prefs().getString("manifest", null))
        val etag = prefs().getString("etag", null)
        // The next sync sends the stored ETag and gets a 304.
        await("304 keeps it") { server.log.contains("GET /signage/v1/manifest 304 $etag") }
        // After a 304, the same parsed instance is kept, not replaced.
        assertTrue(s.manifest === m)
        // A new service reads the manifest back from prefs.
        assertEquals(m, SignageService(app).manifest) // a restart shows it at once
        val id = server.queue("reload", null)
        assertTrue(result(id).getBoolean("ok"))
        // The reload command forces a full 200 fetch in place of a 304.
        await("forced fetch") { server.log.count { it == "GET /signage/v1/manifest 200" } >= 2 }
    }

    @Test
    fun mediaIsCachedStaleFilesRemovedAndClearCacheRefetches() {
        server.setManifest(manifest("a.bin", "b.bin"))
        // A file under a media id and rev that the manifest doesn't name, which the cache must
        // remove.
        val stale = File(app.appController.get().cache.dir, "old/r1/x.bin").apply { parentFile!!.mkdirs(); writeText("x") }
        val s = paired()
        await("download") { s.cache.downloadedCount == 2 }
        for (n in listOf("a.bin", "b.bin")) assertArrayEquals(File(files, n).readBytes(), cached(s, n).readBytes())
        await("stale file removed") { !stale.exists() }
        // Heartbeats report the cache progress as cached out of total.
        await("progress") { server.heartbeats.last().let { it.getInt("cached") == 2 && it.getInt("total") == 2 } }
        val id = server.queue("clear-cache", null)
        assertTrue(result(id).getBoolean("ok"))
        // After clear-cache, b.bin is fetched with a 200 a second time.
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
        // a.bin is left as a 100-byte .part file while b.bin completes.
        await("broken transfer") { File(a.path + ".part").length() == 100L && cached(s, "b.bin").isFile }
        // The partial download is not renamed to the final name.
        assertFalse(a.exists())
        bPart.writeBytes(ByteArray(5000)) // longer than the file: the server answers 416
        // Removing the finished file makes the next reload fetch b.bin again, resuming from the
        // 5000-byte part.
        cached(s, "b.bin").delete()
        assertTrue(result(server.queue("reload", null)).getBoolean("ok"))
        // The resume asks for bytes=100- and gets 206 with the rest of the file.
        await("resume") { a.isFile && server.log.contains("GET /media/a.bin 206 bytes=100-") }
        assertArrayEquals(File(files, "a.bin").readBytes(), a.readBytes())
        // A 416 answer deletes the part file.
        await("416") { server.log.contains("GET /media/b.bin 416 bytes=5000-") && !bPart.exists() }
        // A second reload then downloads b.bin from the start.
        assertTrue(result(server.queue("reload", null)).getBoolean("ok"))
        await("started over") { cached(s, "b.bin").isFile }
        assertArrayEquals(File(files, "b.bin").readBytes(), cached(s, "b.bin").readBytes())
    }

    @Test
    fun heartbeatCarriesStatusAndOfflineFollowsFailures() {
        val display = DisplayServer()
        // Off all week, through the display's control port.
        server.setManifest("""{"screen":{"power":{"mode":"schedule","on":[{"days":0}]},
            "displayControl":{"protocol":"samsung-mdc","host":"127.0.0.1","port":${display.port()},"id":5}}}""")
        val s = paired()
        // A random key, so the heartbeat's item can only match this value.
        s.lastKey = "clock ${Random.nextInt()}"
        // powerOn is set before the display is told and powerMode after it answered, so a heartbeat may fall between.
        val hb = await("heartbeat with item") { server.heartbeats.last().takeIf { it.getString("item") == s.lastKey && !it.getBoolean("displayOn") &&
            it.getJSONObject("caps").getString("powerMode") == "display-control" } }
        val (w, h) = Device.screenSize(app)
        // The heartbeat carries the device's screen size and reports that it is not offline.
        assertEquals(listOf(w, h, false), listOf(hb.getInt("w"), hb.getInt("h"), hb.getBoolean("offline")))
        val caps = hb.getJSONObject("caps")
        assertEquals(listOf("display-control", "[\"display-control\",\"overlay\"]", true, "prompt"),
            listOf(caps.getString("powerMode"), caps.getJSONArray("power").toString(), caps.getBoolean("screenshot"), caps.getString("update")))
        // Becoming device owner switches the update mode reported in caps from prompt to silent.
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setDeviceOwner(ComponentName(app, AdminReceiver::class.java))
        await("silent updates") { server.heartbeats.last().getJSONObject("caps").getString("update") == "silent" }
        display.close()
        // With both servers down, heartbeats fail.
        server.stop()
        val play = PlayEvent("m", "p", Instant.now().toString(), 1234)
        s.recordPlay(play)
        // The activity shows the offline text, and the service flag agrees.
        await("offline") { activity.getString(R.string.offline) in texts() && s.offline }
        Thread.sleep(500) // failed heartbeats keep the play
        // The play is still in prefs, as the first element of the stored JSON array.
        assertEquals(play.toJson().toString(), JSONArray(prefs().getString("plays", null)).getJSONObject(0).toString())
    }

    @Test
    fun playsAreKeptPersistedAndSentWithTheNextHeartbeat() {
        // No activity yet: the plays are recorded before the device is paired.
        val s = app.appController.get()
        val events = (0 until 502).map { PlayEvent("m$it", "p", Instant.ofEpochSecond(it.toLong()).toString(), 1000L + it) }
        events.forEach(s::recordPlay)
        // Only 500 of the 502 plays are kept.
        assertEquals(500, JSONArray(prefs().getString("plays", null)).length())
        paired()
        await("plays sent") { server.plays.size >= 500 }
        // The two oldest plays were dropped, and the rest are sent in order.
        assertEquals(events.drop(2).map { it.toJson().toString() }, server.plays.map { it.toString() })
        // Plays that were sent are removed from prefs.
        await("trimmed") { prefs().getString("plays", null) == "[]" }
    }

    @Test
    fun commandsRunAndTheirResultsArePosted() {
        val apk = File(files, "next.apk").apply { writeBytes(Random.nextBytes(2048)) }
        val installed = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        // The server offers a version one higher than the installed one.
        server.setUpdate(apk, installed.toInt() + 1, "next")
        prefs().edit().putString("updateUrl", server.baseUrl() + "/download/latest.json").commit()
        paired()
        // Maps each queued command id to its expected error; null means the command must succeed.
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
            // The command id is the assertion message, so a failure names the command.
            assertEquals(id, error, r.optString("error", null))
            assertEquals(error == null, r.getBoolean("ok"))
        }
        // MainActivity's capture of the screen, as a JPEG.
        assertEquals(listOf(0xFF, 0xD8), server.uploads["/upload/shot.jpg"]!!.take(2).map { it.toInt() and 0xFF })
        assertTrue(server.log.contains("PUT /upload/shot.jpg 200 image/jpeg"))
        // power-off stores an off override.
        assertTrue(prefs().getString("powerOv", null)!!.startsWith("off|"))
        // The newer APK is downloaded, checked and installed through a session whose status goes to InstallReceiver.
        assertArrayEquals(apk.readBytes(), File(app.filesDir, "update.apk").readBytes())
        val session = app.packageManager.packageInstaller.allSessions.single()
        assertEquals(app.packageName, session.appPackageName)
        // FLAG_NO_CREATE returns only an existing PendingIntent, keyed by the session id, so the
        // !! checks that the install set one up.
        val status = PendingIntent.getBroadcast(app, session.sessionId, Intent(app, InstallReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)!!
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // Acts as the installer reporting that the user must confirm, with the confirm intent
        // attached.
        status.send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(confirm.action, started.action)
        // InstallReceiver starts the confirm intent as a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun unauthorisedClearsStateShowsUnpairedAndPairsAgain() {
        server.setManifest(manifest("a.bin"))
        val s = paired()
        val first = server.pairings.keys.single()
        await("manifest") { s.manifest }
        // The server revokes the only token it has issued.
        server.revoke(server.tokens.single())
        await("unpaired") { activity.getString(R.string.unpaired) in texts() }
        val shown = System.currentTimeMillis()
        // The manifest, the token and the stored manifest text are all cleared.
        assertNull(s.manifest)
        assertNull(prefs().getString("tok", null))
        assertNull(prefs().getString("manifest", null))
        val next = pairing(first)
        // The new pairing appears no sooner than 3900 ms after the unpaired text was seen.
        assertTrue(System.currentTimeMillis() - shown >= 3900)
        assertEquals(server.pairings.getValue(next.pairingId).code, next.code)
    }
}
