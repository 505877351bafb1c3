/*
 * Builds three Compose screens that render a MedicineSnapshot and pass every change back through
 * callbacks or MedicineViewModel calls instead of mutating the snapshot. HistoryScreen works out
 * the selected day's doses and the day, week and month counts from the snapshot's schedules and
 * events. ProfileScreen lists profiles and holds local dialog state for adding and deleting them.
 * SettingsScreen registers its document, permission and ringtone launchers up front, then routes
 * their results and the switch and chip changes to the view model. SettingSwitch is the shared
 * label-and-switch row that the settings sections use.
 */
package com.dorviren.medicinereminder

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dorviren.medicinereminder.alarm.ReminderScheduler
import com.dorviren.medicinereminder.data.AppLock
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.MedicineSnapshot
import com.dorviren.medicinereminder.data.ScheduleCalculator
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/**
 * Lists one profile's doses for the day in date and shows taken, skipped and missed counts for
 * that day, its Monday-to-Sunday week and its calendar month. onDate receives the neighbouring day
 * as an ISO string and onAction receives an occurrence plus the status chosen for it.
 */
@Composable
fun HistoryScreen(
    s: MedicineSnapshot,
    profileId: Long,
    date: String,
    onDate: (String) -> Unit,
    onAction: (DoseOccurrence, String) -> Unit
) {
    // An unparseable date falls back to today, so the screen always has a day to show. The arrows
    // then emit ISO strings that parse cleanly.
    val localDate = runCatching { LocalDate.parse(date) }.getOrDefault(LocalDate.now())
    val zone = ZoneId.systemDefault()
    // The bounds are the zone's start of this day and of the next day, so a daylight-saving day
    // spans 23 or 25 hours rather than a fixed 24. Comparisons use the half-open range from start
    // to end.
    val start = localDate.atStartOfDay(zone).toInstant().toEpochMilli()
    val end = localDate.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    // Everything below is limited to this profile's medicines, both the schedules and the events.
    val profileMedicines = s.medicines.filter { it.profileId == profileId }
    val medicineIds = profileMedicines.map { it.id }.toSet()
    val schedules = s.schedules.filter { it.medicationId in medicineIds }
    // History shows every schedule of the day, including paused ones
    val occurrences = schedules.flatMap { schedule ->
        ScheduleCalculator.occurrences(schedule.copy(active = true), start, end)
    }
    // Same half-open test as the occurrences, so an event at exactly midnight belongs to the day
    // that begins then.
    val eventsForDay = s.events.filter {
        it.medicationId in medicineIds && it.scheduledAt >= start && it.scheduledAt < end
    }
    // Events whose schedule no longer produces that dose are rebuilt from the dose key ("scheduleId:...")
    val orphanedEventOccurrences = eventsForDay
        .filter { event -> occurrences.none { it.key == event.doseKey } }
        .mapNotNull { event ->
            val scheduleId = event.doseKey.substringBefore(":").toLongOrNull() ?: return@mapNotNull null
            // A key of "12:..." yields schedule 12. A key with no colon or a non-numeric prefix
            // gives null, and that event is dropped from the rows.
            DoseOccurrence(scheduleId, event.medicationId, event.scheduledAt)
        }
    // distinctBy keeps the first entry per key, so calculated occurrences win over rebuilt ones.
    // Sorting by time orders rows regardless of which schedule produced them.
    val rows = (occurrences + orphanedEventOccurrences)
        .distinctBy { it.key }
        .sortedBy { it.scheduledAt }
    // Rows look up their event by dose key. If two events share a key, associateBy keeps the last
    // one.
    val eventsByKey = eventsForDay.associateBy { it.doseKey }
    val month = YearMonth.from(localDate)
    // Counts events by their status, so a TAKEN event appears in this total whether or not it
    // still has a visible row.
    val dayTaken = eventsForDay.count { it.status == "TAKEN" }
    // Each event's time is converted to the system zone before its year and month are compared, so
    // the month totals cover the whole calendar month around the selected day.
    val monthEvents = s.events.filter {
        it.medicationId in medicineIds && YearMonth.from(Instant.ofEpochMilli(it.scheduledAt).atZone(zone)) == month
    }
    // dayOfWeek.value runs from Monday = 1 to Sunday = 7, so a Thursday (4) steps back 3 days to
    // its Monday, and the week range is Monday plus six days inclusive.
    val weekStart = localDate.minusDays((localDate.dayOfWeek.value - 1).toLong())
    val weekTaken = s.events.count {
        it.medicationId in medicineIds &&
            it.status == "TAKEN" &&
            Instant.ofEpochMilli(it.scheduledAt).atZone(zone).toLocalDate() in weekStart..weekStart.plusDays(6)
    }
    // The summary card comes first, then one card per row or a single empty-state text, and the
    // static guide card comes last.
    LazyColumn(contentPadding = PaddingValues(16.dp)) {
        item {
            Card(modifier = Modifier.padding(bottom = 14.dp).fillMaxWidth()) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // The arrows never change local state. They hand the new day to onDate,
                        // and the caller must pass it back as date to redraw.
                        OutlinedButton(onClick = { onDate(localDate.minusDays(1).toString()) }) { Text("‹") }
                        Text(localDate.toString(), fontWeight = FontWeight.Bold)
                        OutlinedButton(onClick = { onDate(localDate.plusDays(1).toString()) }) { Text("›") }
                    }
                    Text(month.toString(), fontWeight = FontWeight.Bold)
                    Text("Taken today: $dayTaken · This week: $weekTaken")
                    // These totals are counted on every recomposition from monthEvents and only
                    // cover the three named statuses.
                    Text(
                        "Taken ${monthEvents.count { it.status == "TAKEN" }} · " +
                            "Skipped ${monthEvents.count { it.status == "SKIPPED" }} · " +
                            "Missed ${monthEvents.count { it.status == "MISSED" }}"
                    )
                }
            }
        }
        item { LargeSection("ပြက္ခဒိန်") { HistoryLargeSectionContent(month, onDate, localDate, s, medicineIds, zone) } }
        if (rows.isEmpty()) item { Text("ဒီရက်အတွက် scheduled မရှိ သို့မဟုတ် ဆေး မရှိပါ။", modifier = Modifier.fillMaxWidth().padding(28.dp)) }
        items(rows.size) { index ->
            val occurrence = rows[index]
            // A row whose medicine is not among the profile's medicines renders nothing rather
            // than failing.
            val medicine = profileMedicines.find { it.id == occurrence.medicationId }
                ?: return@items
            val event = eventsByKey[occurrence.key]
            Card(modifier = Modifier.padding(bottom = 10.dp).fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    Text(medicine.name, fontWeight = FontWeight.Bold)
                    Text(medicine.dose)
                    // Shows the occurrence time as a zoned local time, for example 08:00 or 20:30.
                    Text(Instant.ofEpochMilli(occurrence.scheduledAt).atZone(ZoneId.systemDefault()).toLocalTime().toString(), fontSize = 12.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 10.dp)) {
                        // Each button is disabled only when the event already has that status.
                        // With no event, the status is null, both buttons are enabled and the
                        // label falls back to PENDING.
                        OutlinedButton(onClick = { onAction(occurrence, "TAKEN") }, enabled = event?.status != "TAKEN") { Text("Taken") }
                        OutlinedButton(onClick = { onAction(occurrence, "SKIPPED") }, enabled = event?.status != "SKIPPED") { Text("Skip") }
                        Text(event?.status ?: "PENDING", modifier = Modifier.padding(top = 12.dp))
                    }
                }
            }
        }
        item {
            Card(Modifier.padding(bottom = 22.dp).fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    Text("Medication Guide", fontWeight = FontWeight.Bold)
                    Text("Antibiotic ကို course complete ပြည့်အောင် တနည်း doctor ပြောသလောက် ဆက်ဖြစ်စေရန် ပြင်ဆင်ပါအပ်သည်။")
                    Text("Antimalarial တွင် doseနှင့် day pattern လိုက်နာရန် အရေးကြီးသည်။")
                    Text("Warfarin တွင် INR check / alcohol / missed dose guidance လိုက်နာရန် အရေးကြီးသည်။")
                    Text("Insulin / ကြာရှညျ disease တွင် one time style reminder အချိန်သတ်မှတ်ဖို့ အလေးထားသင့်သည်။")
                }
            }
        }
    }
}

