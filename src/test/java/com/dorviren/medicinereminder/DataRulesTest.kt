/*
 * Checks the data rules outside the UI. A version 1 database file opens through the migration with
 * its rows intact, init seeds the defaults only once, and recordDose moves stock with the status.
 * replaceAll refuses a broken profile reference without touching stored data. The tests also cover
 * ScheduleCalculator's expansion and next-dose rules, the encrypted backup round trip and its
 * refusals, and App Lock's password rules. Each test starts from FreshDatabase and reaches the
 * data through repo, mostly inside runBlocking because the calls suspend.
 */
package com.dorviren.medicinereminder

import android.database.sqlite.SQLiteDatabase
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.data.AppLock
import com.dorviren.medicinereminder.data.BackupCodec
import com.dorviren.medicinereminder.data.DoseEvent
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.ReminderSettings
import com.dorviren.medicinereminder.data.ScheduleCalculator
import com.dorviren.medicinereminder.data.UserSettings
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataRulesTest {
    @get:Rule(order = 0) val db = FreshDatabase()

    /**
     * The version 1 schema is written by hand with plain SQLite and marked version 1, so the app's
     * own open has to migrate it. The expected event's last argument, null, is what the migrated
     * row holds in the field version 1 lacked.
     */
    @Test fun versionOneFileOpensThroughTheMigrationKeepingItsRows() {
        val file = app.getDatabasePath("medicine_local.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            listOf(
                "CREATE TABLE `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `displayName` TEXT NOT NULL, `icon` TEXT NOT NULL)",
                "CREATE TABLE `medications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `name` TEXT NOT NULL, `genericName` TEXT NOT NULL, `photoUri` TEXT NOT NULL, `type` TEXT NOT NULL, `dose` TEXT NOT NULL, `instructions` TEXT NOT NULL, `foodNote` TEXT NOT NULL, `professional` TEXT NOT NULL, `pharmacy` TEXT NOT NULL, `stock` REAL, `unitsPerDose` REAL, FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX `index_medications_profileId` ON `medications` (`profileId`)",
                "CREATE TABLE `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medicationId` INTEGER NOT NULL, `startEpochDay` INTEGER NOT NULL, `endEpochDay` INTEGER, `timesCsv` TEXT NOT NULL, `daysMask` INTEGER NOT NULL, `intervalHours` INTEGER, `oneTime` INTEGER NOT NULL, `active` INTEGER NOT NULL, FOREIGN KEY(`medicationId`) REFERENCES `medications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE INDEX `index_schedules_medicationId` ON `schedules` (`medicationId`)",
                "CREATE TABLE `dose_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `doseKey` TEXT NOT NULL, `medicationId` INTEGER NOT NULL, `scheduledAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `recordedAt` INTEGER NOT NULL, `notes` TEXT NOT NULL, FOREIGN KEY(`medicationId`) REFERENCES `medications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
                "CREATE UNIQUE INDEX `index_dose_events_doseKey` ON `dose_events` (`doseKey`)",
                "CREATE INDEX `index_dose_events_medicationId` ON `dose_events` (`medicationId`)",
                "CREATE TABLE `reminder_settings` (`id` INTEGER NOT NULL, `silent` INTEGER NOT NULL, `vibrate` INTEGER NOT NULL, `hideNames` INTEGER NOT NULL, `snoozeMinutes` INTEGER NOT NULL, `customSoundUri` TEXT NOT NULL, PRIMARY KEY(`id`))",
                "CREATE TABLE `user_settings` (`id` INTEGER NOT NULL, `language` TEXT NOT NULL, `darkMode` INTEGER NOT NULL, PRIMARY KEY(`id`))",
                "INSERT INTO profiles VALUES (1, 'Old', '👤')",
                "INSERT INTO medications VALUES (1, 1, 'Aspirin', '', '', 'tablet', '1 tablet', '', '', '', '', 10.0, 1.0)",
                "INSERT INTO dose_events VALUES (1, '1:1000', 1, 1000, 'TAKEN', 2000, 'kept')",
            ).forEach(v1::execSQL)
            v1.version = 1
        }
        runBlocking {
            assertEquals(listOf(DoseEvent(1, "1:1000", 1, 1000, "TAKEN", 2000, "kept", null)), repo.dao.allEvents())
            assertEquals(listOf("Aspirin"), repo.dao.allMedications().map { it.name })
        }
    }

    /**
     * Two init calls still leave one default profile and one default row of each settings type.
     */
    @Test fun initSeedsTheDefaultsOnce() = runBlocking {
        repo.init()
        repo.init()
        assertEquals(listOf("ကိုယ်တိုင်" to "💊"), repo.dao.allProfiles().map { it.displayName to it.icon })
        assertEquals(listOf(ReminderSettings()), repo.dao.allReminderSettings())
        assertEquals(listOf(UserSettings()), repo.dao.allUserSettings())
    }

    /**
     * Trace with stock 5 and 2 units per dose: TAKEN gives 3, a repeated TAKEN deducts nothing,
     * and SKIPPED returns the 2 and stores 0 deducted. TAKEN again gives 3, and PENDING gives 5
     * and deletes the event. The scarce medicine with 0.5 in stock is clamped at 0 on TAKEN and
     * gets exactly 0.5 back on SKIPPED, since only what was deducted is returned.
     */
    @Test fun recordDoseMovesStockWithTheStatus() {
        val schedule = storeMedication(stock = 5.0, unitsPerDose = 2.0)
        val scarce = storeMedication("Scarce", stock = 0.5, unitsPerDose = 1.0)
        runBlocking {
            assertEquals(2, repo.dao.allMedications().map { it.id }.distinct().size)
            val dose = todaysDose(schedule)
            suspend fun record(status: String, stock: Double) {
                repo.recordDose(dose, status)
                assertEquals(status, stock, repo.dao.medication(schedule.medicationId)!!.stock!!, 0.0)
            }
            record("TAKEN", 3.0)
            record("TAKEN", 3.0)
            assertEquals("TAKEN" to 2.0, repo.dao.event(dose.key)!!.let { it.status to it.stockDeducted })
            record("SKIPPED", 5.0)
            assertEquals("SKIPPED" to 0.0, repo.dao.event(dose.key)!!.let { it.status to it.stockDeducted })
            record("TAKEN", 3.0)
            record("PENDING", 5.0)
            assertNull(repo.dao.event(dose.key))

            val scarceDose = todaysDose(scarce)
            repo.recordDose(scarceDose, "TAKEN")
            assertEquals(0.0, repo.dao.medication(scarce.medicationId)!!.stock!!, 0.0)
            repo.recordDose(scarceDose, "SKIPPED")
            assertEquals(0.5, repo.dao.medication(scarce.medicationId)!!.stock!!, 0.0)

            // A time one minute off the schedule is not an occurrence, so recording it stores no
            // event; an unknown status throws.
            val unplanned = dose.copy(scheduledAt = dose.scheduledAt + 60_000)
            repo.recordDose(unplanned, "TAKEN")
            assertNull(repo.dao.event(unplanned.key))
            assertThrows(IllegalArgumentException::class.java) { runBlocking { repo.recordDose(dose, "LOST") } }
        }
    }

    /**
     * Pointing every medicine at profile 99, a broken reference, must throw. The export afterwards
     * must then equal the one before, so nothing of the refused snapshot is written.
     */
    @Test fun replaceAllRefusesABrokenReferenceAndKeepsTheData() = runBlocking {
        storeMedication()
        val before = repo.exportSnapshot()
        val broken = before.copy(medicines = before.medicines.map { it.copy(profileId = 99) })
        assertThrows(IllegalArgumentException::class.java) { runBlocking { repo.replaceAll(broken) } }
        assertEquals(before, repo.exportSnapshot())
    }

    /**
     * All times are UTC, on day offsets from a Monday. daysMask 0b101 keeps Monday and Wednesday,
     * and a one-time schedule yields only its first day even with mask 0. endEpochDay is
     * inclusive, giving two days, and an inactive schedule yields nothing. Times come out sorted
     * even though timesCsv lists 20:00 first.
     */
    @Test fun scheduleCalculatorRules() {
        val utc = ZoneOffset.UTC
        val monday = LocalDate.of(2024, 1, 1)
        fun at(day: Int, hour: Int, minute: Int = 0) = LocalDateTime.of(monday.plusDays(day.toLong()), LocalTime.of(hour, minute)).toInstant(utc).toEpochMilli()
        fun week(s: MedicationSchedule) = ScheduleCalculator.occurrences(s, at(0, 0), at(7, 0), utc).map { it.scheduledAt }
        val daily = MedicationSchedule(id = 1, medicationId = 1, startEpochDay = monday.toEpochDay(), timesCsv = "20:00, 08:00")
        val monWed = daily.copy(timesCsv = "08:00", daysMask = 0b101)
        assertEquals(listOf(at(0, 8), at(2, 8)), week(monWed))
        assertEquals(listOf(at(0, 8), at(0, 20)), week(daily.copy(oneTime = true, daysMask = 0)))
        assertEquals(listOf(at(0, 8), at(0, 20), at(1, 8), at(1, 20)), week(daily.copy(endEpochDay = monday.toEpochDay() + 1)))
        assertEquals(emptyList<Long>(), week(daily.copy(active = false)))
        // Every 6 hours from 08:00 gives 08:00, 14:00 and 20:00 on day 0, and the chain runs past
        // midnight, so the next dose after 20:30 is 02:00 on day 1. next is strictly after the
        // given time, so from Monday 08:00 the Monday-Wednesday schedule answers Wednesday 08:00.
        // A one-time schedule has nothing after its last dose.
        val sixHourly = daily.copy(timesCsv = "08:00", intervalHours = 6)
        assertEquals(listOf(at(0, 8), at(0, 14), at(0, 20)), ScheduleCalculator.occurrences(sixHourly, at(0, 0), at(1, 0), utc).map { it.scheduledAt })
        assertEquals(at(1, 2), ScheduleCalculator.next(sixHourly, at(0, 20, 30), utc)!!.scheduledAt)
        assertEquals(at(2, 8), ScheduleCalculator.next(monWed, at(0, 8), utc)!!.scheduledAt)
        assertNull(ScheduleCalculator.next(daily.copy(oneTime = true), at(0, 20), utc))
    }

    /**
     * The photo lives under med_photos, and the medication points to it as photo:<name>. Deleting
     * the file before restoring proves that fromJson writes it back from the backup.
     */
    @Test fun backupRoundTripAndRefusals() = runBlocking {
        val photo = "0123456789abcdef0123456789abcdef0123.jpg"
        val photoFile = File(app.filesDir, "med_photos/$photo").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val schedule = storeMedication(stock = 4.0, unitsPerDose = 1.0)
        repo.dao.updateMedication(repo.dao.medication(schedule.medicationId)!!.copy(photoUri = "photo:$photo"))
        repo.recordDose(todaysDose(schedule), "TAKEN")
        val snapshot = repo.exportSnapshot()
        val file = BackupCodec.encrypt(BackupCodec.toJson(app, snapshot), "backup-pass".toCharArray())
        photoFile.delete()
        assertEquals(snapshot, BackupCodec.fromJson(app, BackupCodec.decrypt(file, "backup-pass".toCharArray())))
        assertArrayEquals(byteArrayOf(1, 2, 3), photoFile.readBytes())

        // A wrong password fails with some exception, while an altered first byte is refused with
        // IllegalArgumentException; copyOf leaves the good file untouched.
        assertThrows(Exception::class.java) { BackupCodec.decrypt(file, "wrong-pass".toCharArray()) }
        assertThrows(IllegalArgumentException::class.java) { BackupCodec.decrypt(file.copyOf().also { it[0] = 'X'.code.toByte() }, "backup-pass".toCharArray()) }
        val json = JSONObject(String(BackupCodec.toJson(app, snapshot)))
        // A photo asset whose name climbs out with ../ must be refused, with nothing written
        // outside med_photos.
        json.getJSONObject("photoAssets").put("../escape.jpg", "AQID")
        assertThrows(IllegalArgumentException::class.java) { BackupCodec.fromJson(app, json.toString().toByteArray()) }
        assertFalse(File(app.filesDir, "escape.jpg").exists())
    }

    /**
     * A five-character password is refused and six characters are accepted; clear with the wrong
     * password returns false and keeps the lock on.
     */
    @Test fun appLockRules() {
        assertThrows(IllegalArgumentException::class.java) { AppLock.set(app, "12345") }
        assertFalse(AppLock.enabled(app))
        AppLock.set(app, "123456")
        assertTrue(AppLock.enabled(app))
        assertFalse(AppLock.verify(app, "654321"))
        assertTrue(AppLock.verify(app, "123456"))
        assertFalse(AppLock.clear(app, "654321"))
        assertTrue(AppLock.enabled(app))
        assertTrue(AppLock.clear(app, "123456"))
        assertFalse(AppLock.enabled(app))
    }

    /**
     * Returns the first occurrence in the 24 hours from local midnight; first() throws when the
     * schedule has none that day.
     */
    private fun todaysDose(s: MedicationSchedule) = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        .let { ScheduleCalculator.occurrences(s, it, it + 86_400_000).first() }
}
