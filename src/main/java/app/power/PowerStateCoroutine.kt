/*
 * Runs the endless reconcile loop behind PowerController. Each pass settles the wanted screen
 * state from an unexpired override, else the manifest schedule, and skips straight to the wait
 * when it matches lastPowerState. On a change it reports the state, then tries display control
 * over TCP, HDMI-CEC through reflection, device-owner wake or lock and finally the overlay,
 * keeping the first route that works in powerMethod.
 */
package app.power

import kotlinx.coroutines.withTimeoutOrNull

import java.time.Instant
import java.util.Locale

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.PowerManager

import com.obvaria.signage.ui.MainActivity

import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.net.Socket

import util.PowerUtils


/**
 * Periodically reconciles the physical display power with the manifest-scheduled power state and any saved override.
 *
 * Each cycle re-reads the scheduled state and, on a transition, notifies [PowerController.stateFlow] and drives the real
 * display. Between cycles it waits up to 15 seconds or until [PowerController.updateChannel] is signalled.
 */
internal suspend fun PowerController.runUpdateChannel() {
  updateChannel.receive()
}

/**
 * The loop never returns on its own; cancellation takes effect at its withTimeoutOrNull waits.
 */
@Suppress("SameParameterValue")
internal suspend fun PowerController.runPowerLoop() {
  while (true) {
    val manifest = settings.manifest
    val now = Instant.now()
    val tz = manifest?.timezone ?: "UTC"

    // A saved override expires once its deadline passes.
    loadPowerOverride()?.let { ov ->
      val until = ov.until
      // Storing null removes an expired override; apply() updates the in-memory preferences at
      // once, so the reload below already returns null.
      if (until != null && !now.isBefore(until)) {
        (prefs.preferences as SharedPreferences).edit().putString("powerOv", null).apply()
      }
    }
    val onNow = loadPowerOverride()?.let {
      val until = it.until
      // A live override gives its on value, so an off override (false, not null) still beats the
      // schedule.
      if (until == null || now.isBefore(until)) it.on else null
    } ?: PowerUtils.computeIsScheduledOn(manifest?.screen?.power, now, tz)
    powerOn = onNow

    if (lastPowerState == onNow) {
      withTimeoutOrNull(15000L) { runUpdateChannel() }
      continue
    }
    lastPowerState = onNow
    val nextBoundary = PowerUtils.nextBoundary(manifest?.screen?.power, now, tz)
    // Receives true when the screen should now be off, before any hardware step runs.
    stateFlow(!onNow)

    val displayCfg = manifest?.screen?.displayControl
    // Power the display: try the configured network control, then HDMI-CEC, then the device-owner lock, else the overlay.
    var method: String? = null
    if (displayCfg != null) {
      val id = displayCfg.id
      val protocol = displayCfg.protocol
      val acked = try {
        Socket().use { socket ->
          socket.connect(InetSocketAddress(displayCfg.host, displayCfg.port), 3000)
          socket.soTimeout = 3000
          val command = if (protocol == "samsung-mdc") {
            PowerUtils.samsungMdcPowerCommand(id, onNow)
          } else {
            // For id 1 turned on this sends "ka 01 01\r"; only the low byte of id is formatted.
            String.format(Locale.ROOT, "ka %02x %s\r", id and 0xff, if (onNow) "01" else "00").toByteArray()
          }
          val out = socket.getOutputStream()
          out.write(command)
          out.flush()
          val buf = ByteArray(128)
          // soTimeout bounds each read and this deadline the whole wait; a timed-out read throws
          // and counts as no acknowledgement.
          val deadline = System.currentTimeMillis() + 3000
          var ok = false
          var received = 0
          while (!ok && received < 128 && System.currentTimeMillis() < deadline) {
            val read = socket.getInputStream().read(buf, received, 128 - received)
            if (read < 0) break
            received += read
            // Bytes accumulate across reads, so a reply split over packets is still found; no
            // match is tried until six bytes have arrived.
            ok = if (protocol == "samsung-mdc") {
              // An MDC acknowledgement: 0xAA 0xFF, two bytes, 'A', then the power command 0x11.
              (0..received - 6).any { i ->
                (buf[i].toInt() and 0xff) == 0xAA &&
                  (buf[i + 1].toInt() and 0xff) == 0xFF &&
                  buf[i + 4].toInt() == 65 &&
                  (buf[i + 5].toInt() and 0xff) == 0x11
              }
            } else {
              Regex("a\\s+[0-9a-fA-F]{2}\\s+OK", RegexOption.IGNORE_CASE)
                .containsMatchIn(String(buf, 0, received))
            }
          }
          ok
        }
      } catch (_: Exception) {
        false
      }
      // Any failure, including a timeout, hides display-control from getAvailablePowerMethods
      // until a later cycle gets an acknowledgement.
      displayControlBlocked = !acked
      if (acked) method = "display-control"
    }

    if (method == null && PowerUtils.getHdmiPlaybackClient(context) != null) {
      try {
        if (onNow) {
          val client = PowerUtils.getHdmiPlaybackClient(context)
          if (client != null) {
            val callbackClass = Class.forName("android.hardware.hdmi.HdmiPlaybackClient\$OneTouchPlayCallback")
            val callback = Proxy.newProxyInstance(callbackClass.classLoader, arrayOf(callbackClass), OneTouchPlayHandler())
            // method becomes "cec" as soon as the call returns, without waiting for the callback's
            // result; any reflection failure leaves method null for the next step.
            client.javaClass.getMethod("oneTouchPlay", callbackClass).invoke(client, callback)
            method = "cec"
          }
        } else {
          val client = PowerUtils.getHdmiPlaybackClient(context)
          if (client != null) {
            client.javaClass.getMethod("sendStandby").invoke(client)
            method = "cec"
          }
        }
      } catch (_: Throwable) {}
    }

    if (method == null) {
      if (isDeviceOwner()) {
        method = "device-owner"
        if (onNow) {
          val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
          pm.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.ON_AFTER_RELEASE,
            "signage:wake"
          ).acquire(10000L)
          context.startActivity(
            Intent(context, MainActivity::class.java)
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
          )
        } else {
          Thread.sleep(300L)
          var locked = false
          if (isDeviceOwner()) {
            // The wake alarm is armed before lockNow so the device can still be woken at the next
            // boundary; if lockNow throws, the route falls back to the overlay.
            scheduleWakeAlarm(context, nextBoundary)
            locked = try {
              (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).lockNow()
              true
            } catch (_: Exception) {
              false
            }
          }
          if (!locked) method = "overlay"
        }
      } else {
        method = "overlay"
      }
    }
    powerMethod = method ?: "overlay"

    // While the screen is off, arm the wake alarm for the next scheduled boundary.
    if (!onNow && isDeviceOwner()) scheduleWakeAlarm(context, nextBoundary)
    withTimeoutOrNull(15000L) { runUpdateChannel() }
  }
}