/**
 * Shows every profile with its medicine count and a select button. Adding and deleting go through
 * confirmation dialogs whose state lives only in this composable, and the results go to onAdd and
 * onDelete.
 */
@Composable
fun ProfileScreen(
    s: MedicineSnapshot,
    selectedId: Long,
    onSelect: (Long) -> Unit,
    onAdd: (String, String) -> Unit,
    onDelete: (Long) -> Unit
) {
    // These four values survive recomposition but not leaving the screen. deletingId being
    // non-null is what opens the delete dialog.
    var adding by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }
    // The default icon matches the first chip, so one chip always shows as selected.
    var newIcon by remember { mutableStateOf("👤") }
    var deletingId by remember { mutableStateOf<Long?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
    ) {
        Text("မိသားစုအကောင့်", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("အချက်အလက်အားလုံးကို ဒီဖုန်းထဲမှာပဲ သိမ်းထားပါတယ်။")

        // Profiles render in snapshot order, and each medicine count is recomputed by matching
        // profileId.
        s.profiles.forEach { profile ->
            LargeSection(profile.icon + " " + profile.displayName) {
                Text("ဆေး ${s.medicines.count { it.profileId == profile.id }} မျိုး")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onSelect(profile.id) }, modifier = Modifier.weight(1f)) {
                        // Only the selected profile's button shows its icon and name in the label.
                        // Every other button shows the plain select label.
                        Text(if (selectedId == profile.id) "${profile.icon} ${profile.displayName} (ရွေးပြီး)" else "ရွေးရန်")
                    }
                    // Deletion is disabled while only one profile exists, so this screen can never
                    // remove the last one.
                    OutlinedButton(onClick = { deletingId = profile.id }, enabled = s.profiles.size > 1) { Text("ဖျက်") }
                }
            }
        }

        Button(onClick = { adding = true }, modifier = Modifier.fillMaxWidth().height(55.dp)) { Text("+ Profile အသစ်") }
    }

    // Saving passes the current name and icon unchanged to onAdd and closes the dialog. Dismissing
    // just closes it.
    if (adding) AlertDialog(
        onDismissRequest = { adding = false },
        confirmButton = { Button(onClick = { onAdd(newName, newIcon); adding = false }) { Text("သိမ်းရန်") } },
        dismissButton = { TextButton(onClick = { adding = false }) { Text("မလုပ်တော့") } },
        title = { Text("Profile အသစ်") },
        text = {
            Column {
                Field(newName, { newName = it }, "အမည်")
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    listOf("👤", "👨", "👩", "👴", "👵").forEach { icon ->
                        FilterChip(selected = newIcon == icon, onClick = { newIcon = icon }, label = { Text(icon) })
                    }
                }
            }
        }
    )

    // The id is captured when the dialog is composed, so confirming deletes the profile whose
    // button was pressed.
    deletingId?.let { id ->
        AlertDialog(
            onDismissRequest = { deletingId = null },
            confirmButton = { Button(onClick = { onDelete(id); deletingId = null }) { Text("ဖျက်မယ်") } },
            dismissButton = { TextButton(onClick = { deletingId = null }) { Text("မဖျက်ပါ") } },
            title = { Text("ရွေးထားသော profile ကို ဖျက်မည်လား?") },
            text = {
                Text("Profile ပျက်ရင် ဆေး၊ schedule နှင့် history data ပါ ဖျက်သွားမည်။")
            }
        )
    }
}

