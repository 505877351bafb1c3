/*
 * Implements MedicineDatabase for Room. It supplies the open delegate that creates, validates and
 * configures the file, the invalidation tracker behind the DAO's Flow queries, table clearing, and
 * a lazily built MedicineDao_Impl. Room drives the delegate while opening: createAllTables for a
 * file with no schema, the migration hooks and then onValidateSchema when the stored version is
 * older, and onOpen when the database is opened. Validation compares each table's expected
 * columns, foreign keys and indices with what the file holds, and fails the open at the first
 * mismatch. onOpen enables foreign keys, which the cascade chain from profiles down to dose_events
 * needs.
 */
package com.dorviren.medicinereminder.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("ClassName", "UNCHECKED_CAST")
public class MedicineDatabase_Impl : MedicineDatabase() {
  /**
   * Created on the first dao() call and reused afterwards, so every caller shares one DAO bound to
   * this database instance.
   */
  private val _medicineDao: Lazy<MedicineDao> = lazy {
    MedicineDao_Impl(this)
  }

  /**
   * The delegate carries the schema version, 2, and the identity hashes that Room compares with
   * the record in room_master_table. When the stored version differs, Room runs the registered
   * migrations from that version up to 2 before it validates.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "7eaa7455133e5c6671a29723eaeef4ac", "7eb354f3258c3ef75a093e164a7f45b6") {
      // Builds the whole version 2 schema in one pass, so a new install never needs MIGRATION_1_2.
      // Tables are created in foreign key order, each parent before its children. IF NOT EXISTS
      // makes each statement do nothing when the object is already there.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `displayName` TEXT NOT NULL, `icon` TEXT NOT NULL)")
        // Every medication needs a profileId. With foreign keys on, that id must match an existing
        // profile, and the medication is deleted along with that profile. stock and unitsPerDose
        // have no NOT NULL, so either may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `medications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `profileId` INTEGER NOT NULL, `name` TEXT NOT NULL, `genericName` TEXT NOT NULL, `photoUri` TEXT NOT NULL, `type` TEXT NOT NULL, `dose` TEXT NOT NULL, `instructions` TEXT NOT NULL, `foodNote` TEXT NOT NULL, `professional` TEXT NOT NULL, `pharmacy` TEXT NOT NULL, `stock` REAL, `unitsPerDose` REAL, FOREIGN KEY(`profileId`) REFERENCES `profiles`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // A non-unique index on the child key lets cascades and lookups by profile find matching
        // medications without scanning the whole table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_medications_profileId` ON `medications` (`profileId`)")
        // Schedules hang off medications in the same way. endEpochDay and intervalHours may be
        // null, and every other column, including timesCsv and daysMask, must hold a value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `schedules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `medicationId` INTEGER NOT NULL, `startEpochDay` INTEGER NOT NULL, `endEpochDay` INTEGER, `timesCsv` TEXT NOT NULL, `daysMask` INTEGER NOT NULL, `intervalHours` INTEGER, `oneTime` INTEGER NOT NULL, `active` INTEGER NOT NULL, FOREIGN KEY(`medicationId`) REFERENCES `medications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_schedules_medicationId` ON `schedules` (`medicationId`)")
        // stockDeducted has no NOT NULL, which matches the column MIGRATION_1_2 adds to version 1
        // files. New files and migrated files therefore end with the same dose_events shape.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dose_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `doseKey` TEXT NOT NULL, `medicationId` INTEGER NOT NULL, `scheduledAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `recordedAt` INTEGER NOT NULL, `notes` TEXT NOT NULL, `stockDeducted` REAL, FOREIGN KEY(`medicationId`) REFERENCES `medications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The unique index allows only one row per doseKey. A REPLACE insert that hits an existing
        // key deletes the old row first, while a plain insert would fail.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_dose_events_doseKey` ON `dose_events` (`doseKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_dose_events_medicationId` ON `dose_events` (`medicationId`)")
        // Both settings tables use a plain INTEGER primary key without AUTOINCREMENT. The DAO
        // reads and writes them at fixed ids: 1 for this table and 0 for user_settings.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reminder_settings` (`id` INTEGER NOT NULL, `silent` INTEGER NOT NULL, `vibrate` INTEGER NOT NULL, `hideNames` INTEGER NOT NULL, `snoozeMinutes` INTEGER NOT NULL, `customSoundUri` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_settings` (`id` INTEGER NOT NULL, `language` TEXT NOT NULL, `darkMode` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Writes the first of those hashes into room_master_table. INSERT OR REPLACE overwrites
        // the existing record instead of adding a second one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7eaa7455133e5c6671a29723eaeef4ac')")
      }

      // Removes the six entity tables along with all their data. room_master_table is not dropped
      // here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `profiles`")
        connection.execSQL("DROP TABLE IF EXISTS `medications`")
        connection.execSQL("DROP TABLE IF EXISTS `schedules`")
        connection.execSQL("DROP TABLE IF EXISTS `dose_events`")
        connection.execSQL("DROP TABLE IF EXISTS `reminder_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `user_settings`")
      }

      // Nothing extra happens after creation, because foreign keys are switched on in onOpen
      // instead.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Clears Room's FTS sync triggers before migrations change tables. This schema declares no
      // FTS tables, and the shadow table map further down is empty.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Runs after migrations to confirm that the file matches the entities. Every table goes
      // through the same steps: build the expected columns (name, SQL type, NOT NULL flag, primary
      // key position), foreign keys and indices; read the live table; compare the two. The first
      // table that differs ends the check with a failed result naming the table and its entity
      // class, so tables after it are not examined.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // In TableInfo.Column, the fourth argument is the column's position in the primary key: 1
        // for id and 0 for every other column. The null means no DEFAULT value is expected.
        _columnsProfiles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProfiles: TableInfo = TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles,
            _indicesProfiles)
        // read() queries the live table's columns, foreign keys and indices. A table that is
        // missing from the file reads back with no columns and so cannot match.
        val _existingProfiles: TableInfo = read(connection, "profiles")
        if (!_infoProfiles.equals(_existingProfiles)) {
          // The failure text prints both TableInfo values in full under Expected and Found, so the
          // differing column, key or index can be read off directly.
          return RoomOpenDelegate.ValidationResult(false, """
              |profiles(com.dorviren.medicinereminder.data.UserProfile).
              | Expected:
              |""".trimMargin() + _infoProfiles + """
              |
              | Found:
              |""".trimMargin() + _existingProfiles)
        }
        val _columnsMedications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMedications.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("profileId", TableInfo.Column("profileId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("genericName", TableInfo.Column("genericName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("photoUri", TableInfo.Column("photoUri", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("dose", TableInfo.Column("dose", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("instructions", TableInfo.Column("instructions", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("foodNote", TableInfo.Column("foodNote", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("professional", TableInfo.Column("professional", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("pharmacy", TableInfo.Column("pharmacy", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // false marks stock as nullable. A file in which stock or unitsPerDose carries NOT NULL
        // fails at this table.
        _columnsMedications.put("stock", TableInfo.Column("stock", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMedications.put("unitsPerDose", TableInfo.Column("unitsPerDose", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMedications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE action, and
        // then the child and parent columns. This one therefore expects CASCADE on delete and NO
        // ACTION on update, as written in the CREATE statement.
        _foreignKeysMedications.add(TableInfo.ForeignKey("profiles", "CASCADE", "NO ACTION",
            listOf("profileId"), listOf("id")))
        val _indicesMedications: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index takes a name, a unique flag, the columns and their sort orders. The flag is false
        // because many medications may share one profile, and the name must equal the one created
        // in createAllTables.
        _indicesMedications.add(TableInfo.Index("index_medications_profileId", false,
            listOf("profileId"), listOf("ASC")))
        val _infoMedications: TableInfo = TableInfo("medications", _columnsMedications,
            _foreignKeysMedications, _indicesMedications)
        val _existingMedications: TableInfo = read(connection, "medications")
        if (!_infoMedications.equals(_existingMedications)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |medications(com.dorviren.medicinereminder.data.Medication).
              | Expected:
              |""".trimMargin() + _infoMedications + """
              |
              | Found:
              |""".trimMargin() + _existingMedications)
        }
        val _columnsSchedules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSchedules.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedules.put("medicationId", TableInfo.Column("medicationId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedules.put("startEpochDay", TableInfo.Column("startEpochDay", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // endEpochDay and intervalHours are the two nullable schedule columns. All the others are
        // expected to be NOT NULL.
        _columnsSchedules.put("endEpochDay", TableInfo.Column("endEpochDay", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedules.put("timesCsv", TableInfo.Column("timesCsv", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedules.put("daysMask", TableInfo.Column("daysMask", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedules.put("intervalHours", TableInfo.Column("intervalHours", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedules.put("oneTime", TableInfo.Column("oneTime", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedules.put("active", TableInfo.Column("active", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSchedules: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The same rule holds one level down: removing a medication removes its schedules.
        _foreignKeysSchedules.add(TableInfo.ForeignKey("medications", "CASCADE", "NO ACTION",
            listOf("medicationId"), listOf("id")))
        val _indicesSchedules: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSchedules.add(TableInfo.Index("index_schedules_medicationId", false,
            listOf("medicationId"), listOf("ASC")))
        val _infoSchedules: TableInfo = TableInfo("schedules", _columnsSchedules,
            _foreignKeysSchedules, _indicesSchedules)
        val _existingSchedules: TableInfo = read(connection, "schedules")
        if (!_infoSchedules.equals(_existingSchedules)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |schedules(com.dorviren.medicinereminder.data.MedicationSchedule).
              | Expected:
              |""".trimMargin() + _infoSchedules + """
              |
              | Found:
              |""".trimMargin() + _existingSchedules)
        }
        val _columnsDoseEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDoseEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseEvents.put("doseKey", TableInfo.Column("doseKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseEvents.put("medicationId", TableInfo.Column("medicationId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseEvents.put("scheduledAt", TableInfo.Column("scheduledAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseEvents.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseEvents.put("recordedAt", TableInfo.Column("recordedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDoseEvents.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // A version 1 file has no stockDeducted column. If MIGRATION_1_2 had not run, this column
        // map would differ and the open would fail at this table.
        _columnsDoseEvents.put("stockDeducted", TableInfo.Column("stockDeducted", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDoseEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Dose events also cascade from their medication.
        _foreignKeysDoseEvents.add(TableInfo.ForeignKey("medications", "CASCADE", "NO ACTION",
            listOf("medicationId"), listOf("id")))
        val _indicesDoseEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        // true marks the only unique index in the schema. A file whose doseKey index lacks UNIQUE
        // fails validation, and REPLACE writes keyed on doseKey depend on that uniqueness.
        _indicesDoseEvents.add(TableInfo.Index("index_dose_events_doseKey", true, listOf("doseKey"),
            listOf("ASC")))
        _indicesDoseEvents.add(TableInfo.Index("index_dose_events_medicationId", false,
            listOf("medicationId"), listOf("ASC")))
        val _infoDoseEvents: TableInfo = TableInfo("dose_events", _columnsDoseEvents,
            _foreignKeysDoseEvents, _indicesDoseEvents)
        val _existingDoseEvents: TableInfo = read(connection, "dose_events")
        if (!_infoDoseEvents.equals(_existingDoseEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dose_events(com.dorviren.medicinereminder.data.DoseEvent).
              | Expected:
              |""".trimMargin() + _infoDoseEvents + """
              |
              | Found:
              |""".trimMargin() + _existingDoseEvents)
        }
        val _columnsReminderSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReminderSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderSettings.put("silent", TableInfo.Column("silent", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderSettings.put("vibrate", TableInfo.Column("vibrate", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderSettings.put("hideNames", TableInfo.Column("hideNames", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderSettings.put("snoozeMinutes", TableInfo.Column("snoozeMinutes", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminderSettings.put("customSoundUri", TableInfo.Column("customSoundUri", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The settings tables declare no foreign keys or indices, so these expected sets stay
        // empty.
        val _foreignKeysReminderSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReminderSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReminderSettings: TableInfo = TableInfo("reminder_settings",
            _columnsReminderSettings, _foreignKeysReminderSettings, _indicesReminderSettings)
        val _existingReminderSettings: TableInfo = read(connection, "reminder_settings")
        if (!_infoReminderSettings.equals(_existingReminderSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reminder_settings(com.dorviren.medicinereminder.data.ReminderSettings).
              | Expected:
              |""".trimMargin() + _infoReminderSettings + """
              |
              | Found:
              |""".trimMargin() + _existingReminderSettings)
        }
        val _columnsUserSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("language", TableInfo.Column("language", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettings.put("darkMode", TableInfo.Column("darkMode", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserSettings: TableInfo = TableInfo("user_settings", _columnsUserSettings,
            _foreignKeysUserSettings, _indicesUserSettings)
        val _existingUserSettings: TableInfo = read(connection, "user_settings")
        if (!_infoUserSettings.equals(_existingUserSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_settings(com.dorviren.medicinereminder.data.UserSettings).
              | Expected:
              |""".trimMargin() + _infoUserSettings + """
              |
              | Found:
              |""".trimMargin() + _existingUserSettings)
        }
        // This line is reached only after all six tables match, which lets the open proceed.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Names the six tables that Room watches. A write to any of them marks that table as changed,
   * and every Flow query reading it runs again. The shadow table and view maps stay empty because
   * this schema has no FTS tables or views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "profiles", "medications",
        "schedules", "dose_events", "reminder_settings", "user_settings")
  }

  /**
   * Deletes every row of the six tables in one call. Passing true tells Room that the schema has
   * foreign keys, so Room relaxes their checks while clearing and parent rows can go before child
   * rows.
   */
  public override fun clearAllTables() {
    super.performClear(true, "profiles", "medications", "schedules", "dose_events",
        "reminder_settings", "user_settings")
  }

  /**
   * Maps the DAO interface to the converter classes that MedicineDao_Impl reports it needs. Room
   * reads this map when the database is set up.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(MedicineDao::class, MedicineDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily built DAO instance on every call.
   */
  public override fun dao(): MedicineDao = _medicineDao.value
}
