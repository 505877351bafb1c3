/*
 * The junction between schedules and medications that ScheduleWithMedication relates through, and
 * the names of its two columns.
 */
package com.dorviren.medicinereminder.data

object ScheduleMedicationColumns {
    const val SCHEDULE_ID = "scheduleId"
    const val MEDICATION_ID = "medicationId"
}

data class MedicationScheduleMedication(val scheduleId: Long, val medicationId: Long)
