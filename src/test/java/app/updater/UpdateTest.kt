package app.updater

import android.content.Context
import com.obvaria.signage.SignageApp
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import kotlin.random.Random
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.SignageServer

/** UpdateManager as the service creates it, against the stand-in update server. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val dir: File = Files.createTempDirectory("upd").toFile()
    private val server = SignageServer(dir)
    private val apk = File(dir, "signage.apk").apply { writeBytes(Random.nextBytes(100_000)) }
    private lateinit var app: SignageApp

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as SignageApp
        app.getSharedPreferences("signage", Context.MODE_PRIVATE).edit()
            .putString("updateUrl", server.baseUrl() + "/download/latest.json").putString("baseUrl", server.baseUrl()).commit()
    }

    @After
    fun tearDown() = server.stop()

    private val updater get() = app.appController.get().updater
    private val saved get() = File(app.filesDir, "update.apk")
    private fun sessions() = app.packageManager.packageInstaller.allSessions

    @Test
    fun sameVersionDownloadsNothing() {
        server.setUpdate(apk, 1, "1.0")
        assertNull(updater.downloadAndInstall())
        assertEquals(listOf("GET /download/latest.json 200"), server.log)
        assertFalse(saved.exists())
        assertTrue(sessions().isEmpty())
    }

    @Test
    fun badOffersAreRefusedWithTheirReason() {
        assertEquals("latest.json HTTP 404", updater.downloadAndInstall())
        server.setUpdate(apk, 2, "2.0")
        val url = server.baseUrl() + "/download/" + apk.name
        val sha = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        fun offer(url: String, sha: String, pin: String = "") =
            JSONObject().put("versionCode", 2).put("url", url).put("sha256", sha).put("signatureSha256", pin).toString()
        for (bad in listOf("{", offer("ftp://127.0.0.1/" + apk.name, sha), offer(url, sha.take(63)))) {
            server.latestJson = bad
            assertEquals(bad, "latest.json invalid", updater.downloadAndInstall())
        }
        server.latestJson = offer(url, sha.reversed())
        assertEquals("download or sha256 failed", updater.downloadAndInstall())
        assertFalse(saved.exists())
        server.latestJson = offer(url, sha, pin = "q83vEjRWeJq83vEjRWeJq83vEjRWeJq83vEjRWeJq80")
        assertEquals("signature mismatch", updater.downloadAndInstall())
        assertTrue(sessions().isEmpty())
    }

}
