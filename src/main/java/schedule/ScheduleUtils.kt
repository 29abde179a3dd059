package schedule

import app.signage2.LocalTime
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset

/** The one schedule rule behind content rules and power windows. */
object ScheduleUtils {
    /** Weekday (Monday 0 … Sunday 6), minutes since midnight and ISO date (yyyy-MM-dd) of [now]
        in the zone [tz]; UTC when [tz] is null or not a valid zone id. */
    fun localTime(now: Instant, tz: String?): LocalTime {
        val zone = tz?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneOffset.UTC
        val t = now.atZone(zone)
        return LocalTime(t.dayOfWeek.value - 1, t.hour * 60 + t.minute, t.toLocalDate().toString())
    }

    /** "HH:mm" (24 h) as minutes since midnight; [default] when null. */
    private fun minutes(hhmm: String?, default: Int): Int {
        if (hhmm == null) return default
        val (h, m) = hhmm.trim().split(":")
        return h.toInt() * 60 + m.toInt()
    }

    /** Whether [local] lies in the window: bit `1 shl day` of [days] set, [start] inclusive
        (null = 00:00), [end] exclusive (null = 24:00). start == end is the whole day; end before
        start is an overnight window whose part after midnight belongs to the previous day's bit. */
    fun isActive(days: Int, start: String?, end: String?, local: LocalTime): Boolean {
        val from = minutes(start, 0)
        val until = minutes(end, 24 * 60)
        fun on(day: Int) = days and (1 shl day) != 0
        return when {
            from == until -> on(local.day)
            from < until -> on(local.day) && local.minutes >= from && local.minutes < until
            else -> on(local.day) && local.minutes >= from ||
                on((local.day + 6) % 7) && local.minutes < until
        }
    }
}
