/*
 * Expands a medication schedule into concrete dose timestamps inside a millisecond window, in a
 * given time zone. Schedules with intervalHours repeat every N hours from the start date's
 * earliest listed time. Other schedules fire at each listed time on days picked by daysMask, or
 * only on the start date when oneTime. next() searches a 32-day window through occurrences().
 */
package com.dorviren.medicinereminder.data

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import kotlin.math.max

object ScheduleCalculator {
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm").withResolverStyle(ResolverStyle.STRICT)

    /**
     * Entries that fail strict HH:mm parsing are dropped silently, so "08:00, 7:30,08:00" yields
     * just [08:00].
     */
    fun parseTimes(csv: String): List<LocalTime> = csv.split(",").mapNotNull { try { LocalTime.parse(it.trim(), timeFormatter) } catch (_: Exception) { null } }.distinct().sorted()
    /**
     * Stricter than parseTimes: every entry must be two-digit HH:mm and a valid time, with at most
     * 12 entries. An empty string splits into one blank entry and fails.
     */
    fun validTimes(csv: String) = csv.split(",").map { it.trim() }.let { it.isNotEmpty() && it.size <= 12 && it.all { value -> value.matches(Regex("\\d{2}:\\d{2}")) && parseTimes(value).size == 1 } }

    fun occurrences(s: MedicationSchedule, fromInclusive: Long, untilExclusive: Long, zone: ZoneId = ZoneId.systemDefault()): List<DoseOccurrence> {
        if (!s.active || fromInclusive >= untilExclusive) return emptyList()
        val times = parseTimes(s.timesCsv)
        if (times.isEmpty()) return emptyList()
        val start = LocalDate.ofEpochDay(s.startEpochDay)
        val end = s.endEpochDay?.let(LocalDate::ofEpochDay)
        val from = Instant.ofEpochMilli(fromInclusive).atZone(zone).toLocalDate()
        // Subtracting one stops an exclusive bound at midnight from pulling in the following day.
        val to = Instant.ofEpochMilli(untilExclusive - 1).atZone(zone).toLocalDate()
        val result = mutableListOf<DoseOccurrence>()
        s.intervalHours?.let { interval ->
            if (interval !in 1..720) return emptyList()
            val anchor = ZonedDateTime.of(start, times.first(), zone).toInstant().toEpochMilli()
            val step = interval * 3_600_000L
            // Jumps straight to the step at or before the window start. With an 08:00 anchor, a
            // 6-hour step and a window from 20:30, index is 2 (20:00), which is skipped as too
            // early, and 02:00 is kept.
            var index = max(0L, Math.floorDiv(fromInclusive - anchor, step))
            // Generates at most 3000 further interval steps per call.
            val maxIndex = index + 3_000
            while (index <= maxIndex) {
                val scheduledAt = anchor + index * step
                if (scheduledAt >= untilExclusive) break
                val date = Instant.ofEpochMilli(scheduledAt).atZone(zone).toLocalDate()
                if (scheduledAt >= fromInclusive && !date.isBefore(start) && (end == null || !date.isAfter(end))) result += DoseOccurrence(s.id, s.medicationId, scheduledAt)
                index++
            }
            return result.sortedBy { it.scheduledAt }
        }
        var date = maxOf(from, start)
        // A one-time schedule is capped at its start date.
        val last = minOf(to, end ?: to, if (s.oneTime) start else to)
        while (!date.isAfter(last)) {
            // Bit 0 of daysMask is Monday, so Wednesday (value 3) tests bit 2, mask 4.
            if (s.oneTime || ((s.daysMask and (1 shl (date.dayOfWeek.value - 1))) != 0)) times.forEach { time ->
                val at = ZonedDateTime.of(date, time, zone).toInstant().toEpochMilli()
                if (at in fromInclusive until untilExclusive) result += DoseOccurrence(s.id, s.medicationId, at)
            }
            date = date.plusDays(1)
        }
        return result.sortedBy { it.scheduledAt }
    }

    fun next(s: MedicationSchedule, after: Long, zone: ZoneId = ZoneId.systemDefault()): DoseOccurrence? {
        // Returns null when nothing falls within the 32 days after the later of after+1 and the
        // start date's midnight.
        val from = maxOf(after + 1, LocalDate.ofEpochDay(s.startEpochDay).atStartOfDay(zone).toInstant().toEpochMilli())
        return occurrences(s, from, from + 32L * 86_400_000L, zone).firstOrNull()
    }
}