/**
 * Hosts the settings sections. Each change writes a copy of reminderSettings or userSettings
 * through vm, and onLockChanged is called after App Lock is turned on or off.
 */
@Composable
fun SettingsScreen(s: MedicineSnapshot, vm: MedicineViewModel, onLockChanged: () -> Unit) {
    val context = LocalContext.current
    val activity = context as? Activity
    // Typed passwords stay only in this composable's state. The backup password is read when the
    // save file is chosen and again when a restore is confirmed.
    val backupPasswordState = remember { mutableStateOf("") }
    val backupPassword by backupPasswordState
    var appPassword by remember { mutableStateOf("") }
    var restoreDialog by remember { mutableStateOf(false) }
    var restoreUri by remember { mutableStateOf<Uri?>(null) }

    // Launchers are registered on every composition, before any branching, as
    // rememberLauncherForActivityResult requires. A cancelled picker returns null and does
    // nothing.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) {
        if (it != null) vm.backup(it, backupPassword)
    }
    // Picking a backup file does not restore right away. It stores the URI and opens the
    // confirmation dialog, which does the actual restore.
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {
        if (it != null) {
            restoreUri = it
            restoreDialog = true
        }
    }
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) {
        if (it != null) vm.exportCsv(it)
    }
    // Asks for persistable read access so the chosen sound can still be opened later. If the
    // provider refuses, the failure is swallowed and the URI string is saved anyway.
    val customSound = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) {
        if (it != null) {
            runCatching {
                context.contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            vm.saveReminders(s.reminderSettings.copy(customSoundUri = it.toString()))
        }
    }
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions count as
    // granted.
    val notificationGranted = Build.VERSION.SDK_INT < 33 ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
    ) {
        Text("⚙️ Settings / ဆက်တင်", fontSize = 23.sp, fontWeight = FontWeight.Bold)
        LargeSection("🔔 သတိပေးခွင့်ပြုချက်") {
            Text(if (notificationGranted) "✅ Notification ခွင့်ပြုထားသည်" else "⚠ Notification ခွင့်မပြုထားပါ")
            if (!notificationGranted) Button(onClick = { notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS) }) {
                Text("ခွင့်ပြုရန်")
            }
            Text(if (ReminderScheduler.exactAllowed(context)) "✅ Precise alarm ရနိုင်သည်" else "⚠ Precise alarm မရပါ — နောက်ကျနိုင်သည်")
            // The exact-alarm settings screen exists from API 31. runCatching keeps a missing
            // settings activity from crashing the tap.
            if (Build.VERSION.SDK_INT >= 31 && !ReminderScheduler.exactAllowed(context)) {
                OutlinedButton(onClick = {
                    runCatching {
                        context.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                            data = Uri.parse("package:${context.packageName}")
                        })
                    }
                }) { Text("ခွင့်ပြုရန်") }
            }
            Text("Battery Saver/Doze နှင့် ထုတ်လုပ်သူ၏ battery restriction ကြောင့် alarm နောက်ကျခြင်း၊ မပေါ်ခြင်း ဖြစ်နိုင်ပါသည်။", fontSize = 12.sp)
            // Opens the system app-details page for this package, where battery settings are
            // reached.
            OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))) }) {
                Text("App battery setting ကိုဖွင့်ရန်")
            }
        }

        LargeSection("အသံနှင့် Privacy") {
            SettingSwitch("Silent reminders", s.reminderSettings.silent) { vm.saveReminders(s.reminderSettings.copy(silent = it)) }
            SettingSwitch("Vibration", s.reminderSettings.vibrate) { vm.saveReminders(s.reminderSettings.copy(vibrate = it)) }
            SettingSwitch("Lock screen တွင် ဆေးအမည်ဖျောက်ရန်", s.reminderSettings.hideNames) { vm.saveReminders(s.reminderSettings.copy(hideNames = it)) }
            // Snooze is limited to the four chip values. A stored value outside them still shows
            // in this text, but no chip appears selected.
            Text("Snooze ${s.reminderSettings.snoozeMinutes} minutes")
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                listOf(5, 10, 15, 30).forEach { minutes ->
                    FilterChip(
                        selected = s.reminderSettings.snoozeMinutes == minutes,
                        onClick = { vm.saveReminders(s.reminderSettings.copy(snoozeMinutes = minutes)) },
                        label = { Text("$minutes မိနစ်") },
                        modifier = Modifier.padding(end = 5.dp)
                    )
                }
            }
            OutlinedButton(onClick = { customSound.launch(arrayOf("audio/*")) }) { Text("Custom ringtone ရွေးရန်") }
            // The reset button appears only when a custom URI is stored. Pressing it saves an
            // empty URI.
            if (s.reminderSettings.customSoundUri.isNotBlank()) TextButton(onClick = { vm.saveReminders(s.reminderSettings.copy(customSoundUri = "")) }) { Text("Default sound သို့ ပြန်သုံးရန်") }
            Text("Android notification channel အသံကို user က system settings မှာလည်း ပြင်နိုင်ပါတယ်။", fontSize = 12.sp)
        }

        LargeSection("ဘာသာစကား / Theme") {
            Row {
                // Each chip stores its language code ("my" or "en") in userSettings, and the chip
                // whose code matches is shown selected.
                listOf("my" to "မြန်မာ", "en" to "English").forEach { (code, label) ->
                    FilterChip(
                        selected = s.userSettings.language == code,
                        onClick = { vm.saveSettings(s.userSettings.copy(language = code)) },
                        label = { Text(label) },
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
            }
            SettingSwitch("Dark mode", s.userSettings.darkMode) {
                vm.saveSettings(s.userSettings.copy(darkMode = it))
            }
            Text("English UI translation is partial in v1.0; medication entry remains language-neutral.", fontSize = 12.sp)
        }

        LargeSection("🔒 App Lock (optional)") {
            Text(if (AppLock.enabled(context)) "App Lock ဖွင့်ထားသည်" else "App Lock မဖွင့်ရသေးပါ")
            OutlinedTextField(appPassword, { appPassword = it }, label = { Text("App password / PIN") }, modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation())
            // One button both enables and disables the lock, depending on AppLock.enabled at tap
            // time. Disabling needs the current password, setting a new one may throw with a
            // message shown through vm.message, and the field is cleared on every path.
            Button(onClick = {
                if (AppLock.enabled(context)) {
                    if (AppLock.clear(context, appPassword)) onLockChanged() else vm.message.value = "App Lock password မမှန်ပါ"
                } else {
                    try {
                        AppLock.set(context, appPassword)
                        onLockChanged()
                    } catch (e: Exception) {
                        vm.message.value = e.message ?: "Password မမှန်ပါ"
                    }
                }
                appPassword = ""
            }) { Text(if (AppLock.enabled(context)) "App Lock ပိတ်မည်" else "App Lock ဖွင့်မည်") }
            Text("App Lock သည် UI ကိုသာ ကာကွယ်သည်။ Device encryption နှင့် PIN/screen lock ကိုလည်း သုံးပါ။", fontSize = 12.sp)
        }

        LargeSection("🔐 Encrypted Backup / Export") {
            SettingsLargeSectionContent(backupLauncher, vm, restoreLauncher, csvLauncher, backupPasswordState).invoke(this)
        }

        LargeSection("WHO Medication Safety") {
            Text("• One name: ဆေးနာမည်တစ်မျိုးကိုသာ main name သုံးပါ။")
            Text("• Dose: disease၊ weight၊ age၊ duration ပေါ် မူတည်ပါသည်။ ဤ app သည် prescription မပေးပါ။")
            Text("• Measure: dedicated spoon / medicine cup / syringe ကို caregiver ထံ အတိအကျရှိန်ပါ။")
            Text("• Label: medicine အမည်၊ dose၊ time၊ special directions ကို carer-readable ဖြစ်စေပါ။")
        }
        Spacer(Modifier.height(28.dp))
    }

    // Restores only with a non-empty backup password. An empty one sets a message instead, and
    // either way the dialog closes.
    if (restoreDialog) AlertDialog(
        onDismissRequest = { restoreDialog = false },
        confirmButton = {
            Button(onClick = {
                if (backupPassword.isNotEmpty()) restoreUri?.let { vm.restore(it, backupPassword) }
                else vm.message.value = "Backup password ထည့်ပါ"
                restoreDialog = false
            }) { Text("Restore ဆက်သွားမည်") }
        },
        dismissButton = { TextButton(onClick = { restoreDialog = false }) { Text("မလုပ်တော့") } },
        title = { Text("Restore လုပ်မည်လား") },
        text = { Text("လက်ရှိ medicines၊ profiles၊ schedules၊ history နှင့် settings အားလုံးအစား backup data နဲ့ အစားထိုးပါမည်။") }
    )
}

/**
 * A stateless row whose switch shows the value it is given. A toggle only calls onChange, so the
 * switch moves once the caller's saved state comes back.
 */
@Composable
private fun SettingSwitch(label: String, value: Boolean, onChange: (Boolean) -> Unit) {
    // The minimum height keeps rows the same size, and the weighted label pushes the switch to the
    // end of the row.
    Row(Modifier.fillMaxWidth().heightIn(min = 52.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 15.sp)
        Switch(checked = value, onCheckedChange = onChange)
    }
}
