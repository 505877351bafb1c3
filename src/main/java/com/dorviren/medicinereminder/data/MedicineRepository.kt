/*
 * Keeps the medicine database and the app in step: it exposes one live snapshot of every table,
 * seeds default rows, records dose outcomes and does whole-database export and import. Recording a
 * dose checks that the dose is real, adjusts medication stock by the difference from any earlier
 * record, and writes or deletes the event in one transaction. Import checks every limit and
 * cross-reference first and only then swaps all rows inside a transaction.
 */
package com.dorviren.medicinereminder.data

import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class MedicineRepository(val db: MedicineDatabase) {
    val dao = db.dao()

    // Values arrive in the same order as the flows passed to combine.
    @Suppress("UNCHECKED_CAST")
    val snapshots: Flow<MedicineSnapshot> = combine(
        dao.observeProfiles(),
        dao.observeMedications(),
        dao.observeSchedules(),
        dao.observeEvents(),
        dao.observeReminderSettings(),
        dao.observeUserSettings(),
    ) { values ->
        MedicineSnapshot(
            profiles = values[0] as List<UserProfile>,
            medicines = values[1] as List<Medication>,
            schedules = values[2] as List<MedicationSchedule>,
            events = values[3] as List<DoseEvent>,
            reminderSettings = values[4] as ReminderSettings? ?: ReminderSettings(),
            userSettings = values[5] as UserSettings? ?: UserSettings(),
        )
    }

    /**
     * Each seed runs only when its table is empty, so calling this again after a table has rows
     * changes nothing.
     */
    suspend fun init() {
        // Seed default rows for any table that is still empty.
        if (dao.profileCount() == 0) dao.putProfile(UserProfile(displayName = "ကိုယ်တိုင်", icon = "💊"))
        if (dao.allReminderSettings().isEmpty()) dao.putReminderSettings(ReminderSettings())
        if (dao.allUserSettings().isEmpty()) dao.putUserSettings(UserSettings())
    }

    suspend fun recordDose(
        dose: DoseOccurrence,
        status: String,
        note: String = "",
    ) {
        // Any other status throws IllegalArgumentException before the transaction opens.
        require(status in listOf("TAKEN", "SKIPPED", "PENDING"))
        db.withTransaction {
            val schedule = dao.schedule(dose.scheduleId) ?: return@withTransaction
            val medication = dao.medication(schedule.medicationId) ?: return@withTransaction
            // The schedule must itself yield a dose with the same key in the one-unit window
            // starting at scheduledAt; if not, the call does nothing.
            val legitimate = ScheduleCalculator.occurrences(schedule, dose.scheduledAt, dose.scheduledAt + 1).any { it.key == dose.key }
            if (!legitimate) return@withTransaction
            val existing = dao.event(dose.key)
            val canDecrement = medication.stock != null && medication.unitsPerDose != null && medication.unitsPerDose > 0.0
            // A TAKEN row without stockDeducted falls back to unitsPerDose, or to 0.0 if there is
            // none.
            val previousDeduction = if (existing?.status == "TAKEN") existing.stockDeducted ?: medication.unitsPerDose ?: 0.0 else 0.0
            // Example: stock 0.5 and unitsPerDose 1.0, first marked TAKEN, deducts 0.5 and stock
            // becomes 0. Marking it SKIPPED later gives a current deduction of 0 and restores the
            // 0.5. Repeating TAKEN reuses the earlier deduction, so nothing is taken twice.
            val currentDeduction = when (status) {
                "TAKEN" -> if (existing?.status == "TAKEN") previousDeduction else if (canDecrement) {
                    minOf(medication.stock!!, medication.unitsPerDose!!)
                } else {
                    0.0
                }
                else -> 0.0
            }
            // Stock is written only when the deduction changes, and it never goes below zero.
            if (medication.stock != null && previousDeduction != currentDeduction) {
                dao.updateMedication(
                    medication.copy(stock = (medication.stock + previousDeduction - currentDeduction).coerceAtLeast(0.0)),
                )
            }
            // PENDING means no row, so it deletes the event. Otherwise the event is written again
            // with the existing id, so a dose has at most one event.
            if (status == "PENDING") dao.clearDoseEvent(dose.key) else dao.putEvent(
                DoseEvent(
                    id = existing?.id ?: 0,
                    doseKey = dose.key,
                    medicationId = medication.id,
                    scheduledAt = dose.scheduledAt,
                    status = status,
                    recordedAt = System.currentTimeMillis(),
                    notes = note,
                    stockDeducted = currentDeduction,
                ),
            )
        }
    }

    /**
     * Each table is read once, and the first settings row or defaults fill the settings.
     */
    suspend fun exportSnapshot() = MedicineSnapshot(
        profiles = dao.allProfiles(),
        medicines = dao.allMedications(),
        schedules = dao.allSchedules(),
        events = dao.allEvents(),
        reminderSettings = dao.allReminderSettings().firstOrNull() ?: ReminderSettings(),
        userSettings = dao.allUserSettings().firstOrNull() ?: UserSettings(),
    )

    /**
     * Every check runs before any write, so a failed require throws IllegalArgumentException and
     * leaves the database as it was.
     */
    suspend fun replaceAll(data: MedicineSnapshot) {
        // Reject oversized imports before the replacement transaction starts.
        require(data.profiles.size <= 200)
        require(data.medicines.size <= 10_000)
        require(data.schedules.size <= 15_000)
        require(data.events.size <= 300_000)
        require(data.profiles.all { it.id > 0 && it.displayName.isNotBlank() })
        require(data.profiles.map { it.id }.distinct().size == data.profiles.size)
        require(data.medicines.map { it.id }.distinct().size == data.medicines.size)
        require(data.schedules.map { it.id }.distinct().size == data.schedules.size)
        require(data.events.map { it.id }.distinct().size == data.events.size)
        require(data.medicines.all {
            it.id > 0 && it.name.isNotBlank() && it.dose.isNotBlank() &&
                (it.stock == null || (it.stock.isFinite() && it.stock >= 0.0)) &&
                (it.unitsPerDose == null || (it.unitsPerDose.isFinite() && it.unitsPerDose > 0.0))
        })
        // A schedule must be one-time, interval-based or on at least one weekday (seven mask
        // bits). Interval schedules need 1 to 720 hours and exactly one time.
        require(data.schedules.all {
            it.id > 0 && (it.endEpochDay == null || it.endEpochDay >= it.startEpochDay) && it.daysMask in 0..127 &&
                (it.oneTime || it.intervalHours != null || it.daysMask != 0) &&
                (it.intervalHours == null || (it.intervalHours in 1..720 && ScheduleCalculator.parseTimes(it.timesCsv).size == 1))
        })
        require(data.reminderSettings.snoozeMinutes in 1..60)
        require(data.events.all { it.stockDeducted == null || (it.stockDeducted.isFinite() && it.stockDeducted >= 0.0) })
        val profileIds = data.profiles.map { it.id }.toSet()
        val medicationIds = data.medicines.map { it.id }.toSet()
        // Every medicine must point to an imported profile, and every schedule and event to an
        // imported medicine.
        require(data.medicines.all { it.profileId in profileIds })
        require(data.schedules.all { it.medicationId in medicationIds && ScheduleCalculator.validTimes(it.timesCsv) })
        // Normal app recording only creates TAKEN and SKIPPED terminal facts.
        // A pending import event is self-contradictory because pending is represented
        // by deleting the row, so reject it along with malformed statuses.
        require(data.events.all { it.medicationId in medicationIds && it.status in listOf("TAKEN", "SKIPPED") })
        // Dose keys must be unique, matching the single event per dose that recordDose keeps.
        require(data.events.map { it.doseKey }.distinct().size == data.events.size)
        db.withTransaction {
            // Tables that hold references are cleared before the tables they point to. The inserts
            // below go the other way, parents first.
            dao.clearEvents(); dao.clearSchedules(); dao.clearMedications(); dao.clearProfiles()
            dao.clearReminderSettings(); dao.clearUserSettings()
            data.profiles.forEach { dao.putProfile(it) }
            data.medicines.forEach { dao.putMedication(it) }
            data.schedules.forEach { dao.putSchedule(it) }
            data.events.forEach { dao.putEvent(it) }
            dao.putReminderSettings(data.reminderSettings)
            dao.putUserSettings(data.userSettings)
        }
    }
}
