/*
 * Reads channel counts out of audio descriptors, arms or clears the single alarm aimed at
 * WakeReceiver, and writes a player log session id into a codec format. The functions share no
 * state. A descriptor counts only when it has the expected standard, exactly three bytes and
 * format id 1, and scheduleWakeAlarm always cancels before it sets, so each call leaves at most
 * one pending alarm.
 */
package app.power

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioDescriptor
import android.media.MediaFormat
import android.media.metrics.LogSessionId
import android.os.Build

import com.obvaria.signage.power.WakeReceiver

import java.time.Instant
import java.util.Comparator
import java.util.TreeSet

import kotlin.experimental.and

import k.a_2
import k.m0_2

import p.f_2
import p.l_2

import q.g_2

import com.google.common.collect.ImmutableList

/**
 * Thin platform helpers shared between the power loop and the player.
 */

/** Channel values of the LPCM short audio descriptors (SADs) in [list]; empty below API 31 or without a list. */
fun getSupportedChannelCounts(list: List<*>?): ImmutableList<*> {
  // AudioDescriptor only exists from API 31.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || list == null) {
    return ImmutableList.of<Any>()
  }
  // The set keeps each channel count once, in the reversed comparator's order.
  val channelSet = TreeSet(Comparator.comparing(g_2()).reversed())
  val iterator = list.iterator()
  while (iterator.hasNext()) {
    val audioDescriptor = iterator.next() as AudioDescriptor
    if (audioDescriptor.getStandard() == 1) {
      val sad = audioDescriptor.getDescriptor()
      if (sad.size != 3) {
        a_2.r("AudioDescriptorUtil", "Invalid SAD length: " + sad.size)
      } else {
        val b = sad[0]
        // The low three bits hold channels minus one and bits 3 to 6 the format: byte 0x09 gives
        // (9 and 7) + 1 = 2 channels and (9 shr 3) and 15 = 1, so 2 is added.
        val channelCount = (b and 7.toByte()) + 1
        val audioFormatId = b.toInt() shr 3 and 15
        if (audioFormatId == 1) {
          channelSet.add(m0_2.r(channelCount))
        }
      }
    }
  }
  return ImmutableList.copyOf(channelSet)
}

/** Cancel any pending wake alarm and, if [t] is set, schedule one for [t]. */
fun scheduleWakeAlarm(context: Context, t: Instant?) {
  val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
  val pi = PendingIntent.getBroadcast(
    context, 7, Intent(context, WakeReceiver::class.java),
    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
  )
  // The same intent, request code and flags yield a matching PendingIntent, so cancel removes an
  // alarm set by an earlier call.
  am.cancel(pi)
  if (t == null) return
  val at = t.toEpochMilli()
  // Without exact-alarm permission on API 31 and later, the inexact variant is used and may fire
  // somewhat after the requested time.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
  } else {
    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
  }
}

/** Put the player's [LogSessionId] on the codec format unless it is the "none" id. */
fun f_2.setLogSessionId(session: l_2) {
  val sessionId: LogSessionId = session.a()
  if (sessionId != LogSessionId.LOG_SESSION_ID_NONE) {
    b.setString(MediaFormat.LOG_SESSION_ID, sessionId.getStringId())
  }
}
