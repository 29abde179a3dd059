package util

import android.content.Context
import app.signage2.PowerState
import app.signage2.PowerWindow
import java.time.Instant
import java.time.temporal.ChronoUnit

/** Power schedule maths and display-control helpers for the power loop. */
object PowerUtils {
  /** On when there is no power schedule; with mode "schedule", on while any of its on windows is active. */
  fun computeIsScheduledOn(power: PowerState?, now: Instant, tz: String): Boolean {
    if (power == null || power.mode != "schedule") return true
    val local = schedule.ScheduleUtils.localTime(now, tz)
    return power.on.any { (it as PowerWindow).let { w -> schedule.ScheduleUtils.isActive(w.days, w.start, w.end, local) } }
  }

  /** The first whole minute after [now] at which the scheduled state changes; null without a schedule or change within 8 days. */
  fun nextBoundary(power: PowerState?, now: Instant, tz: String): Instant? {
    if (power == null || power.mode != "schedule") return null
    val current = computeIsScheduledOn(power, now, tz)
    var t = now.truncatedTo(ChronoUnit.MINUTES)
    repeat(8 * 24 * 60) {
      t = t.plusSeconds(60)
      if (computeIsScheduledOn(power, t, tz) != current) return t
    }
    return null
  }

  /** Samsung MDC power frame: header 0xAA, command 0x11, [id], length 1, data 1/0, checksum of the bytes after the header. */
  fun samsungMdcPowerCommand(id: Int, on: Boolean): ByteArray {
    val data = if (on) 1 else 0
    val frame = intArrayOf(0xAA, 0x11, id and 0xff, 0x01, data, (0x11 + (id and 0xff) + 0x01 + data) and 0xff)
    return ByteArray(frame.size) { frame[it].toByte() }
  }

  /** The hidden HdmiControlManager's playback client, or null where the service or the client is missing. */
  fun getHdmiPlaybackClient(context: Context): Any? = try {
    context.getSystemService("hdmi_control")?.let { it.javaClass.getMethod("getPlaybackClient").invoke(it) }
  } catch (_: Throwable) { null }
}
