/*
 * Declares every read and write the app makes on its six tables through Room. Functions that
 * return Flow emit a fresh sorted list, or the single settings row, each time Room sees a write to
 * a table they read. Suspend functions do one-shot lookups, inserts and deletes. The all* and
 * clear* functions read or wipe a table as a whole. Settings live in one row at a fixed id, so a
 * replacing put with that id overwrites the row instead of adding another.
 */
package com.dorviren.medicinereminder.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicineDao {
    @Transaction
    @Query("SELECT * FROM profiles ORDER BY id")
    fun observeProfiles(): Flow<List<UserProfile>>

    @Transaction
    @Query("SELECT * FROM medications ORDER BY name")
    fun observeMedications(): Flow<List<Medication>>

    @Query("SELECT * FROM medications WHERE id = :id")
    suspend fun medication(id: Long): Medication?

    @Query("SELECT * FROM schedules ORDER BY medicationId, id")
    fun observeSchedules(): Flow<List<MedicationSchedule>>

    @Query("SELECT * FROM schedules WHERE id = :id")
    suspend fun schedule(id: Long): MedicationSchedule?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putSchedule(item: MedicationSchedule): Long

    @Query("DELETE FROM schedules WHERE medicationId = :id")
    suspend fun deleteSchedulesForMedication(id: Long)

    @Query("SELECT * FROM dose_events ORDER BY scheduledAt")
    fun observeEvents(): Flow<List<DoseEvent>>

    /**
     * doseKey has a unique index, so at most one row matches. A putEvent call with REPLACE for a
     * key that already exists deletes the old row and then inserts the new one.
     */
    @Query("SELECT * FROM dose_events WHERE doseKey = :key")
    suspend fun event(key: String): DoseEvent?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putEvent(item: DoseEvent): Long

    @Query("SELECT COUNT(*) FROM profiles")
    suspend fun profileCount(): Int

    /**
     * Uses the default ABORT strategy, so inserting a profile whose id already exists throws
     * instead of replacing. Returns the new rowid.
     */
    @Insert
    suspend fun putProfile(item: UserProfile): Long

    @Update
    suspend fun updateMedication(item: Medication)

    @Insert
    suspend fun putMedication(item: Medication): Long

    /**
     * Foreign keys cascade this delete to the medication's schedules and dose events.
     */
    @Query("DELETE FROM medications WHERE id = :id")
    suspend fun deleteMedication(id: Long)

    @Query("SELECT * FROM profiles ORDER BY id")
    suspend fun allProfiles(): List<UserProfile>

    /**
     * Cascades to the profile's medications and, through them, to their schedules and dose events.
     */
    @Query("DELETE FROM profiles WHERE id = :id")
    suspend fun deleteProfile(id: Long)

    @Query("SELECT * FROM medications ORDER BY id")
    suspend fun allMedications(): List<Medication>

    @Query("SELECT * FROM schedules ORDER BY id")
    suspend fun allSchedules(): List<MedicationSchedule>

    @Query("SELECT * FROM dose_events ORDER BY id")
    suspend fun allEvents(): List<DoseEvent>

    @Query("DELETE FROM profiles")
    suspend fun clearProfiles()

    @Query("DELETE FROM medications")
    suspend fun clearMedications()

    @Query("DELETE FROM schedules")
    suspend fun clearSchedules()

    @Query("DELETE FROM dose_events")
    suspend fun clearEvents()

    @Query("DELETE FROM dose_events WHERE doseKey = :key")
    suspend fun clearDoseEvent(key: String)

    /**
     * Emits null until row 1 exists.
     */
    @Query("SELECT * FROM reminder_settings WHERE id = 1")
    fun observeReminderSettings(): Flow<ReminderSettings?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putReminderSettings(item: ReminderSettings)

    @Query("SELECT * FROM reminder_settings WHERE id = 1")
    suspend fun allReminderSettings(): List<ReminderSettings>

    @Query("DELETE FROM reminder_settings")
    suspend fun clearReminderSettings()

    /**
     * User settings use id 0, while reminder settings use id 1.
     */
    @Query("SELECT * FROM user_settings WHERE id = 0")
    fun observeUserSettings(): Flow<UserSettings?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putUserSettings(item: UserSettings)

    @Query("SELECT * FROM user_settings WHERE id = 0")
    suspend fun allUserSettings(): List<UserSettings>

    @Query("DELETE FROM user_settings")
    suspend fun clearUserSettings()
}
