package app.gallery

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.signage2.ContentRef
import app.signage2.FitMode
import app.signage2.Item
import app.signage2.Manifest
import app.signage2.Media
import app.signage2.Playlist
import app.signage2.Region
import app.signage2.Screen
import app.signage2.Transition
import app.signage3.SignageService
import com.obvaria.signage.SignageApp
import com.obvaria.signage.ui.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.time.Duration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import standin.FakeKeyStore
import standin.SignageServer

/** The stage as MainActivity shows a manifest the service hands it: layouts and playlist items. */
@RunWith(RobolectricTestRunner::class)
class StageTest {
    private val files: File = Files.createTempDirectory("media").toFile()
    private val server = SignageServer(files).apply { pollS = 2 }
    private lateinit var activity: MainActivity
    private lateinit var service: SignageService

    /** Starts the app against the stand-in server and waits for its pairing screen and first power state. */
    @Before
    fun setUp() {
        FakeKeyStore.install()
        val app = RuntimeEnvironment.getApplication() as SignageApp
        app.getSharedPreferences("signage", 0).edit().putString("baseUrl", server.baseUrl())
            .putLong("updAt", System.currentTimeMillis()).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        service = app.appController.get()
        await { service.enrolment != null && service.scheduler.lastPowerState != null }
        Thread.sleep(100)
        idle()
    }

