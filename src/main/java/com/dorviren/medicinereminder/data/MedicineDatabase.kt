/*
 * Declares the Room database over six entities at schema version 2 and keeps one instance for the
 * whole process. MIGRATION_1_2 adds the nullable stockDeducted column, so version 1 files open
 * without losing data.
 */
package com.dorviren.medicinereminder.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [UserProfile::class, Medication::class, MedicationSchedule::class, DoseEvent::class, ReminderSettings::class, UserSettings::class],
    version = 2,
    autoMigrations = [],
)
abstract class MedicineDatabase : RoomDatabase() {
    abstract fun dao(): MedicineDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE dose_events ADD COLUMN stockDeducted REAL")
            }
        }

        @Volatile private var instance: MedicineDatabase? = null
        /**
         * The second null check inside synchronized stops two racing callers from each building a
         * database. Using applicationContext avoids holding on to a shorter-lived context.
         */
        fun get(context: Context): MedicineDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, MedicineDatabase::class.java, "medicine_local.db")
                .addMigrations(MIGRATION_1_2)
                .build().also { instance = it }
        }
    }
}
