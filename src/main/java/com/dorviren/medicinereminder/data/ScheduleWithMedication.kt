/*
 * Room query result that pairs a schedule with every medication linked to it through the
 * MedicationScheduleMedication junction table.
 */
package com.dorviren.medicinereminder.data

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class ScheduleWithMedication(
    @Embedded val schedule: MedicationSchedule,
    @Relation(parentColumn = ScheduleMedicationColumns.SCHEDULE_ID, entityColumn = ScheduleMedicationColumns.MEDICATION_ID, associateBy = Junction(MedicationScheduleMedication::class)) val medications: List<Medication>,
)