    @After
    fun tearDown() = server.stop()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T> await(ms: Long = 0, get: () -> T?): T {
        repeat(800) { idle(ms); get()?.takeUnless { it == false }?.let { return it }; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    private fun show(m: Manifest) {
        service.manifest = m
        activity.showState(m, true)
        idle()
    }

    private fun manifest(ref: ContentRef, playlists: Map<String, List<Item>>, media: Map<String, Media>, tz: String = "UTC") =
        Manifest(Screen("s1", "Lobby", 0, null, null, 50), tz, null, ref, emptyList(),
            playlists.mapValues { Playlist(it.key, ArrayList(it.value)) }, emptyMap(), media)

    private fun item(kind: String, mediaId: String?, durationS: Int, transition: Transition = Transition.NONE, ms: Int = 0) =
        Item(kind, mediaId, durationS, FitMode.CONTAIN, transition, ms)

    private fun media(kind: String, vararg files: String, url: String? = null) =
        Media(kind, "$kind name", files.toList(), emptyList<String>(), url, null, null, null, "r1")

    /** Writes a w x h PNG where MediaCache keeps file [name] of [mediaId], or at [file]. */
    private fun cache(mediaId: String, name: String, w: Int, h: Int, file: File = service.cache.fileFor(mediaId, "r1", name)): File {
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun stage(): FrameLayout = (find<RotatingLayout>(activity.window.decorView)!!.getChildAt(0)) as FrameLayout

    private inline fun <reified T : View> find(v: View): T? = all(v).filterIsInstance<T>().firstOrNull()

    private fun all(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { all(v.getChildAt(it)) } else emptySequence()

    /** The view of the item a playlist frame shows now (its topmost child). */
    private fun shown(frame: ViewGroup): View = frame.getChildAt(frame.childCount - 1)

    private fun bitmapWidth(v: View) = ((v as ImageView).drawable as BitmapDrawable?)?.bitmap?.width

    /** The manifest and its media come from the server once the pairing is approved. */
    @Test
    fun layoutPlacesZonesByTheirRegionsEachPlayingItsPlaylist() {
        cache("img", "a.png", 30, 20, File(files, "a.png"))
        val zones = arrayListOf(Region(0f, 0f, 0.25f, 1f, "clocks"), Region(0.25f, 0.1f, 0.75f, 0.8f, "images"))
        server.setManifest("""{"default":{"kind":"layout","id":"L"},"layouts":{"L":{"background":"#336699","zones":[
            {"x":0,"y":0,"w":0.25,"h":1,"playlistId":"clocks"},{"x":0.25,"y":0.1,"w":0.75,"h":0.8,"playlistId":"images"}]}},
            "playlists":{"clocks":{"items":[{"kind":"clock","durationS":5}]},"images":{"items":[{"kind":"image","mediaId":"img","durationS":5}]}},
            "media":{"img":{"kind":"image","name":"image name","files":["a.png"],"urls":["${server.baseUrl()}/media/a.png"],"rev":"r1"}}}""")
        assertTrue(server.approve(service.enrolment!!.code))
        val bounds = await { find<BoundsLayout>(stage()) }
        assertEquals(Color.parseColor("#336699"), (stage().background as android.graphics.drawable.ColorDrawable).color)
        zones.forEachIndexed { i, r ->
            val v = bounds.getChildAt(i)
            val w = bounds.width
            val h = bounds.height
            assertEquals(listOf(Math.round(r.x * w), Math.round(r.y * h), Math.round((r.x + r.w) * w), Math.round((r.y + r.h) * h)),
                listOf(v.left, v.top, v.right, v.bottom))
        }
        val clock = shown(bounds.getChildAt(0) as ViewGroup) as ViewGroup
        assertTrue((clock.getChildAt(0) as TextView).text.matches(Regex("\\d\\d:\\d\\d")))
        // Until the image is downloaded, its playlist tries again every 3 s.
        assertEquals(30, await(1000) { (bounds.getChildAt(1) as ViewGroup).getChildAt(0)?.let(::bitmapWidth) })
        assertEquals("image name", service.lastKey)
    }

    @Test
    fun playlistShowsEachItemKindForItsTimeSkipsAFailedStreamAndReportsPlays() {
        cache("img", "a.png", 30, 20)
        cache("sl", "1.png", 40, 20)
        cache("sl", "2.png", 50, 20)
        ShadowMediaMetadataRetriever.addMetadata(cache("v", "v.mp4", 1, 1).path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val tz = "Asia/Tokyo"
        val items = listOf(item("image", "img", 2), item("slides", "sl", 1), item("stream", "st", 2), item("video", "v", 0),
            item("web", "w", 0), item("clock", null, 1))
        show(manifest(ContentRef("playlist", "P"), mapOf("P" to items),
            mapOf("img" to media("image", "a.png"), "sl" to media("slides", "1.png", "2.png"), "v" to media("video", "v.mp4"),
                "st" to media("stream", url = "http://127.0.0.1:9/live.m3u8"), "w" to media("web", url = "http://127.0.0.1:9/page")), tz = tz))
        val frame = stage().getChildAt(0) as FrameLayout
        assertEquals(30, await { bitmapWidth(shown(frame)) })
        Thread.sleep(600)
        idle(2000)
        assertEquals(40, await { bitmapWidth(shown(frame)).takeIf { it != 30 } })
        idle(1000)
        assertEquals(50, await { bitmapWidth(shown(frame)).takeIf { it != 40 } })
        idle(1000)
        // Nothing listens at the stream's address: the player fails, the stream is stamped and the video follows.
        await { service.lastKey == "video name" && frame.childCount == 1 }
        assertTrue(shown(frame) is AspectRatioLayout)
        assertTrue(synchronized(LoadTimestamps.timestamps) { LoadTimestamps.timestamps.containsKey("st") })
        Thread.sleep(600)
        idle(1000)
        assertEquals("http://127.0.0.1:9/page", shadowOf(shown(frame) as WebView).lastLoadedUrl)
        idle(59_000)
        assertTrue(shown(frame) is WebView)
        idle(1000)
        val zone = java.time.ZoneId.of(tz)
        val now = java.time.ZonedDateTime.now(zone)
        val lines = (shown(frame) as ViewGroup).let { v -> (0 until v.childCount).map { (v.getChildAt(it) as TextView).text.toString() } }
        assertTrue(lines[0] in listOf(now, now.minusMinutes(1)).map { it.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")) })
        assertEquals(now.format(java.time.format.DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", java.util.Locale.UK)), lines[1])
        assertTrue(lines[2].contains(java.time.chrono.HijrahDate.from(now).get(java.time.temporal.ChronoField.YEAR_OF_ERA).toString()))
        // Only items on screen for at least 500 ms (here the image and the video) are reported to the service.
        val plays = JSONArray(service.prefs.preferences.getString("plays", "[]"))
        val events = (0 until plays.length()).map { plays.getJSONObject(it) }
        assertEquals(listOf("img", "v"), events.map { it.getString("mediaId") })
        assertTrue(events.all { it.getLong("ms") in 600..5000 })
        assertEquals("P", plays.getJSONObject(0).getString("playlistId"))
    }

    @Test
    fun itemsNotYetCachedAreSkippedAndTriedAgainAfter3s() {
        val m = manifest(ContentRef("playlist", "P"), mapOf("P" to listOf(item("image", "late", 5)), "Q" to listOf(item("image", "late", 5), item("clock", null, 5))),
            mapOf("late" to media("image", "a.png")))
        show(m)
        val frame = stage().getChildAt(0) as FrameLayout
        assertEquals(0, frame.childCount)
        show(manifest(ContentRef("playlist", "Q"), m.playlists.mapValues { it.value.items as List<Item> }, m.media))
        assertEquals("clock", service.lastKey)
        show(m)
        idle(2000)
        cache("late", "a.png", 30, 20)
        idle(900)
        assertEquals(0, (stage().getChildAt(0) as FrameLayout).childCount)
        idle(100)
        assertEquals(30, await { bitmapWidth(shown(stage().getChildAt(0) as ViewGroup)) })
    }

    @Test
    fun eachTransitionBringsTheNextItemIn() {
        val kinds = listOf(Transition.NONE, Transition.FADE, Transition.SLIDE, Transition.ZOOM, Transition.NONE)
        show(manifest(ContentRef("playlist", "P"), mapOf("P" to kinds.map { item("clock", null, 1, it, 400) }), emptyMap()))
        val frame = stage().getChildAt(0) as FrameLayout
        for (t in kinds.drop(1)) {
            val outgoing = shown(frame)
            // Runs task by task up to the switch, so the incoming view is seen as its animation starts.
            while (shown(frame) === outgoing) shadowOf(Looper.getMainLooper()).runOneTask()
            val incoming = shown(frame)
            val w = frame.width.toFloat()
            when (t) {
                Transition.FADE -> assertEquals(0f, incoming.alpha)
                Transition.SLIDE -> assertEquals(w, incoming.translationX)
                Transition.ZOOM -> assertEquals(listOf(0f, 1.12f), listOf(incoming.alpha, incoming.scaleX))
                else -> assertNull(outgoing.parent)
            }
            idle(400)
            assertEquals(listOf(incoming), (0 until frame.childCount).map { frame.getChildAt(it) })
            assertEquals(listOf(1f, 0f, 1f), listOf(incoming.alpha, incoming.translationX, incoming.scaleX))
            if (t == Transition.SLIDE) assertEquals(-w, outgoing.translationX)
        }
    }
}
