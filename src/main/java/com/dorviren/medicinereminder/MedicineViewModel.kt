/*
 * Keeps medications, schedules, profiles and settings in step between the UI and
 * MedicineRepository, and keeps system alarms matched to the stored schedules. Every operation
 * runs through runTask on the IO dispatcher, which turns any exception into the observable message
 * text. Writes that affect alarms cancel the old alarm first, then write, then schedule again.
 * Backups are serialized by BackupCodec, encrypted with a password and written through the content
 * resolver. Restore reverses these steps and re-arms the alarms, while CSV export writes
 * unencrypted UTF-8 with a byte-order mark.
 */
package com.dorviren.medicinereminder

import android.app.Application
import android.app.NotificationManager
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorviren.medicinereminder.alarm.ReminderScheduler
import com.dorviren.medicinereminder.data.BackupCodec
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.Medication
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.MedicineRepository
import com.dorviren.medicinereminder.data.MedicineSnapshot
import com.dorviren.medicinereminder.data.ReminderSettings
import com.dorviren.medicinereminder.data.UserProfile
import com.dorviren.medicinereminder.data.UserSettings
import java.io.ByteArrayOutputStream
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class MedicineViewModel(application: Application): AndroidViewModel(application) {
    val repo: MedicineRepository = (application as MedicineApp).repo
    /**
     * Upstream collection continues for 5 seconds after the last subscriber leaves, so a quick
     * resubscription does not restart the flow, and an empty MedicineSnapshot is exposed until the
     * first emission.
     */
    val snapshot = repo.snapshots.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MedicineSnapshot())
    var message = mutableStateOf("")

    /**
     * Repository initialization always completes before alarms are rebuilt, because both run in
     * order inside one task.
     */
    init { runTask { repo.init(); ReminderScheduler.rescheduleAll(getApplication()) } }

    /**
     * Failures are never rethrown to callers; they only set message, which falls back to a fixed
     * text when the exception carries no message.
     */
    fun runTask(block: suspend () -> Unit): Job = viewModelScope.launch(Dispatchers.IO) { try { block() } catch (e: Exception) { message.value = e.message ?: "လုပ်ဆောင်ချက် မအောင်မြင်ပါ" } }

    fun saveMedication(med: Medication, schedule: MedicationSchedule, onSaved: ()->Unit) = runTask {
        // For an existing schedule, the stored version's alarm is cancelled first, since the edit
        // may change its times and the old alarm would otherwise remain.
        val oldAlarmSchedule = if (schedule.id != 0L) repo.dao.schedule(schedule.id) else null
        if (oldAlarmSchedule != null) ReminderScheduler.cancel(getApplication(), oldAlarmSchedule)
        // An id of 0 marks a new medication, which is inserted so its generated id can be used;
        // otherwise the row is updated and its own id is kept.
        val mid = if (med.id == 0L) repo.dao.putMedication(med) else { repo.dao.updateMedication(med); med.id }
        val sid = repo.dao.putSchedule(schedule.copy(medicationId = mid))
        // The schedule is read back by the id that putSchedule returned, so the alarm is built
        // from the stored row.
        repo.dao.schedule(sid)?.let { ReminderScheduler.schedule(getApplication(), it) }
        withContext(Dispatchers.Main) { onSaved() }
    }

    fun deleteMedication(medId: Long, onDeleted: ()->Unit) = runTask {
        // Alarms are cancelled while the schedule rows still exist to identify them, before the
        // medication is deleted.
        repo.dao.allSchedules().filter{it.medicationId == medId}.forEach { ReminderScheduler.cancel(getApplication(), it) }
        repo.dao.deleteMedication(medId); withContext(Dispatchers.Main) { onDeleted() }
    }

    fun setActive(schedule: MedicationSchedule, active: Boolean) = runTask {
        ReminderScheduler.cancel(getApplication(), schedule)
        val updated = schedule.copy(active = active)
        repo.dao.putSchedule(updated)
        ReminderScheduler.schedule(getApplication(), updated)
    }

    /**
     * After recording, the dose's notification is cancelled using dose.key.hashCode() as its id,
     * which only removes a notification posted under that same id.
     */
    fun record(dose: DoseOccurrence, status: String, note: String = "") = runTask {
        repo.recordDose(dose, status, note)
        getApplication<Application>().getSystemService(NotificationManager::class.java).cancel(dose.key.hashCode())
    }

    fun addProfile(name: String, icon: String) = runTask {
        // Blank names are ignored, and stored names are trimmed and capped at 70 characters.
        if (name.isNotBlank()) repo.dao.putProfile(UserProfile(displayName = name.trim().take(70), icon = icon))
    }

    fun deleteProfile(id: Long) = runTask {
        // The profile's medication ids are collected so their schedules' alarms are cancelled
        // before the profile row is deleted, and repo.init() then runs again.
        val ownedMedIds = repo.dao.allMedications().filter { it.profileId == id }.map { it.id }.toSet()
        repo.dao.allSchedules().filter { it.medicationId in ownedMedIds }.forEach { ReminderScheduler.cancel(getApplication(), it) }
        repo.dao.deleteProfile(id)
        repo.init()
    }

    fun saveReminders(settings: ReminderSettings) = runTask { repo.dao.putReminderSettings(settings) }
    fun saveSettings(settings: UserSettings) = runTask { repo.dao.putUserSettings(settings) }

    fun backup(uri: Uri, password: String) = runTask {
        val app = getApplication<Application>()
        val json = BackupCodec.toJson(app, repo.exportSnapshot())
        val encrypted = BackupCodec.encrypt(json, password.toCharArray())
        // Mode "wt" truncates any existing content at the target before the encrypted bytes are
        // written.
        app.contentResolver.openOutputStream(uri, "wt").use { requireNotNull(it).write(encrypted) }
        message.value = "Encrypted backup သိမ်းပြီးပါပြီ"
    }

    fun restore(uri: Uri, password: String) = runTask {
        val app = getApplication<Application>()
        // Backups larger than 35 MiB are rejected
        val bytes = app.contentResolver.openInputStream(uri).use { stream -> val input = requireNotNull(stream); val out = ByteArrayOutputStream(); val buf = ByteArray(8192); while(true){val r=input.read(buf); if(r<0)break; if(out.size()+r> BackupCodec.MAX_BACKUP_BYTES) throw IllegalArgumentException("Backup too large"); out.write(buf,0,r)}; out.toByteArray() }
        // Reading, decryption and parsing all finish before any alarm is touched, so a wrong
        // password or a damaged file fails with the current alarms intact.
        val snapshot = BackupCodec.fromJson(app, BackupCodec.decrypt(bytes, password.toCharArray()))
        // The current schedules are captured here so the catch block can re-arm them if replaceAll
        // throws.
        val currentSchedules = repo.dao.allSchedules()
        currentSchedules.forEach { ReminderScheduler.cancel(app, it) }
        try {
            repo.replaceAll(snapshot)
        } catch (e: Exception) {
            // Put the previous alarms back if the import fails
            currentSchedules.forEach { ReminderScheduler.schedule(app, it) }
            throw e
        }
        ReminderScheduler.rescheduleAll(app)
        message.value = "Backup restore ပြီးပါပြီ — Reminder permissions ကို ပြန်စစ်ပါ"
    }

    fun exportCsv(uri: Uri) = runTask {
        val snap = repo.exportSnapshot()
        val rows = mutableListOf("Profile,Medicine,Dose,Scheduled ISO,User-reported status,Recorded ISO,Notes")
        // Rows are ordered by scheduled time. Events whose medication is absent are skipped, and a
        // missing profile leaves the first column empty.
        snap.events.sortedBy{it.scheduledAt}.forEach { e ->
            val med = snap.medicines.firstOrNull{it.id == e.medicationId} ?: return@forEach
            val profile = snap.profiles.firstOrNull{it.id == med.profileId}?.displayName.orEmpty()
            rows += listOf(profile, med.name, med.dose, Instant.ofEpochMilli(e.scheduledAt).toString(), e.status, Instant.ofEpochMilli(e.recordedAt).toString(), e.notes).joinToString(","){quoteCsv(it)}
        }
        // Rows are joined with CRLF and prefixed with U+FEFF, and toByteArray encodes the result
        // as UTF-8.
        getApplication<Application>().contentResolver.openOutputStream(uri, "wt").use { requireNotNull(it).write("\uFEFF${rows.joinToString("\r\n")}".toByteArray()) }
        message.value = "User-reported CSV export ပြီးပါပြီ (CSV သည် encryption မပါပါ)"
    }

    /**
     * Every field is quoted and inner quotes are doubled, so 5"mg becomes "5""mg" and commas or
     * line breaks stay inside one cell.
     */
    private fun quoteCsv(v: String) = "\"" + v.replace("\"", "\"\"") + "\""
}
