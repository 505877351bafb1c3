/*
 * Persists six entity types (profiles, medications, schedules, dose events, reminder settings and
 * user settings) in SQLite through a RoomDatabase, and reads them back. Writes use adapter objects
 * built once in init. Each adapter pairs an INSERT OR REPLACE or UPDATE statement with a bind
 * function that copies entity fields into numbered parameters. Reads prepare a SELECT, find column
 * indexes by name, step through the rows to build entities, and close the statement in finally.
 * The observe methods wrap this mapping in createFlow, so the query runs again whenever its table
 * changes. The all methods and the single-row lookups run once as read-only suspending calls.
 */
package com.dorviren.medicinereminder.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements MedicineDao on top of the RoomDatabase passed to the constructor. Apart from that
 * database and the adapters built in init, the class holds no state, so every result comes from
 * SQLite at the time of the call.
 */
@Suppress("ConvertToStringTemplate", "RedundantVisibilityModifier", "LocalVariableName", "MayBeConstant", "RedundantSuppression", "SelfAssignment", "UNUSED_EXPRESSION", "UNUSED_VARIABLE", "UnnecessaryOptInAnnotation", "REDUNDANT_PROJECTION", "DEPRECATION")
internal class MedicineDao_Impl(
  __db: RoomDatabase,
) : MedicineDao {
  /**
   * Every write and query goes through this database. performSuspending takes it to get a
   * connection, and createFlow also uses it to watch the named tables for invalidation.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters are created once and reused by every put call. Each one owns its SQL text and
   * a bind that fills parameters from 1 upward in the column order listed in that SQL.
   */
  private val __insertAdapterOfUserProfile: EntityInsertAdapter<UserProfile>

  private val __insertAdapterOfMedication: EntityInsertAdapter<Medication>

  private val __insertAdapterOfMedicationSchedule: EntityInsertAdapter<MedicationSchedule>

  /**
   * Used by putEvent. Unlike the profile, medication and schedule adapters, its SQL passes the id
   * through nullif, so an id of 0 is handled specially.
   */
  private val __insertAdapterOfDoseEvent: EntityInsertAdapter<DoseEvent>

  private val __insertAdapterOfReminderSettings: EntityInsertAdapter<ReminderSettings>

  private val __insertAdapterOfUserSettings: EntityInsertAdapter<UserSettings>

  /**
   * Used only by updateMedication. Its bind fills one more parameter than the insert adapter for
   * the same entity, because the WHERE clause needs the id a second time.
   */
  private val __updateAdapterOfMedication: EntityDeleteOrUpdateAdapter<Medication>
  /**
   * The database is assigned before the adapters are built. In every adapter, the parameter
   * positions in bind must match the column order in createQuery; if they drift apart, values are
   * silently written into the wrong columns.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfUserProfile = object : EntityInsertAdapter<UserProfile>() {
      // OR REPLACE means that inserting a profile whose id already exists deletes the old row and
      // writes the new values, instead of failing on the key conflict.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `profiles` (`id`,`displayName`,`icon`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserProfile) {
        // An id of 0 is bound as NULL, so SQLite assigns the next key; any other id replaces that row.
        if (entity.id == 0L) statement.bindNull(1) else statement.bindLong(1, entity.id)
        statement.bindText(2, entity.displayName)
        statement.bindText(3, entity.icon)
      }
    }
    this.__insertAdapterOfMedication = object : EntityInsertAdapter<Medication>() {
      // Thirteen columns and thirteen placeholders. Adding a Medication field means extending this
      // list, the bind below, the update adapter and every read mapping in the same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `medications` (`id`,`profileId`,`name`,`genericName`,`photoUri`,`type`,`dose`,`instructions`,`foodNote`,`professional`,`pharmacy`,`stock`,`unitsPerDose`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Medication) {
        // An id of 0 is bound as NULL for a new key; saving with an existing id overwrites that
        // medication's row.
        if (entity.id == 0L) statement.bindNull(1) else statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.genericName)
        statement.bindText(5, entity.photoUri)
        statement.bindText(6, entity.type)
        statement.bindText(7, entity.dose)
        statement.bindText(8, entity.instructions)
        statement.bindText(9, entity.foodNote)
        statement.bindText(10, entity.professional)
        statement.bindText(11, entity.pharmacy)
        // A nullable Double needs an explicit bindNull branch, because bindDouble only takes a
        // non-null value. The same pattern covers unitsPerDose at position 13.
        val _tmpStock: Double? = entity.stock
        if (_tmpStock == null) {
          statement.bindNull(12)
        } else {
          statement.bindDouble(12, _tmpStock)
        }
        val _tmpUnitsPerDose: Double? = entity.unitsPerDose
        if (_tmpUnitsPerDose == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpUnitsPerDose)
        }
      }
    }
    this.__insertAdapterOfMedicationSchedule = object : EntityInsertAdapter<MedicationSchedule>() {
      // Schedules are keyed by the caller's id, 0 meaning a new key. Saving a schedule whose id
      // already exists replaces that row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `schedules` (`id`,`medicationId`,`startEpochDay`,`endEpochDay`,`timesCsv`,`daysMask`,`intervalHours`,`oneTime`,`active`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MedicationSchedule) {
        if (entity.id == 0L) statement.bindNull(1) else statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.medicationId)
        statement.bindLong(3, entity.startEpochDay)
        // A null endEpochDay is written as SQL NULL. Every reader checks isNull before getLong, so
        // the null survives the round trip and does not come back as 0.
        val _tmpEndEpochDay: Long? = entity.endEpochDay
        if (_tmpEndEpochDay == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpEndEpochDay)
        }
        statement.bindText(5, entity.timesCsv)
        // daysMask is widened from Int to Long for bindLong. Readers narrow it back with toInt, so
        // any value that fits in an Int round-trips unchanged; for example, 127 is stored as 127
        // and read as 127.
        statement.bindLong(6, entity.daysMask.toLong())
        // A null intervalHours becomes SQL NULL; otherwise the Int is widened, just as daysMask
        // is.
        val _tmpIntervalHours: Int? = entity.intervalHours
        if (_tmpIntervalHours == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpIntervalHours.toLong())
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers treat
        // any nonzero value as true.
        val _tmp: Int = if (entity.oneTime) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmp_1: Int = if (entity.active) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
      }
    }
    this.__insertAdapterOfDoseEvent = object : EntityInsertAdapter<DoseEvent>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so for an integer primary key SQLite picks
      // the next rowid instead of storing 0. A nonzero id is kept and replaces any row with that
      // key. For example, id 0 becomes a new row with an assigned key, while id 42 rewrites row
      // 42.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `dose_events` (`id`,`doseKey`,`medicationId`,`scheduledAt`,`status`,`recordedAt`,`notes`,`stockDeducted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DoseEvent) {
        // The id is bound as a Long into the nullif expression. Only the exact value 0 triggers a
        // new key.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.doseKey)
        statement.bindLong(3, entity.medicationId)
        statement.bindLong(4, entity.scheduledAt)
        // The status is stored as whatever text the entity holds. No mapping to other values
        // happens here.
        statement.bindText(5, entity.status)
        statement.bindLong(6, entity.recordedAt)
        statement.bindText(7, entity.notes)
        // A null stockDeducted becomes SQL NULL. The readers keep null apart from 0.0 by checking
        // isNull first.
        val _tmpStockDeducted: Double? = entity.stockDeducted
        if (_tmpStockDeducted == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpStockDeducted)
        }
      }
    }
    this.__insertAdapterOfReminderSettings = object : EntityInsertAdapter<ReminderSettings>() {
      // Uses the same nullif(?, 0) id handling as dose_events. Note that observeReminderSettings
      // reads only the row whose id is 1, so a settings object saved with id 0 lands on whatever
      // key SQLite assigns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `reminder_settings` (`id`,`silent`,`vibrate`,`hideNames`,`snoozeMinutes`,`customSoundUri`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReminderSettings) {
        // The Int id is widened to Long before it reaches nullif. An id of 0 still becomes NULL.
        statement.bindLong(1, entity.id.toLong())
        val _tmp: Int = if (entity.silent) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmp_1: Int = if (entity.vibrate) 1 else 0
        statement.bindLong(3, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.hideNames) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        // snoozeMinutes is widened to Long here and narrowed back with toInt on read.
        statement.bindLong(5, entity.snoozeMinutes.toLong())
        statement.bindText(6, entity.customSoundUri)
      }
    }
    this.__insertAdapterOfUserSettings = object : EntityInsertAdapter<UserSettings>() {
      // Has the same shape as the reminder_settings insert: nullif on the id, then language text
      // and a darkMode flag stored as 1 or 0.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_settings` (`id`,`language`,`darkMode`) VALUES (nullif(?, 0),?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserSettings) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.language)
        // true is stored as 1 and false as 0. observeUserSettings and allUserSettings map any
        // nonzero value back to true.
        val _tmp: Int = if (entity.darkMode) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
    this.__updateAdapterOfMedication = object : EntityDeleteOrUpdateAdapter<Medication>() {
      // Rewrites every column of the row matched by WHERE id. id also appears in SET, but it gets
      // the same value, so the key does not move. OR REPLACE resolves a uniqueness conflict during
      // the update by deleting the conflicting row. If no row has the id, nothing changes.
      protected override fun createQuery(): String = "UPDATE OR REPLACE `medications` SET `id` = ?,`profileId` = ?,`name` = ?,`genericName` = ?,`photoUri` = ?,`type` = ?,`dose` = ?,`instructions` = ?,`foodNote` = ?,`professional` = ?,`pharmacy` = ?,`stock` = ?,`unitsPerDose` = ? WHERE `id` = ?"

      // Positions 1 to 13 mirror the insert adapter's bind exactly. Only position 14 is extra.
      protected override fun bind(statement: SQLiteStatement, entity: Medication) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.profileId)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.genericName)
        statement.bindText(5, entity.photoUri)
        statement.bindText(6, entity.type)
        statement.bindText(7, entity.dose)
        statement.bindText(8, entity.instructions)
        statement.bindText(9, entity.foodNote)
        statement.bindText(10, entity.professional)
        statement.bindText(11, entity.pharmacy)
        val _tmpStock: Double? = entity.stock
        if (_tmpStock == null) {
          statement.bindNull(12)
        } else {
          statement.bindDouble(12, _tmpStock)
        }
        val _tmpUnitsPerDose: Double? = entity.unitsPerDose
        if (_tmpUnitsPerDose == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpUnitsPerDose)
        }
        // Position 14 is the WHERE id, bound to the same entity.id as position 1. That is why a
        // medication's id cannot be changed through this adapter.
        statement.bindLong(14, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction (the arguments mean not read-only, in a
   * transaction). It returns the rowid SQLite reports for the inserted row, which for an integer
   * primary key is the profile's id.
   */
  public override suspend fun putProfile(item: UserProfile): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfUserProfile.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Same path as putProfile. If the id already existed, the old row is replaced and its id is
   * returned.
   */
  public override suspend fun putMedication(item: Medication): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfMedication.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Same path as putProfile, applied to the schedules table.
   */
  public override suspend fun putSchedule(item: MedicationSchedule): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfMedicationSchedule.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Because of nullif, passing id 0 returns the key SQLite just assigned. A caller needs that
   * value to refer to the new event by id later.
   */
  public override suspend fun putEvent(item: DoseEvent): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfDoseEvent.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Uses insert rather than insertAndReturnId, so any key assigned through nullif is not reported
   * back to the caller.
   */
  public override suspend fun putReminderSettings(item: ReminderSettings): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReminderSettings.insert(_connection, item)
  }

  /**
   * Like putReminderSettings, this writes the row in its own transaction and returns nothing.
   */
  public override suspend fun putUserSettings(item: UserSettings): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserSettings.insert(_connection, item)
  }

  /**
   * handle returns the number of rows it touched, but that count is dropped here. Updating an id
   * that does not exist therefore completes without any signal.
   */
  public override suspend fun updateMedication(item: Medication): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfMedication.handle(_connection, item)
  }

  /**
   * Returns a Flow that runs the query when collected and again whenever Room invalidates the
   * profiles table, for example after putProfile, deleteProfile or clearProfiles. The false
   * argument means the query is not wrapped in a transaction.
   */
  public override fun observeProfiles(): Flow<List<UserProfile>> {
    // Ordering by id gives a stable list order across emissions.
    val _sql: String = "SELECT * FROM profiles ORDER BY id"
    return createFlow(__db, false, arrayOf("profiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even if getColumnIndexOrThrow or the mapping
      // throws.
      try {
        // Column positions for SELECT * follow the table's current layout, so they are looked up
        // by name. The lookup throws if a column is missing, instead of returning a bad index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _result: MutableList<UserProfile> = mutableListOf()
        // step returns true once per row and false at the end. An empty table produces an empty
        // list, never null.
        while (_stmt.step()) {
          val _item: UserProfile
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          // Constructor arguments are positional, so their order must match UserProfile's
          // parameter order.
          _item = UserProfile(_tmpId,_tmpDisplayName,_tmpIcon)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The flow is keyed only to the medications table, so changes to profiles or schedules do not
   * re-run it. Rows arrive sorted by name.
   */
  public override fun observeMedications(): Flow<List<Medication>> {
    val _sql: String = "SELECT * FROM medications ORDER BY name"
    return createFlow(__db, false, arrayOf("medications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "genericName")
        val _columnIndexOfPhotoUri: Int = getColumnIndexOrThrow(_stmt, "photoUri")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfFoodNote: Int = getColumnIndexOrThrow(_stmt, "foodNote")
        val _columnIndexOfProfessional: Int = getColumnIndexOrThrow(_stmt, "professional")
        val _columnIndexOfPharmacy: Int = getColumnIndexOrThrow(_stmt, "pharmacy")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfUnitsPerDose: Int = getColumnIndexOrThrow(_stmt, "unitsPerDose")
        val _result: MutableList<Medication> = mutableListOf()
        while (_stmt.step()) {
          val _item: Medication
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGenericName: String
          _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          val _tmpPhotoUri: String
          _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpDose: String
          _tmpDose = _stmt.getText(_columnIndexOfDose)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpFoodNote: String
          _tmpFoodNote = _stmt.getText(_columnIndexOfFoodNote)
          val _tmpProfessional: String
          _tmpProfessional = _stmt.getText(_columnIndexOfProfessional)
          val _tmpPharmacy: String
          _tmpPharmacy = _stmt.getText(_columnIndexOfPharmacy)
          // isNull is checked before getDouble, because SQLite reads NULL as 0.0. This keeps an
          // unknown stock distinct from a stock of 0.0. unitsPerDose below is handled the same
          // way.
          val _tmpStock: Double?
          if (_stmt.isNull(_columnIndexOfStock)) {
            _tmpStock = null
          } else {
            _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          }
          val _tmpUnitsPerDose: Double?
          if (_stmt.isNull(_columnIndexOfUnitsPerDose)) {
            _tmpUnitsPerDose = null
          } else {
            _tmpUnitsPerDose = _stmt.getDouble(_columnIndexOfUnitsPerDose)
          }
          // Arguments follow Medication's parameter order, which matches the column order in the
          // insert adapter.
          _item = Medication(_tmpId,_tmpProfileId,_tmpName,_tmpGenericName,_tmpPhotoUri,_tmpType,_tmpDose,_tmpInstructions,_tmpFoodNote,_tmpProfessional,_tmpPharmacy,_tmpStock,_tmpUnitsPerDose)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * There is no ORDER BY, so the list order is whatever SQLite returns and can differ between
   * emissions.
   */
  public override fun observeSchedules(): Flow<List<MedicationSchedule>> {
    val _sql: String = "SELECT * FROM schedules"
    return createFlow(__db, false, arrayOf("schedules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "startEpochDay")
        val _columnIndexOfEndEpochDay: Int = getColumnIndexOrThrow(_stmt, "endEpochDay")
        val _columnIndexOfTimesCsv: Int = getColumnIndexOrThrow(_stmt, "timesCsv")
        val _columnIndexOfDaysMask: Int = getColumnIndexOrThrow(_stmt, "daysMask")
        val _columnIndexOfIntervalHours: Int = getColumnIndexOrThrow(_stmt, "intervalHours")
        val _columnIndexOfOneTime: Int = getColumnIndexOrThrow(_stmt, "oneTime")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MutableList<MedicationSchedule> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationSchedule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpEndEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndEpochDay)) {
            _tmpEndEpochDay = null
          } else {
            _tmpEndEpochDay = _stmt.getLong(_columnIndexOfEndEpochDay)
          }
          val _tmpTimesCsv: String
          _tmpTimesCsv = _stmt.getText(_columnIndexOfTimesCsv)
          val _tmpDaysMask: Int
          // toInt keeps only the low 32 bits. Values written through putSchedule came from an Int,
          // so they come back unchanged.
          _tmpDaysMask = _stmt.getLong(_columnIndexOfDaysMask).toInt()
          val _tmpIntervalHours: Int?
          if (_stmt.isNull(_columnIndexOfIntervalHours)) {
            _tmpIntervalHours = null
          } else {
            // A present intervalHours is narrowed to Int; NULL stays null, so an absent interval
            // never becomes 0.
            _tmpIntervalHours = _stmt.getLong(_columnIndexOfIntervalHours).toInt()
          }
          val _tmpOneTime: Boolean
          val _tmp: Int
          // A stored 1 gives true and 0 gives false. Any other nonzero integer also reads as true.
          _tmp = _stmt.getLong(_columnIndexOfOneTime).toInt()
          _tmpOneTime = _tmp != 0
          val _tmpActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_1 != 0
          // Arguments follow MedicationSchedule's parameter order, which matches the column order
          // in the schedule insert adapter.
          _item = MedicationSchedule(_tmpId,_tmpMedicationId,_tmpStartEpochDay,_tmpEndEpochDay,_tmpTimesCsv,_tmpDaysMask,_tmpIntervalHours,_tmpOneTime,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Events are listed with the latest scheduledAt first. The flow re-runs after putEvent,
   * clearDoseEvent or clearEvents.
   */
  public override fun observeEvents(): Flow<List<DoseEvent>> {
    val _sql: String = "SELECT * FROM dose_events ORDER BY scheduledAt DESC"
    return createFlow(__db, false, arrayOf("dose_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDoseKey: Int = getColumnIndexOrThrow(_stmt, "doseKey")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfScheduledAt: Int = getColumnIndexOrThrow(_stmt, "scheduledAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRecordedAt: Int = getColumnIndexOrThrow(_stmt, "recordedAt")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStockDeducted: Int = getColumnIndexOrThrow(_stmt, "stockDeducted")
        val _result: MutableList<DoseEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: DoseEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDoseKey: String
          _tmpDoseKey = _stmt.getText(_columnIndexOfDoseKey)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpScheduledAt: Long
          _tmpScheduledAt = _stmt.getLong(_columnIndexOfScheduledAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRecordedAt: Long
          _tmpRecordedAt = _stmt.getLong(_columnIndexOfRecordedAt)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStockDeducted: Double?
          if (_stmt.isNull(_columnIndexOfStockDeducted)) {
            _tmpStockDeducted = null
          } else {
            _tmpStockDeducted = _stmt.getDouble(_columnIndexOfStockDeducted)
          }
          // Arguments follow DoseEvent's parameter order, which matches the column order in the
          // dose_events insert adapter.
          _item = DoseEvent(_tmpId,_tmpDoseKey,_tmpMedicationId,_tmpScheduledAt,_tmpStatus,_tmpRecordedAt,_tmpNotes,_tmpStockDeducted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the single settings row whose id is 1, or null while no such row exists. It emits again
   * after any change to reminder_settings, even a change to other rows.
   */
  public override fun observeReminderSettings(): Flow<ReminderSettings?> {
    val _sql: String = "SELECT * FROM reminder_settings WHERE id=1"
    return createFlow(__db, false, arrayOf("reminder_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSilent: Int = getColumnIndexOrThrow(_stmt, "silent")
        val _columnIndexOfVibrate: Int = getColumnIndexOrThrow(_stmt, "vibrate")
        val _columnIndexOfHideNames: Int = getColumnIndexOrThrow(_stmt, "hideNames")
        val _columnIndexOfSnoozeMinutes: Int = getColumnIndexOrThrow(_stmt, "snoozeMinutes")
        val _columnIndexOfCustomSoundUri: Int = getColumnIndexOrThrow(_stmt, "customSoundUri")
        val _result: ReminderSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSilent: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSilent).toInt()
          _tmpSilent = _tmp != 0
          val _tmpVibrate: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfVibrate).toInt()
          _tmpVibrate = _tmp_1 != 0
          val _tmpHideNames: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfHideNames).toInt()
          _tmpHideNames = _tmp_2 != 0
          val _tmpSnoozeMinutes: Int
          _tmpSnoozeMinutes = _stmt.getLong(_columnIndexOfSnoozeMinutes).toInt()
          val _tmpCustomSoundUri: String
          _tmpCustomSoundUri = _stmt.getText(_columnIndexOfCustomSoundUri)
          // Arguments follow ReminderSettings' parameter order, the same order the
          // reminder_settings insert binds them.
          _result = ReminderSettings(_tmpId,_tmpSilent,_tmpVibrate,_tmpHideNames,_tmpSnoozeMinutes,_tmpCustomSoundUri)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like observeReminderSettings: a single row with id 1, or null when it is absent. It
   * re-runs on any user_settings change.
   */
  public override fun observeUserSettings(): Flow<UserSettings?> {
    val _sql: String = "SELECT * FROM user_settings WHERE id=1"
    return createFlow(__db, false, arrayOf("user_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfDarkMode: Int = getColumnIndexOrThrow(_stmt, "darkMode")
        val _result: UserSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpDarkMode: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDarkMode).toInt()
          _tmpDarkMode = _tmp != 0
          _result = UserSettings(_tmpId,_tmpLanguage,_tmpDarkMode)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read on a read-only connection without a transaction (the arguments mean read-only,
   * no transaction). Unlike observeProfiles it has no ORDER BY, so row order is not guaranteed.
   */
  public override suspend fun allProfiles(): List<UserProfile> {
    val _sql: String = "SELECT * FROM profiles"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _result: MutableList<UserProfile> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserProfile
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpIcon: String
          _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          _item = UserProfile(_tmpId,_tmpDisplayName,_tmpIcon)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every medication once, with no ordering. observeMedications, by contrast, sorts by
   * name.
   */
  public override suspend fun allMedications(): List<Medication> {
    val _sql: String = "SELECT * FROM medications"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "genericName")
        val _columnIndexOfPhotoUri: Int = getColumnIndexOrThrow(_stmt, "photoUri")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfFoodNote: Int = getColumnIndexOrThrow(_stmt, "foodNote")
        val _columnIndexOfProfessional: Int = getColumnIndexOrThrow(_stmt, "professional")
        val _columnIndexOfPharmacy: Int = getColumnIndexOrThrow(_stmt, "pharmacy")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfUnitsPerDose: Int = getColumnIndexOrThrow(_stmt, "unitsPerDose")
        val _result: MutableList<Medication> = mutableListOf()
        while (_stmt.step()) {
          val _item: Medication
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGenericName: String
          _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          val _tmpPhotoUri: String
          _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpDose: String
          _tmpDose = _stmt.getText(_columnIndexOfDose)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpFoodNote: String
          _tmpFoodNote = _stmt.getText(_columnIndexOfFoodNote)
          val _tmpProfessional: String
          _tmpProfessional = _stmt.getText(_columnIndexOfProfessional)
          val _tmpPharmacy: String
          _tmpPharmacy = _stmt.getText(_columnIndexOfPharmacy)
          val _tmpStock: Double?
          if (_stmt.isNull(_columnIndexOfStock)) {
            _tmpStock = null
          } else {
            _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          }
          val _tmpUnitsPerDose: Double?
          if (_stmt.isNull(_columnIndexOfUnitsPerDose)) {
            _tmpUnitsPerDose = null
          } else {
            _tmpUnitsPerDose = _stmt.getDouble(_columnIndexOfUnitsPerDose)
          }
          _item = Medication(_tmpId,_tmpProfileId,_tmpName,_tmpGenericName,_tmpPhotoUri,_tmpType,_tmpDose,_tmpInstructions,_tmpFoodNote,_tmpProfessional,_tmpPharmacy,_tmpStock,_tmpUnitsPerDose)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every schedule once. Inactive schedules are included, because the query does not
   * filter on active.
   */
  public override suspend fun allSchedules(): List<MedicationSchedule> {
    val _sql: String = "SELECT * FROM schedules"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "startEpochDay")
        val _columnIndexOfEndEpochDay: Int = getColumnIndexOrThrow(_stmt, "endEpochDay")
        val _columnIndexOfTimesCsv: Int = getColumnIndexOrThrow(_stmt, "timesCsv")
        val _columnIndexOfDaysMask: Int = getColumnIndexOrThrow(_stmt, "daysMask")
        val _columnIndexOfIntervalHours: Int = getColumnIndexOrThrow(_stmt, "intervalHours")
        val _columnIndexOfOneTime: Int = getColumnIndexOrThrow(_stmt, "oneTime")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MutableList<MedicationSchedule> = mutableListOf()
        while (_stmt.step()) {
          val _item: MedicationSchedule
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpEndEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndEpochDay)) {
            _tmpEndEpochDay = null
          } else {
            _tmpEndEpochDay = _stmt.getLong(_columnIndexOfEndEpochDay)
          }
          val _tmpTimesCsv: String
          _tmpTimesCsv = _stmt.getText(_columnIndexOfTimesCsv)
          val _tmpDaysMask: Int
          _tmpDaysMask = _stmt.getLong(_columnIndexOfDaysMask).toInt()
          val _tmpIntervalHours: Int?
          if (_stmt.isNull(_columnIndexOfIntervalHours)) {
            _tmpIntervalHours = null
          } else {
            _tmpIntervalHours = _stmt.getLong(_columnIndexOfIntervalHours).toInt()
          }
          val _tmpOneTime: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOneTime).toInt()
          _tmpOneTime = _tmp != 0
          val _tmpActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_1 != 0
          _item = MedicationSchedule(_tmpId,_tmpMedicationId,_tmpStartEpochDay,_tmpEndEpochDay,_tmpTimesCsv,_tmpDaysMask,_tmpIntervalHours,_tmpOneTime,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every dose event once, unsorted. observeEvents, by contrast, orders by scheduledAt
   * descending.
   */
  public override suspend fun allEvents(): List<DoseEvent> {
    val _sql: String = "SELECT * FROM dose_events"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDoseKey: Int = getColumnIndexOrThrow(_stmt, "doseKey")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfScheduledAt: Int = getColumnIndexOrThrow(_stmt, "scheduledAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRecordedAt: Int = getColumnIndexOrThrow(_stmt, "recordedAt")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStockDeducted: Int = getColumnIndexOrThrow(_stmt, "stockDeducted")
        val _result: MutableList<DoseEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: DoseEvent
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDoseKey: String
          _tmpDoseKey = _stmt.getText(_columnIndexOfDoseKey)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpScheduledAt: Long
          _tmpScheduledAt = _stmt.getLong(_columnIndexOfScheduledAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRecordedAt: Long
          _tmpRecordedAt = _stmt.getLong(_columnIndexOfRecordedAt)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStockDeducted: Double?
          if (_stmt.isNull(_columnIndexOfStockDeducted)) {
            _tmpStockDeducted = null
          } else {
            _tmpStockDeducted = _stmt.getDouble(_columnIndexOfStockDeducted)
          }
          _item = DoseEvent(_tmpId,_tmpDoseKey,_tmpMedicationId,_tmpScheduledAt,_tmpStatus,_tmpRecordedAt,_tmpNotes,_tmpStockDeducted)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every settings row, not only the row with id 1 that observeReminderSettings reads.
   */
  public override suspend fun allReminderSettings(): List<ReminderSettings> {
    val _sql: String = "SELECT * FROM reminder_settings"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSilent: Int = getColumnIndexOrThrow(_stmt, "silent")
        val _columnIndexOfVibrate: Int = getColumnIndexOrThrow(_stmt, "vibrate")
        val _columnIndexOfHideNames: Int = getColumnIndexOrThrow(_stmt, "hideNames")
        val _columnIndexOfSnoozeMinutes: Int = getColumnIndexOrThrow(_stmt, "snoozeMinutes")
        val _columnIndexOfCustomSoundUri: Int = getColumnIndexOrThrow(_stmt, "customSoundUri")
        val _result: MutableList<ReminderSettings> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReminderSettings
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSilent: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSilent).toInt()
          _tmpSilent = _tmp != 0
          val _tmpVibrate: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfVibrate).toInt()
          _tmpVibrate = _tmp_1 != 0
          val _tmpHideNames: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfHideNames).toInt()
          _tmpHideNames = _tmp_2 != 0
          val _tmpSnoozeMinutes: Int
          _tmpSnoozeMinutes = _stmt.getLong(_columnIndexOfSnoozeMinutes).toInt()
          val _tmpCustomSoundUri: String
          _tmpCustomSoundUri = _stmt.getText(_columnIndexOfCustomSoundUri)
          _item = ReminderSettings(_tmpId,_tmpSilent,_tmpVibrate,_tmpHideNames,_tmpSnoozeMinutes,_tmpCustomSoundUri)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every user_settings row, whatever its id, in a single read.
   */
  public override suspend fun allUserSettings(): List<UserSettings> {
    val _sql: String = "SELECT * FROM user_settings"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfDarkMode: Int = getColumnIndexOrThrow(_stmt, "darkMode")
        val _result: MutableList<UserSettings> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserSettings
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpDarkMode: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDarkMode).toInt()
          _tmpDarkMode = _tmp != 0
          _item = UserSettings(_tmpId,_tmpLanguage,_tmpDarkMode)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one schedule by primary key. It returns null when no row has that id.
   */
  public override suspend fun schedule(id: Long): MedicationSchedule? {
    val _sql: String = "SELECT * FROM schedules WHERE id=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter indexes start at 1, so the single id argument goes to index 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "startEpochDay")
        val _columnIndexOfEndEpochDay: Int = getColumnIndexOrThrow(_stmt, "endEpochDay")
        val _columnIndexOfTimesCsv: Int = getColumnIndexOrThrow(_stmt, "timesCsv")
        val _columnIndexOfDaysMask: Int = getColumnIndexOrThrow(_stmt, "daysMask")
        val _columnIndexOfIntervalHours: Int = getColumnIndexOrThrow(_stmt, "intervalHours")
        val _columnIndexOfOneTime: Int = getColumnIndexOrThrow(_stmt, "oneTime")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _result: MedicationSchedule?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpStartEpochDay: Long
          _tmpStartEpochDay = _stmt.getLong(_columnIndexOfStartEpochDay)
          val _tmpEndEpochDay: Long?
          if (_stmt.isNull(_columnIndexOfEndEpochDay)) {
            _tmpEndEpochDay = null
          } else {
            _tmpEndEpochDay = _stmt.getLong(_columnIndexOfEndEpochDay)
          }
          val _tmpTimesCsv: String
          _tmpTimesCsv = _stmt.getText(_columnIndexOfTimesCsv)
          val _tmpDaysMask: Int
          _tmpDaysMask = _stmt.getLong(_columnIndexOfDaysMask).toInt()
          val _tmpIntervalHours: Int?
          if (_stmt.isNull(_columnIndexOfIntervalHours)) {
            _tmpIntervalHours = null
          } else {
            _tmpIntervalHours = _stmt.getLong(_columnIndexOfIntervalHours).toInt()
          }
          val _tmpOneTime: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOneTime).toInt()
          _tmpOneTime = _tmp != 0
          val _tmpActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_1 != 0
          _result = MedicationSchedule(_tmpId,_tmpMedicationId,_tmpStartEpochDay,_tmpEndEpochDay,_tmpTimesCsv,_tmpDaysMask,_tmpIntervalHours,_tmpOneTime,_tmpActive)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one medication by primary key. It returns null when absent, including when the
   * medication has been deleted.
   */
  public override suspend fun medication(id: Long): Medication? {
    val _sql: String = "SELECT * FROM medications WHERE id=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGenericName: Int = getColumnIndexOrThrow(_stmt, "genericName")
        val _columnIndexOfPhotoUri: Int = getColumnIndexOrThrow(_stmt, "photoUri")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDose: Int = getColumnIndexOrThrow(_stmt, "dose")
        val _columnIndexOfInstructions: Int = getColumnIndexOrThrow(_stmt, "instructions")
        val _columnIndexOfFoodNote: Int = getColumnIndexOrThrow(_stmt, "foodNote")
        val _columnIndexOfProfessional: Int = getColumnIndexOrThrow(_stmt, "professional")
        val _columnIndexOfPharmacy: Int = getColumnIndexOrThrow(_stmt, "pharmacy")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfUnitsPerDose: Int = getColumnIndexOrThrow(_stmt, "unitsPerDose")
        val _result: Medication?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpProfileId: Long
          _tmpProfileId = _stmt.getLong(_columnIndexOfProfileId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGenericName: String
          _tmpGenericName = _stmt.getText(_columnIndexOfGenericName)
          val _tmpPhotoUri: String
          _tmpPhotoUri = _stmt.getText(_columnIndexOfPhotoUri)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpDose: String
          _tmpDose = _stmt.getText(_columnIndexOfDose)
          val _tmpInstructions: String
          _tmpInstructions = _stmt.getText(_columnIndexOfInstructions)
          val _tmpFoodNote: String
          _tmpFoodNote = _stmt.getText(_columnIndexOfFoodNote)
          val _tmpProfessional: String
          _tmpProfessional = _stmt.getText(_columnIndexOfProfessional)
          val _tmpPharmacy: String
          _tmpPharmacy = _stmt.getText(_columnIndexOfPharmacy)
          val _tmpStock: Double?
          if (_stmt.isNull(_columnIndexOfStock)) {
            _tmpStock = null
          } else {
            _tmpStock = _stmt.getDouble(_columnIndexOfStock)
          }
          val _tmpUnitsPerDose: Double?
          if (_stmt.isNull(_columnIndexOfUnitsPerDose)) {
            _tmpUnitsPerDose = null
          } else {
            _tmpUnitsPerDose = _stmt.getDouble(_columnIndexOfUnitsPerDose)
          }
          _result = Medication(_tmpId,_tmpProfileId,_tmpName,_tmpGenericName,_tmpPhotoUri,_tmpType,_tmpDose,_tmpInstructions,_tmpFoodNote,_tmpProfessional,_tmpPharmacy,_tmpStock,_tmpUnitsPerDose)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on doseKey, not on id. If several rows share the key, only the first row that step
   * yields is returned.
   */
  public override suspend fun event(key: String): DoseEvent? {
    val _sql: String = "SELECT * FROM dose_events WHERE doseKey=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The key is bound as text, so the match is an exact string comparison with the stored
        // doseKey.
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDoseKey: Int = getColumnIndexOrThrow(_stmt, "doseKey")
        val _columnIndexOfMedicationId: Int = getColumnIndexOrThrow(_stmt, "medicationId")
        val _columnIndexOfScheduledAt: Int = getColumnIndexOrThrow(_stmt, "scheduledAt")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRecordedAt: Int = getColumnIndexOrThrow(_stmt, "recordedAt")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfStockDeducted: Int = getColumnIndexOrThrow(_stmt, "stockDeducted")
        val _result: DoseEvent?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDoseKey: String
          _tmpDoseKey = _stmt.getText(_columnIndexOfDoseKey)
          val _tmpMedicationId: Long
          _tmpMedicationId = _stmt.getLong(_columnIndexOfMedicationId)
          val _tmpScheduledAt: Long
          _tmpScheduledAt = _stmt.getLong(_columnIndexOfScheduledAt)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRecordedAt: Long
          _tmpRecordedAt = _stmt.getLong(_columnIndexOfRecordedAt)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpStockDeducted: Double?
          if (_stmt.isNull(_columnIndexOfStockDeducted)) {
            _tmpStockDeducted = null
          } else {
            _tmpStockDeducted = _stmt.getDouble(_columnIndexOfStockDeducted)
          }
          _result = DoseEvent(_tmpId,_tmpDoseKey,_tmpMedicationId,_tmpScheduledAt,_tmpStatus,_tmpRecordedAt,_tmpNotes,_tmpStockDeducted)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a read-only one-shot query. The result is narrowed with toInt, which is exact for
   * counts up to Int.MAX_VALUE.
   */
  public override suspend fun profileCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM profiles"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, and it is 0 for an empty table. The else branch returns
        // 0 if no row comes back.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the profile in its own write transaction. A single step runs the DELETE, and an id
   * with no match changes nothing.
   */
  public override suspend fun deleteProfile(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM profiles WHERE id=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * As far as this statement goes, it removes only the medications row. Schedules for the
   * medication are removed separately by deleteSchedulesForMedication. The two calls run as
   * separate transactions, not as one atomic step.
   */
  public override suspend fun deleteMedication(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM medications WHERE id=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The parameter is a medication id, not a schedule id. Every schedule pointing at that
   * medication is removed in one statement.
   */
  public override suspend fun deleteSchedulesForMedication(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedules WHERE medicationId=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every event with this doseKey. Afterwards, event(key) returns null for that key.
   */
  public override suspend fun clearDoseEvent(key: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dose_events WHERE doseKey=?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties dose_events in one statement. Collectors of observeEvents then receive an empty list.
   */
  public override suspend fun clearEvents(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM dose_events"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes all schedules in one statement. Collectors of observeSchedules then receive an empty
   * list.
   */
  public override suspend fun clearSchedules(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM schedules"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes all medications in one statement. Schedules and events are cleared only by their own
   * clear calls.
   */
  public override suspend fun clearMedications(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM medications"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties profiles. Afterwards profileCount returns 0 and observeProfiles emits an empty list.
   */
  public override suspend fun clearProfiles(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM profiles"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removing every row makes observeReminderSettings emit null until a row with id 1 is saved
   * again.
   */
  public override suspend fun clearReminderSettings(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM reminder_settings"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removing every row makes observeUserSettings emit null until a row with id 1 is saved again.
   */
  public override suspend fun clearUserSettings(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM user_settings"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Room asks for this list of type converters. It is empty because every field shown maps
   * directly through long, double or text bindings, or through booleans stored as 1 and 0.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
