/*
 * Carries out remote commands, builds the pairing and heartbeat payloads, and polls pairing
 * against service.api. heartbeatLoop returns a token once paired, and buildStatus and
 * reportCommandResult both take a token. buildStatus sends queued play events with device status
 * and returns the pending commands. reportCommandResult runs each command through executeCommand
 * and reports the outcome. The state they share lives on SignageService: the plays buffer,
 * syncLock, prefs, scheduler and updater.
 */
package app.signage3

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import app.net.ApiException
import app.net.Command
import app.net.Paired
import app.net.Pairing
import app.net.RetryableException
import app.net.Unpaired
import app.net.httpRequest
import app.power.PowerUtils
import app.signage2.PlayEvent
import codec.Device
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

class CommandRunner(val service: SignageService) {
    /**
     * Returns null on success and a short error string otherwise; "reboot" only checks permission
     * here, since the actual reboot is done by reportCommandResult after reporting.
     */
    suspend fun executeCommand(cmd: Command): String? {
        val ctx = service.context
        return when (cmd.kind) {
            "reboot" -> if (PowerUtils.canReboot(ctx)) null else "not device owner"
            "screenshot" -> {
                val uploadUrl = cmd.uploadUrl ?: return "no uploadUrl"
                // service.downloader is invoked as the capture function; a missing function or a
                // null image yields an error string rather than a throw.
                val capturer = service.downloader ?: return "screenshot unavailable"
                val image = capturer() ?: return "capture failed"
                // A failed upload throws instead of returning a string, leaving the error text to
                // reportCommandResult's catch.
                if (httpRequest(uploadUrl, "PUT", body = image, contentType = "image/jpeg").isSuccess()) null
                else throw ApiException("upload failed")
            }
            "reload" -> { service.syncLock.trySend(true); null }
            "clear-cache" -> { service.clearCache(); service.syncLock.trySend(true); null }
            "update" -> runCatching { service.updater.downloadAndInstall() }.fold({ it }, { "update check failed" })
            "power-off" -> { service.scheduler.savePowerOverride(false); null }
            "power-on" -> { service.scheduler.savePowerOverride(true); null }
            else -> "unknown command"
        }
    }

    /**
     * Builds the startPairing payload; the ua, model and manufacturer strings are capped by take,
     * and "enrol" is added only when that preference is set.
     */
    fun buildDeviceInfo(): JSONObject {
        val (w, h) = Device.screenSize(service.context)
        val base = JSONObject()
            .put("w", w).put("h", h)
            .put("app", "android")
            .put("ua", "ExampleDisplay/1.0.0 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})".take(300))
            .put("model", Build.MODEL.take(100)).put("manufacturer", Build.MANUFACTURER.take(100))
        val enrol = service.prefs.preferences.getString("enrol", null)
        if (enrol != null) base.put("enrol", enrol)
        return base
    }

    /**
     * Loops until pairing succeeds and never returns otherwise; heartbeat is told each new
     * pairing, or null with offline=true when starting one fails.
     */
    suspend fun heartbeatLoop(heartbeat: (Pairing?, Boolean) -> Unit): String {
        fun publish(r: Pairing?, offline: Boolean) = heartbeat.invoke(r, offline)
        while (true) {
            // A failed start is published as offline and retried after 10 s.
            val reg = try { service.api.startPairing(buildDeviceInfo()) } catch (e: Exception) { publish(null,true); delay(10000L); continue }
            publish(reg, false)
            // Polls every pollS seconds until expiresAt (pollS 5 gives a 5000 ms delay); leaving
            // this loop starts a fresh pairing.
            while (System.currentTimeMillis() < reg.expiresAt) {
                delay(reg.pollS * 1000L)
                // Paired returns the token; Unpaired or a RetryableException abandons this
                // pairing, while other exceptions are ignored and polling continues.
                try { when (val s = service.api.pollPairing(reg)) { is Paired -> return s.token; is Unpaired -> break; else -> {} } }
                catch (e: RetryableException) { break } catch (e: Exception) {}
            }
        }
    }

    suspend fun reportCommandResult(token: String, cmd: Command) {
        // A RetryableException is rethrown; any other exception becomes its simple class name as
        // the reported error.
        val error = try { executeCommand(cmd) }
            catch (e: RetryableException) { throw e } catch (e: Exception) { e.javaClass.simpleName }
        try { service.api.commandDone(token, cmd.id, error == null, error) }
        catch (e: RetryableException) { throw e } catch (e: Exception) { Log.w("Signage","command done ${cmd.kind}: ${e.javaClass.simpleName}") }
        // The reboot runs only after the report attempt finishes, and only if executeCommand
        // succeeded, after a 1.5 s pause.
        if (cmd.kind == "reboot" && error == null) { delay(1500); PowerUtils.reboot(service.context) }
    }

    /**
     * Returns the server's commands, or null when a non-retryable error occurs; in that case
     * queued plays stay in the buffer for the next heartbeat.
     */
    fun buildStatus(token: String): List<Command>? { val ctx = service.context
        val (w,h) = Device.screenSize(ctx)
        // Copies plays under the buffer's own lock so the list sent stays fixed while new events
        // arrive.
        val plays = synchronized(service.plays) { (service.plays.delegate as Collection<PlayEvent>).toList() }
        val body = JSONObject()
            .put("w", w).put("h", h)
            .put("app", "android")
            .put("ua", "ExampleDisplay/1.0.0 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})".take(300))
            .put("item", service.lastKey.take(200))
            .put("cached", service.cache.downloadedCount).put("total", service.cache.totalCount)
            .put("offline", service.offline).put("displayOn", service.scheduler.powerOn)
            .put("caps", JSONObject()
                .put("appVersion", "1.0.0 (1)")
                .put("os", "Android ${Build.VERSION.RELEASE}")
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("density", ctx.resources.displayMetrics.densityDpi)
                .put("refreshHz", Device.display(ctx).refreshRate.roundToInt())
                .put("maxVideo", Device.maxVideo)
                .put("deviceOwner", PowerUtils.isDeviceOwner(ctx))
                .put("kiosk", (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE)
                .put("bootStart", PowerUtils.isDeviceOwner(ctx) ||
                    (ctx.packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName == ctx.packageName
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Settings.canDrawOverlays(ctx)))
                .put("screenshot", service.downloader != null)
                .put("power", JSONArray(service.scheduler.getAvailablePowerMethods()))
                .put("powerMode", service.scheduler.powerMethod)
                .put("reboot", PowerUtils.canReboot(ctx))
                .put("update", service.updater.installMode()))
        val arr = JSONArray()
        plays.forEach { arr.put(it.toJson()) }
        body.put("plays", arr)
        // Only the count actually sent is dropped afterwards, so with 3 events snapshotted the
        // call is dropOldest(3) even if more were queued meanwhile.
        val sent = plays.size
        return try {
            val commands = service.api.heartbeat(token, body)
            if (sent > 0) {
                service.plays.dropOldest(sent)
                // The trimmed buffer is written back to prefs so the plays already sent are not
                // kept across restarts.
                service.prefs.preferences.edit().putString("plays", service.plays.toJson()).apply()
            }
            commands
        } catch (e: RetryableException) { throw e } catch (e: Exception) { null }
    }
}
