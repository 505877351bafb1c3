/*
 * Arms AlarmManager broadcasts to ReminderReceiver for each active schedule's upcoming doses, and
 * to SnoozeReceiver for snoozed doses. slots() turns a schedule into time-slot strings. Each
 * slot's PendingIntent is identified by the schedule id plus the slot, so cancel() can rebuild an
 * equal PendingIntent and disarm it. scheduleSlot() arms only the next occurrence of one slot,
 * using ScheduleCalculator. rescheduleAll() cancels and then re-arms every stored schedule.
 */
package com.dorviren.medicinereminder.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.dorviren.medicinereminder.MedicineApp
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.ScheduleCalculator

/**
 * Schedules dose reminders with AlarmManager.
 */
object ReminderScheduler {

    const val EXTRA_DOSE_KEY = "doseKey"
    const val EXTRA_EXPECTED_AT = "expectedAt"
    const val EXTRA_SCHEDULE_ID = "scheduleId"
    const val EXTRA_TIME_SLOT = "timeSlot"

    /**
     * Below Android 12 (S) exact alarms need no permission, so this is true without asking
     * AlarmManager.
     */
    fun exactAllowed(context: Context): Boolean {
        val am = context.getSystemService(AlarmManager::class.java)
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
    }

    /**
     * Interval schedules use a single alarm keyed by their first start time;
     * clock schedules get one alarm per listed time.
     */
    private fun slots(s: MedicationSchedule): List<String> =
        if (s.intervalHours != null) ScheduleCalculator.parseTimes(s.timesCsv)
            .take(1)
            .map { it.format(ScheduleCalculator.timeFormatter) }
        else ScheduleCalculator.parseTimes(s.timesCsv)
            .map { it.format(ScheduleCalculator.timeFormatter) }

    /**
     * The data URI and the request code both come from scheduleId and slot, so every slot gets its
     * own PendingIntent. cancel() passes the default expectedAt and still matches the armed
     * intent, because extras take no part in intent matching.
     */
    private fun pending(
        context: Context,
        scheduleId: Long,
        slot: String,
        expectedAt: Long = -1L,
    ): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = "com.dorviren.medicinereminder.FIRE"
            data = Uri.parse("fcmr://alarm/$scheduleId/$slot")
            putExtra(EXTRA_SCHEDULE_ID, scheduleId)
            putExtra(EXTRA_TIME_SLOT, slot)
            putExtra(EXTRA_EXPECTED_AT, expectedAt)
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent, so
        // re-arming a slot refreshes its expectedAt.
        return PendingIntent.getBroadcast(
            context, "$scheduleId/$slot".hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    fun cancel(context: Context, s: MedicationSchedule) {
        val am = context.getSystemService(AlarmManager::class.java)
        // This rebuilds the same slot list schedule() used, so each armed slot is matched and
        // removed.
        for (slot in slots(s)) am.cancel(pending(context, s.id, slot))
    }

    fun schedule(context: Context, s: MedicationSchedule) {
        // An inactive schedule arms nothing, but cancel() still works on it.
        if (!s.active) return
        for (slot in slots(s)) scheduleSlot(context, s, slot)
    }

    /** Arm the next occurrence of one alarm slot. */
    fun scheduleSlot(
        context: Context,
        s: MedicationSchedule,
        slot: String,
        after: Long = System.currentTimeMillis(),
    ) {
        if (!s.active) return
        // Passing a copy whose timesCsv holds only this slot makes the calculation consider that
        // one time; a null result leaves the slot unarmed.
        val next = ScheduleCalculator.next(s.copy(timesCsv = slot), after) ?: return
        val am = context.getSystemService(AlarmManager::class.java)
        val pi = pending(context, s.id, slot, expectedAt = next.scheduledAt)
        // Fall back to an inexact alarm when exact alarms aren't permitted
        // or the exact call throws SecurityException.
        try {
            if (exactAllowed(context)) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.scheduledAt, pi)
            } else {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.scheduledAt, pi)
            }
        } catch (_: SecurityException) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.scheduledAt, pi)
        }
    }

    /** Re-fire a dose after [durationMinutes] (clamped to 1..60). */
    fun snooze(context: Context, doseKey: String, durationMinutes: Int) {
        val intent = Intent(context, SnoozeReceiver::class.java).apply {
            action = "com.dorviren.medicinereminder.SNOOZE_FIRE"
            data = Uri.parse("fcmr://snoozed/${Uri.encode(doseKey)}")
            putExtra(EXTRA_DOSE_KEY, doseKey)
        }
        // The "snooze:" prefix keeps these request codes apart from the scheduleId/slot ones, and
        // a second snooze of the same dose replaces the first.
        val pi = PendingIntent.getBroadcast(
            context, "snooze:$doseKey".hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val am = context.getSystemService(AlarmManager::class.java)
        // For example, 0 minutes becomes 1 (60,000 ms ahead) and 90 becomes 60 (3,600,000 ms
        // ahead).
        val at = System.currentTimeMillis() + durationMinutes.coerceIn(1, 60) * 60_000L
        try {
            if (exactAllowed(context)) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
            else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        } catch (_: SecurityException) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
        }
    }

    /**
     * Cancelling first means schedules that are now inactive end with no alarms, while active ones
     * get fresh alarms from the current time.
     */
    suspend fun rescheduleAll(context: Context) {
        val repo = (context.applicationContext as MedicineApp).repo
        repo.dao.allSchedules().forEach { s ->
            cancel(context, s)
            schedule(context, s)
        }
    }
}
