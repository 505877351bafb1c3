/*
 * Drives the history and settings tabs of MainActivity and checks their effects on stored rows,
 * the theme, picker requests and the bytes written to documents. start() launches the activity,
 * keeps a reference to it and waits until seeded profiles and user settings exist before opening a
 * tab. Picker requests are answered through the activity's shadow with answer(). Documents the app
 * writes are captured by document() in memory. Switches are found by matching vertical position,
 * and dose-row buttons by a sibling holding the row's time.
 */
package com.dorviren.medicinereminder

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.alarm.ReminderScheduler
import com.dorviren.medicinereminder.data.BackupCodec
import com.dorviren.medicinereminder.data.DoseEvent
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.Medication
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.MedicineSnapshot
import com.dorviren.medicinereminder.data.ReminderSettings
import com.dorviren.medicinereminder.data.UserProfile
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(AndroidJUnit4::class)
class SettingsJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * The activity is caught in onActivity so tests can read vm messages and the shadow's started
     * intents.
     */
    private fun start(tab: String): MainActivity {
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        // Both the view model's profiles and the stored user settings must exist before a tab is
        // opened, so the seeded data is in place.
        compose.waitFor("seeded data") { activity.vm.snapshot.value.profiles.isNotEmpty() && runBlocking { repo.dao.allUserSettings().isNotEmpty() } }
        compose.onNodeWithText(tab).performClick()
        return activity
    }

    /** Answers the picker the app started with [uri], as the system document UI would. */
    private fun answer(activity: Activity, action: String, uri: Uri): Intent {
        // Taking the next started-for-result request removes it from the shadow's queue, so each
        // picker launch is answered once.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(action, request.action)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        return request
    }

    /**
     * Scrolls the list to the time first. It then picks the node with the given text whose sibling
     * shows that time, which ties a button or status to that dose's row.
     */
    private fun inRow(time: String, text: String): SemanticsNodeInteraction {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(time))
        return compose.onNode(hasText(text) and hasAnySibling(hasText(time)))
    }

    /**
     * A switch and its label are separate nodes. The switch is the toggleable node whose vertical
     * centre lies within 10 px of the label's centre; for example, a label centred at y=300
     * matches a switch centred at 306.
     */
    private fun switchOf(label: String): SemanticsNodeInteraction {
        fun SemanticsNode.middle() = positionInRoot.y + size.height / 2f
        val y = compose.onNodeWithText(label).performScrollTo().fetchSemanticsNode().middle()
        return compose.onNode(isToggleable() and SemanticsMatcher("in the row of $label") { abs(it.middle() - y) < 10f })
    }

    private fun flip(label: String, on: Boolean) {
        switchOf(label).performClick()
        // Waits for the switch itself to report the requested state, not just for the click to be
        // sent.
        compose.waitFor("$label shown $on") { switchOf(label).fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState(on) }
    }

    /** A document the picker hands out; what the app writes to it is kept in the returned stream. */
    private fun document(name: String) = Uri.parse("content://com.android.externalstorage.documents/document/$name").let { uri ->
        uri to ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(uri, it) }
    }

    /**
     * Asks the unmerged Text node for its text layout and reads the colour in the style that
     * layout was built with.
     */
    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style.color
    }

    /**
     * Waits for the dialog title first, so the confirm button tapped belongs to that dialog.
     */
    private fun confirm(title: String) {
        compose.waitForText(title)
        compose.onNodeWithText("အတည်ပြုမည်").performClick()
    }

    /**
     * Marks the 08:00 dose taken and the 20:00 dose skipped through their row buttons. After that,
     * Taken is disabled only where the dose is already taken.
     */
    @Test fun historyRecordsTakenAndSkippedDosesCountsThemAndStepsDays() {
        val schedule = storeMedication(times = "08:00, 20:00")
        start("မှတ်တမ်း")
        inRow("08:00", "PENDING").assertExists()
        inRow("08:00", "Taken").performClick()
        confirm("TAKEN ဟု မှတ်မည်လား?")
        compose.waitFor("taken shown") { runCatching { inRow("08:00", "TAKEN").assertExists() }.isSuccess }
        inRow("08:00", "Taken").assertIsNotEnabled()
        inRow("20:00", "Skip").performClick()
        confirm("SKIPPED ဟု မှတ်မည်လား?")
        compose.waitFor("skipped shown") { runCatching { inRow("20:00", "SKIPPED").assertExists() }.isSuccess }
        inRow("20:00", "Taken").assertIsEnabled()
        val today = LocalDate.now()
        // Today at hour h as epoch millis in the local zone. The keys built from it must equal the
        // stored doseKeys.
        val at = { h: Int -> today.atTime(h, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        assertEquals(
            mapOf(DoseOccurrence(schedule.id, schedule.medicationId, at(8)).key to "TAKEN", DoseOccurrence(schedule.id, schedule.medicationId, at(20)).key to "SKIPPED"),
            runBlocking { repo.dao.allEvents() }.associate { it.doseKey to it.status },
        )
        compose.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        // Only the taken dose counts towards the daily and weekly totals.
        compose.waitForText("Taken today: 1 · This week: 1")
        compose.onNodeWithText("Taken 1 · Skipped 1 · Missed 0").assertExists()
        // › steps forward a day; ‹ twice then lands on the day before today, which has no doses
        // listed.
        compose.onNodeWithText("›").performClick()
        compose.waitForText(today.plusDays(1).toString())
        compose.onNodeWithText("Taken today: 0", substring = true).assertExists()
        compose.onNodeWithText("‹").performClick()
        compose.onNodeWithText("‹").performClick()
        compose.waitForText(today.minusDays(1).toString())
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("ဒီရက်အတွက် scheduled မရှိ သို့မဟုတ် ဆေး မရှိပါ။"))
    }

    /**
     * Each change goes through the UI, and the stored row must match all of them at once. Going
     * back to the default sound then stores an empty customSoundUri.
     */
    @Test fun reminderSettingsAreSavedAndShownBack() {
        val activity = start("ဆက်တင်")
        flip("Silent reminders", true)
        flip("Vibration", false)
        flip("Lock screen တွင် ဆေးအမည်ဖျောက်ရန်", false)
        // The chips sit in their own horizontal scroll, so the ringtone button is scrolled to
        // first to bring that row on screen.
        compose.onNodeWithText("Custom ringtone ရွေးရန်").performScrollTo() // brings the chip row (in its own horizontal scroll) on screen
        compose.onNodeWithText("15 မိနစ်").performClick()
        compose.waitForText("Snooze 15 minutes")
        compose.onNodeWithText("Custom ringtone ရွေးရန်").performClick()
        val sound = Uri.parse("content://media/external/audio/media/7")
        answer(activity, Intent.ACTION_OPEN_DOCUMENT, sound)
        compose.waitForText("Default sound သို့ ပြန်သုံးရန်")
        assertEquals(ReminderSettings(silent = true, vibrate = false, hideNames = false, snoozeMinutes = 15, customSoundUri = sound.toString()), runBlocking { repo.dao.allReminderSettings().single() })
        compose.onNodeWithText("Default sound သို့ ပြန်သုံးရန်").performScrollTo().performClick()
        compose.waitFor("default sound") { compose.onAllNodesWithText("Default sound သို့ ပြန်သုံးရန်").fetchSemanticsNodes().isEmpty() }
        assertEquals("", runBlocking { repo.dao.allReminderSettings().single() }.customSoundUri)
    }

    /**
     * The title text starts dark, with luminance under 0.5. It must turn light once the dark mode
     * switch is stored on.
     */
    @Test fun darkModeSwitchSavesItAndDarkensTheTheme() {
        start("ဆက်တင်")
        val title = "⚙️ Settings / ဆက်တင်"
        assertTrue(textColor(title).luminance() < 0.5f)
        flip("Dark mode", true)
        assertTrue(runBlocking { repo.dao.allUserSettings().single() }.darkMode)
        compose.waitFor("light text on a dark theme") { textColor(title).luminance() > 0.5f }
    }

    /**
     * A seven-character password is refused with a message and starts no picker. Adding "8" makes
     * "seven778", eight characters. The written bytes start with "FCMR1", and decrypting them with
     * that password must give the current snapshot.
     */
    @Test fun encryptedBackupNeedsEightCharactersAndWritesTheStoredData() {
        storeMedication()
        val activity = start("ဆက်တင်")
        compose.onNodeWithText("Backup password").performScrollTo().performTextInput("seven77")
        compose.onNodeWithText("Encrypted Backup").performScrollTo().performClick()
        compose.waitForText("Backup password \u1021\u1014\u100a\u103a\u1038\u1006\u102f\u1036\u1038 \u1048 \u101c\u102f\u1036\u1038 \u101c\u102d\u102f\u1021\u1015\u103a\u1015\u102b\u101e\u100a\u103a")
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        compose.onNodeWithText("OK").performClick()
        // performTextInput appends, so the field now holds "seven778".
        compose.onNodeWithText("Backup password").performScrollTo().performTextInput("8")
        compose.onNodeWithText("Encrypted Backup").performScrollTo().performClick()
        val (uri, out) = document("backup.fcmr")
        // The save picker is offered this file name.
        assertEquals("DorviRen_Medicine_Backup.fcmr", answer(activity, Intent.ACTION_CREATE_DOCUMENT, uri).getStringExtra(Intent.EXTRA_TITLE))
        compose.waitFor("backup message") { activity.vm.message.value.isNotEmpty() }
        assertEquals("Encrypted backup သိမ်းပြီးပါပြီ", activity.vm.message.value)
        val bytes = out.toByteArray()
        assertEquals("FCMR1", String(bytes, 0, 5, Charsets.US_ASCII))
        val backup = BackupCodec.fromJson(app, BackupCodec.decrypt(bytes, "seven778".toCharArray()))
        assertEquals(listOf("Paracetamol"), backup.medicines.map { it.name })
        assertEquals(runBlocking { repo.exportSnapshot() }, backup)
    }

    /**
     * The photo file exists when the backup is built and is deleted before restoring. A wrong
     * password must leave data, the single alarm and the missing photo as they were. The right
     * password must restore the snapshot, write the photo back with its bytes 1, 2, 3, and arm
     * only schedule 9.
     */
    @Test fun restoreReplacesTheDataAndPhotosAndReArmsTheAlarmsButNotWithAWrongPassword() {
        storeMedication("Old")
        val activity = start("ဆက်တင်")
        val photo = File(app.filesDir, "med_photos/0123abcd-0000-4000-8000-00000000cafe.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val backup = MedicineSnapshot(
            profiles = listOf(UserProfile(5, "Grandma", "👵")),
            medicines = listOf(Medication(7, 5, "Restored", photoUri = "photo:${photo.name}", dose = "2 drops")),
            schedules = listOf(MedicationSchedule(9, 7, LocalDate.now().toEpochDay(), timesCsv = "09:00")),
            events = listOf(DoseEvent(3, "9:123", 7, 123, "TAKEN", 456)),
            reminderSettings = ReminderSettings(snoozeMinutes = 30),
        )
        // The encrypted backup is written to a cache file and handed to the app through a file
        // Uri.
        val file = File(app.cacheDir, "in.fcmr").apply { writeBytes(BackupCodec.encrypt(BackupCodec.toJson(app, backup), "right-pass".toCharArray())) }
        photo.delete()
        fun restoreWith(password: String) {
            // The field is cleared first because performTextInput appends to what is already
            // there.
            compose.onNodeWithText("Backup password").performScrollTo().performTextClearance()
            compose.onNodeWithText("Backup password").performTextInput(password)
            compose.onNodeWithText("Backup ပြန်ထည့် (.fcmr)").performScrollTo().performClick()
            answer(activity, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
            compose.waitForText("Restore လုပ်မည်လား")
            compose.onNodeWithText("Restore ဆက်သွားမည်").performClick()
        }
        // Startup arms the one alarm for the stored medicine before any restore.
        compose.waitFor("old alarm") { armedAlarms().size == 1 }
        val before = runBlocking { repo.exportSnapshot() }
        restoreWith("wrong-pass")
        compose.waitFor("an error message") { activity.vm.message.value.isNotEmpty() }
        // The error message must also be shown on screen.
        compose.waitForText(activity.vm.message.value)
        assertEquals(before, runBlocking { repo.exportSnapshot() })
        assertEquals(1, armedAlarms().size)
        assertFalse(photo.exists())
        restoreWith("right-pass")
        compose.waitForText("Backup restore ပြီးပါပြီ — Reminder permissions ကို ပြန်စစ်ပါ")
        assertEquals(backup, runBlocking { repo.exportSnapshot() })
        assertArrayEquals(byteArrayOf(1, 2, 3), photo.readBytes())
        assertEquals(listOf(9L), armedAlarms().map { shadowOf(it.operation).savedIntent.getLongExtra(ReminderScheduler.EXTRA_SCHEDULE_ID, -1) })
    }

    /**
     * The name holds quotes and a comma. Its quotes must be doubled inside a quoted field, so Para
     * "500", forte becomes "Para ""500"", forte". The evening dose is recorded first, but rows
     * must come out in scheduled order, morning first.
     */
    @Test fun csvExportWritesTheHistoryAsQuotedCrlfUtf8RowsInTimeOrder() {
        val schedule = storeMedication(name = "Para \"500\", forte", times = "08:00, 20:00")
        val dose = { h: Int -> DoseOccurrence(schedule.id, schedule.medicationId, LocalDate.now().atTime(h, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()) }
        val (evening, morning) = runBlocking {
            repo.recordDose(dose(20), "SKIPPED"); repo.recordDose(dose(8), "TAKEN", "with food")
            repo.dao.event(dose(20).key)!! to repo.dao.event(dose(8).key)!!
        }
        val activity = start("ဆက်တင်")
        compose.onNodeWithText("Excel/CSV မှတ်တမ်းထုတ်မည်").performScrollTo().performClick()
        val (uri, out) = document("history.csv")
        val request = answer(activity, Intent.ACTION_CREATE_DOCUMENT, uri)
        assertEquals("text/csv" to "Medicine_History.csv", request.type to request.getStringExtra(Intent.EXTRA_TITLE))
        compose.waitFor("csv message") { activity.vm.message.value.isNotEmpty() }
        assertEquals("User-reported CSV export ပြီးပါပြီ (CSV သည် encryption မပါပါ)", activity.vm.message.value)
        val bytes = out.toByteArray()
        // The file starts with the three-byte UTF-8 byte order mark, which is skipped before
        // decoding.
        assertArrayEquals(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()), bytes.copyOf(3))
        fun iso(ms: Long) = Instant.ofEpochMilli(ms).toString()
        assertEquals(
            listOf(
                "Profile,Medicine,Dose,Scheduled ISO,User-reported status,Recorded ISO,Notes",
                "\"ကိုယ်တိုင်\",\"Para \"\"500\"\", forte\",\"1 tablet\",\"${iso(morning.scheduledAt)}\",\"TAKEN\",\"${iso(morning.recordedAt)}\",\"with food\"",
                "\"ကိုယ်တိုင်\",\"Para \"\"500\"\", forte\",\"1 tablet\",\"${iso(evening.scheduledAt)}\",\"SKIPPED\",\"${iso(evening.recordedAt)}\",\"\"",
            ),
            String(bytes, 3, bytes.size - 3, Charsets.UTF_8).split("\r\n"),
        )
    }

    /**
     * Both permissions start out missing. The first allow button must request POST_NOTIFICATIONS,
     * and the second and the battery button must open the listed settings screens for this
     * package.
     */
    @Test fun permissionsSectionShowsTheStatesAndStartsEachRequest() {
        val activity = start("ဆက်တင်")
        compose.onNodeWithText("⚠ Notification ခွင့်မပြုထားပါ").assertExists()
        compose.onNodeWithText("⚠ Precise alarm မရပါ — နောက်ကျနိုင်သည်").assertExists()
        compose.onAllNodesWithText("ခွင့်ပြုရန်")[0].performClick()
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        compose.onAllNodesWithText("ခွင့်ပြုရန်")[1].performClick()
        val packageUri = "package:com.dorviren.medicinereminder"
        shadowOf(activity).nextStartedActivity.let { assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM to packageUri, it.action to it.dataString) }
        compose.onNodeWithText("App battery setting ကိုဖွင့်ရန်").performScrollTo().performClick()
        shadowOf(activity).nextStartedActivity.let { assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to packageUri, it.action to it.dataString) }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Leaving the tab and coming back makes the section read the permission states again after
        // they are granted.
        compose.onNodeWithText("ပင်မ").performClick()
        compose.onNodeWithText("ဆက်တင်").performClick()
        compose.waitForText("✅ Notification ခွင့်ပြုထားသည်")
        compose.onNodeWithText("✅ Precise alarm ရနိုင်သည်").assertExists()
        // With both granted, no allow button remains.
        compose.onNodeWithText("ခွင့်ပြုရန်").assertDoesNotExist()
    }
}
