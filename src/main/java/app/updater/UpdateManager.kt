/*
 * Fetches a JSON update manifest and, when it names a higher version code than the installed one,
 * downloads the APK, checks its SHA-256 and commits it to a PackageInstaller session for this same
 * package. downloadAndInstall returns null when no update is due or the session was committed, and
 * a short error string otherwise. The manifest URL and a last-check timestamp live in the bridge's
 * shared preferences. installMode reports whether installs can run without a prompt, based on
 * device-owner status.
 */
package app.updater

import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import app.net.openConnection
import app.net.httpRequest
import app.signage.SignageBridge
import app.signage2.UpdateInfo
import app.text.ErrorText
import com.obvaria.signage.update.InstallReceiver
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import org.json.JSONObject

class UpdateManager(val context: Context, val prefs: SignageBridge) {
    fun downloadAndInstall(): String? {
        val r = httpRequest(prefs.preferences.getString("updateUrl", "https://updates.example/download/latest.json")!!)
        (prefs.preferences as SharedPreferences).edit().putLong("updAt", System.currentTimeMillis()).apply()
        if (!r.isSuccess) return r.code.ErrorText("latest.json HTTP ")
        val info = (try {
            val root = JSONObject(r.body)
            // Manifest fields may sit under a top-level data object or directly on the root.
            val d = root.optJSONObject("data") ?: root
            // A missing versionCode, url or sha256 throws, and the catch turns that into null and
            // then into the invalid result. The hash must be exactly 64 hex characters after
            // lowercasing, and the URL must start with http or https.
            UpdateInfo(d.getInt("versionCode"), d.optString("versionName"), d.getString("url"), d.getString("sha256").lowercase(Locale.ROOT), d.optString("signatureSha256"))
        } catch (_: Exception) { null })?.takeIf { it.url.startsWith("https://") || it.url.startsWith("http://" ) }?.takeIf { it.sha256.matches(Regex("^[0-9a-f]{64}$")) } ?: return "latest.json invalid"
        if (info.versionCode.toLong() > installedVersionCode()) {
            // When a signer pin is published, it must match the SHA-256 of one of this app's own signing certificates.
            if (info.signatureSha256.isNotBlank()) {
                val pinned: Set<String> = try {
                    val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val signingInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo
                        when {
                            signingInfo == null -> arrayOf()
                            signingInfo.hasMultipleSigners() -> signingInfo.apkContentsSigners
                            else -> signingInfo.signingCertificateHistory
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
                    }
                    (signatures ?: arrayOf()).map {
                        // Each certificate becomes an unpadded, URL-safe Base64 SHA-256 digest.
                        // The published pin is compared only up to its first '='.
                        Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
                    }.toSet()
                } catch (_: Exception) { emptySet() }
                if (info.signatureSha256.substringBefore('=') !in pinned) return "signature mismatch"
            }
            val out = File(context.filesDir, "update.apk")
            val conn = openConnection(info.url, "GET", emptyMap(), 60_000)
            val apk = try {
                if (conn.responseCode != 200) null
                else {
                    val md = MessageDigest.getInstance("SHA-256")
                    conn.inputStream.use { inp -> out.outputStream().use { outp ->
                        val b = ByteArray(65_536)
                        // Hashing and writing share one pass over 64 KiB chunks, so the file is
                        // never reread to verify it.
                        while (true) { val n = inp.read(b); if (n < 0) break; md.update(b, 0, n); outp.write(b, 0, n) }
                    }}
                    // Digest bytes are formatted as two-digit lowercase hex to match the
                    // normalized manifest hash. On a mismatch the partial file is deleted.
                    if (md.digest().joinToString("") { "%02x".format(it) } != info.sha256) { out.delete(); null } else out
                }
            } catch (_: Exception) { null } finally { conn.disconnect() }
            apk ?: return "download or sha256 failed"
            return try {
                val installer = context.packageManager.packageInstaller
                val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply { setAppPackageName(context.packageName); if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED) }
                val sid = installer.createSession(params)
                installer.openSession(sid).use { s ->
                    s.openWrite("base.apk", 0, apk.length()).use { o -> apk.inputStream().use { it.copyTo(o, 8192) }; s.fsync(o) }
                    // The session id doubles as the request code, so each session gets its own
                    // PendingIntent aimed at InstallReceiver. FLAG_MUTABLE lets the system add
                    // status extras to the broadcast.
                    val pi = PendingIntent.getBroadcast(context, sid, Intent(context, InstallReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
                    s.commit(pi.intentSender)
                }
                // Null here means the session was committed, not that installation has finished.
                null
            } catch (e: Exception) { "install failed: ${e.javaClass.simpleName}" }
        }
        return null
    }

    /**
     * Any lookup failure yields Long.MAX_VALUE, so no manifest version counts as newer and nothing
     * is downloaded.
     */
    private fun installedVersionCode(): Long = try {
        val p = context.packageManager.getPackageInfo(context.packageName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) p.longVersionCode else {
            @Suppress("DEPRECATION")
            p.versionCode.toLong()
        }
    } catch (_: Exception) { Long.MAX_VALUE }

    /** "silent" when this app is the device owner, otherwise "prompt". */
    fun installMode(): String = if (try { (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).isDeviceOwnerApp(context.packageName) } catch (_: Exception) { false }) "silent" else "prompt"
}
