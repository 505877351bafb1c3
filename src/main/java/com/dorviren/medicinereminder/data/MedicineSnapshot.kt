/*
 * Bundles every stored list and both settings objects into one immutable value, with each field
 * defaulting to empty or to default settings.
 */
package com.dorviren.medicinereminder.data

data class MedicineSnapshot(
    val profiles: List<UserProfile> = emptyList(),
    val medicines: List<Medication> = emptyList(),
    val schedules: List<MedicationSchedule> = emptyList(),
    val events: List<DoseEvent> = emptyList(),
    val reminderSettings: ReminderSettings = ReminderSettings(),
    val userSettings: UserSettings = UserSettings(),
)
