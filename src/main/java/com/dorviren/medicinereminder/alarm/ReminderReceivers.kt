/*
 * The alarm receivers: ReminderReceiver shows a dose's reminder and arms its slot's next occurrence,
 * SnoozeActionReceiver (the notification's snooze button) clears the notification and arms the
 * snooze, and SnoozeReceiver shows the snoozed dose again. asyncOnIo lets them do suspending work
 * off the main thread after onReceive returns.
 */
package com.dorviren.medicinereminder.alarm

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorviren.medicinereminder.MedicineApp
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.MedicineRepository
import com.dorviren.medicinereminder.data.ReminderSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs the block on the IO dispatcher and keeps the broadcast alive until it completes.
internal fun BroadcastReceiver.asyncOnIo(block: suspend () -> Unit) {
    val result = goAsync()
    CoroutineScope(Dispatchers.IO).launch {
        // finish runs even if block throws, which releases the pending broadcast.
        try { block() } finally { result.finish() }
    }
}

private val Context.repo: MedicineRepository get() = (applicationContext as MedicineApp).repo

private suspend fun Context.reminderSettings(): ReminderSettings = repo.dao.allReminderSettings().firstOrNull() ?: ReminderSettings()

/** Shows the dose of this schedule at scheduledAt; returns the schedule, or null when it or its medication is gone. */
private suspend fun Context.showDose(scheduleId: Long, scheduledAt: Long): MedicationSchedule? {
    val schedule = repo.dao.schedule(scheduleId) ?: return null
    val medication = repo.dao.medication(schedule.medicationId) ?: return null
    ReminderNotifications.show(this, DoseOccurrence(schedule.id, schedule.medicationId, scheduledAt), medication, reminderSettings())
    return schedule
}

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = asyncOnIo {
        val expectedAt = intent.getLongExtra(ReminderScheduler.EXTRA_EXPECTED_AT, System.currentTimeMillis())
        val schedule = context.showDose(intent.getLongExtra(ReminderScheduler.EXTRA_SCHEDULE_ID, -1L), expectedAt) ?: return@asyncOnIo
        val slot = intent.getStringExtra(ReminderScheduler.EXTRA_TIME_SLOT) ?: return@asyncOnIo
        ReminderScheduler.scheduleSlot(context, schedule, slot, after = expectedAt)
    }
}

class SnoozeActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = asyncOnIo {
        val doseKey = intent.getStringExtra(ReminderScheduler.EXTRA_DOSE_KEY) ?: return@asyncOnIo
        context.getSystemService(NotificationManager::class.java).cancel(doseKey.hashCode())
        ReminderScheduler.snooze(context, doseKey, context.reminderSettings().snoozeMinutes)
    }
}

class SnoozeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = asyncOnIo {
        // The dose key is "scheduleId:scheduledAt".
        val doseKey = intent.getStringExtra(ReminderScheduler.EXTRA_DOSE_KEY) ?: return@asyncOnIo
        val scheduleId = doseKey.substringBefore(":").toLongOrNull() ?: return@asyncOnIo
        val scheduledAt = doseKey.substringAfter(":").toLongOrNull() ?: return@asyncOnIo
        context.showDose(scheduleId, scheduledAt)
    }
}
