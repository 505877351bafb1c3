/*
 * Drives MainActivity through its medicine screens under Robolectric and checks each action
 * against the rows read through repo.dao and the alarms armed. Each test either starts from the
 * form or seeds rows with storeMedication first, then calls launch(), which waits for the home
 * marker text. The tap and type helpers scroll a node into view before acting. Saves and alarm
 * changes land asynchronously, so results are polled with waitFor. Alarms are compared as sets of
 * (schedule id, time slot) pairs taken from each PendingIntent's saved intent, so the order they
 * were set in does not matter.
 */
package com.dorviren.medicinereminder

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.alarm.ReminderScheduler
import com.dorviren.medicinereminder.data.DoseEvent
import com.dorviren.medicinereminder.data.MedicationSchedule
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.util.Locale
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AndroidJUnit4::class)
class MedicationJobsTest {
    /**
     * The database rule has the lower order, so it wraps the compose rule: it is set up before it
     * and torn down after it around each test.
     */
    @get:Rule(order = 0) val db = FreshDatabase()
    /**
     * An empty compose rule owns no activity and attaches to whatever the test starts itself,
     * which is why launch() goes through ActivityScenario.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Returns the scenario so a test can reach the activity, as the photo test does. Waiting for
     * the marker text means every later lookup runs against a composed home screen.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { compose.waitForText("💊 ကိုယ်တိုင်") }
    private fun node(text: String, substring: Boolean = false) = compose.onNodeWithText(text, substring)
    /**
     * Any failure to scroll is swallowed, so nodes that are already visible or have no scrollable
     * ancestor can still be clicked or typed into.
     */
    private fun SemanticsNodeInteraction.reach() = apply { runCatching { performScrollTo() } }
    private fun tap(text: String) = node(text).reach().performClick().also { compose.waitForIdle() }
    /**
     * performTextReplacement overwrites the whole field, so typing into a field again replaces its
     * value; the form test changes one field per step this way.
     */
    private fun type(label: String, value: String) = node(label).reach().performTextReplacement(value)
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    /**
     * Asks the single scrollable container to scroll to the medicine's home entry, so an entry
     * that is off screen still counts. A missing entry, or more than one scrollable node, throws
     * and reads as absent.
     */
    private fun onHomeNow(name: String) = runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("💊 $name")) }.isSuccess
    private fun onHome(name: String) = compose.waitFor("💊 $name on home") { onHomeNow(name) }
    private fun openMedicine(name: String) {
        // Waiting for the edit button's label confirms the detail screen is up; several tests tap
        // that label next.
        onHome(name); node("💊 $name").performClick(); compose.waitForText("ပြင်ဆင်မည်")
    }
    /**
     * Limiting the match to nodes inside a dialog tells the confirming button apart from a screen
     * button with the same text, as in the delete test, where both read ဖျက်မည်.
     */
    private fun confirm(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()
    /**
     * Reads go straight to the DAO under runBlocking, bypassing the UI, so they show what was
     * actually stored.
     */
    private fun meds() = runBlocking { repo.dao.allMedications() }
    private fun schedules() = runBlocking { repo.dao.allSchedules() }
    /**
     * Each alarm's PendingIntent is unwrapped to its saved Intent and reduced to (schedule id,
     * slot), with -1 when the id extra is absent. As a set, identical pairs collapse.
     */
    private fun armed() = armedAlarms().map { shadowOf(it.operation).savedIntent }
        .map { it.getLongExtra(ReminderScheduler.EXTRA_SCHEDULE_ID, -1) to it.getStringExtra(ReminderScheduler.EXTRA_TIME_SLOT) }.toSet()
    /**
     * Drops the slots, so a schedule with two armed slots counts once.
     */
    private fun armedIds() = armed().map { it.first }.toSet()

    /**
     * The labels are also the text used to find each input, so they must match the form's labels
     * exactly, including asterisks and spacing.
     */
    private val nameLabel = "ဆေးအမည် *"
    private val doseLabel = "သောက်ရန်ပမာဏနှင့် unit * — ဥပမာ 1 tablet"
    private val timesLabel = "အချိန်များ HH:mm — ဥပမာ 08:00, 20:00"
    private val save = "သိမ်းဆီး"

    /**
     * The name is typed with spaces around it and the times out of order. The stored row shows
     * both handled: " Amoxicillin " becomes "Amoxicillin", and "21:00, 09:30" becomes
     * "09:30,21:00", sorted with no spaces.
     */
    @Test fun addMedicationStoresItsScheduleShowsItOnHomeAndArmsItsAlarms() {
        launch()
        tap("+ ဆေးအသစ်ထည့်ရန်")
        type(nameLabel, " Amoxicillin "); type(doseLabel, "1 capsule"); type(timesLabel, "21:00, 09:30")
        type("လက်ရှိ units အရေအတွက်", "20"); type("Taken တစ်ကြိမ်မှ နုတ်ရန် units (ရှင်းလင်းမှသာ)", "1")
        tap(save)
        // Both counts are polled because the save finishes after the tap returns.
        compose.waitFor("stored medication") { meds().size == 1 && schedules().size == 1 }
        val med = meds().single(); val s = schedules().single()
        assertEquals(listOf("Amoxicillin", "1 capsule", "tablet", 20.0, 1.0), listOf(med.name, med.dose, med.type, med.stock, med.unitsPerDose))
        // The schedule is compared whole, with its own id and the medication's id copied in. This
        // pins the start day to today's epoch day and every other field to the listed values.
        assertEquals(MedicationSchedule(s.id, med.id, LocalDate.now().toEpochDay(), null, "09:30,21:00", 127, null, false, true), s)
        // Each time slot gets its own alarm, and both alarms carry the same schedule id.
        compose.waitFor("two alarms") { armed() == setOf(s.id to "09:30", s.id to "21:00") }
        onHome("Amoxicillin")
        // Finding the add control again shows that saving returned to the home screen.
        node("+ ဆေးအသစ်ထည့်ရန်").assertExists()
    }

    /**
     * Each expect step repairs the last broken field and saves again, so the messages show the
     * order the rules are checked in. That order is name and dose, then dates (an impossible 30
     * February, then an end before the start), then times, then weekdays, then the interval, then
     * stock.
     */
    @Test fun formReportsTheFirstBrokenRuleAndStoresNothing() {
        launch()
        tap("+ ဆေးအသစ်ထည့်ရန်")
        type("စတင်ရက် YYYY-MM-DD *", "2030-02-30"); type(timesLabel, "8:00"); type("လက်ရှိ units အရေအတွက်", "-1")
        // Clicks every toggleable node after the first. Each one is looked up again by index
        // inside the loop, because a click can recompose the list.
        compose.onAllNodes(isToggleable()).fetchSemanticsNodes().indices.drop(1).forEach { compose.onAllNodes(isToggleable())[it].reach().performClick() }
        // Fields are never cleared, so each step carries all earlier input forward and only the
        // newly repaired rule stops reporting.
        fun expect(error: String, change: () -> Unit) { change(); tap(save); node(error).assertExists() }
        val names = "ဆေးအမည်နှင့် ညွှန်ကြားထားသည့်ပမာဏကို ဖြည့်ပါ"; val dates = "ရက်စွဲ မမှန်ပါ"
        val interval = "နာရီခြား schedule အတွက် နာရီ ၁-၇၂၀ နှင့် အချိန်တစ်ခုသာရွေးပါ"
        val intervalLabel = "နာရီခြားသောက်ရန် (optional, ကျွမ်းကျင်သူညွှန်ကြားချက်သာ)"
        expect(names) {}
        expect(names) { type(nameLabel, "Ibuprofen") }
        expect(dates) { type(doseLabel, "1 tablet") }
        expect(dates) { type("စတင်ရက် YYYY-MM-DD *", "2030-01-10"); type("နောက်ဆုံးရက် (မရှိလျှင် အလွတ်ထားပါ)", "2030-01-05") }
        // The times field still holds "8:00", which has no leading zero, so it is the next rule to
        // fail once the dates are valid.
        expect("HH:mm format အချိန် ၁ ခုမှ ၁၂ ခုထိ ထည့်ပါ") { type("နောက်ဆုံးရက် (မရှိလျှင် အလွတ်ထားပါ)", "2030-01-10") }
        expect("အပတ်စဉ် အနည်းဆုံး တစ်ရက်ရွေးပါ") { type(timesLabel, "08:00") }
        // An interval of 0 fails. At the next step 8 still fails while two times are listed, and
        // going back to one time then moves on to the stock rule.
        expect(interval) { type(intervalLabel, "0") }
        expect(interval) { type(intervalLabel, "8"); type(timesLabel, "08:00, 20:00") }
        // The -1 typed into the stock field at the start is what fails last.
        expect("Stock/unit အရေအတွက်မှန်စွာထည့်ပါ") { type(timesLabel, "08:00") }
        compose.waitForIdle()
        // No failed save may leave a medication behind.
        assertTrue(meds().isEmpty())
    }

    /**
     * Switches the default locale to Burmese for this test only and restores it in finally, so
     * later tests keep the original locale. The time picked on the clock must still be stored as
     * "08:05".
     */
    @Test fun timePickedOnTheClockIsSavedWhereDigitsAreBurmese() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("my"))
        try {
            launch()
            tap("+ ဆေးအသစ်ထည့်ရန်")
            type(nameLabel, "Iron"); type(doseLabel, "1 tablet"); type(timesLabel, "20:00")
            tap("နာရီရွေး")
            compose.waitFor("the clock dialog") { ShadowDialog.getLatestDialog() is TimePickerDialog }
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(8, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            tap(save)
            compose.waitFor("stored times") { schedules().singleOrNull()?.timesCsv == "08:05,20:00" }
        } finally { Locale.setDefault(locale) }
    }

    /**
     * Low has 6 units at 2 per dose, exactly three doses, and must show the warning. Plenty has 7
     * at 2, three and a half doses, and must not.
     */
    @Test fun detailShowsTheStoredValuesAndWarnsAtThreeDosesOfStock() {
        storeMedication("Low", times = "07:45", stock = 6.0, unitsPerDose = 2.0)
        storeMedication("Plenty", stock = 7.0, unitsPerDose = 2.0)
        launch()
        val warning = "ဆေးလက်ကျန် နည်းနေပါပြီ"
        openMedicine("Low")
        // Every stored value is shown on the detail screen; stock is printed with one decimal,
        // 6.0.
        listOf("💊 Low", "သောက်ရန်: 1 tablet", "အမျိုးအစား: tablet", "07:45", "စတင် ${LocalDate.now()}", "ဆုံး မသတ်မှတ်", "🟢 သတိပေးနေသည်", "လက်ကျန်: 6.0 units").forEach { node(it).assertExists() }
        node(warning, substring = true).assertExists()
        tap("← နောက်သို့")
        openMedicine("Plenty")
        node("လက်ကျန်: 7.0 units").assertExists()
        // A substring search finding nothing proves the warning is absent on the second medicine.
        assertTrue(compose.onAllNodesWithText(warning, substring = true).fetchSemanticsNodes().isEmpty())
    }

    /**
     * An edit must keep both ids. The medication keeps s.medicationId, and the schedule equals s
     * with only timesCsv changed. The 08:00 alarm is replaced by the new slots under the same
     * schedule id.
     */
    @Test fun editKeepsTheIdsAndMovesTheAlarms() {
        val s = storeMedication("Metformin", times = "08:00")
        launch()
        compose.waitFor("start alarm") { armed() == setOf(s.id to "08:00") }
        openMedicine("Metformin")
        tap("ပြင်ဆင်မည်")
        compose.waitForText("ဆေးအချက်အလက် ပြင်ဆင်ရန်")
        // The form opens filled with the stored name, dose, time and start date.
        listOf("Metformin", "1 tablet", "08:00", LocalDate.now().toString()).forEach { node(it).assertExists() }
        // Leaves the form without saving and reopens it before editing, checking that back returns
        // to the detail screen.
        tap("← နောက်သို့")
        compose.waitForText("ပြင်ဆင်မည်")
        tap("ပြင်ဆင်မည်")
        type(nameLabel, "Metformin XR"); type(timesLabel, "10:15, 22:45")
        tap(save)
        compose.waitFor("updated schedule") { schedules().single().timesCsv == "10:15,22:45" }
        assertEquals(listOf(s.medicationId to "Metformin XR"), meds().map { it.id to it.name })
        assertEquals(s.copy(timesCsv = "10:15,22:45"), schedules().single())
        compose.waitFor("moved alarms") { armed() == setOf(s.id to "10:15", s.id to "22:45") }
        onHome("Metformin XR")
    }

    /**
     * Pausing must clear every armed alarm and set active to false. Resuming must set active again
     * and re-arm both slots.
     */
    @Test fun pauseAndResumeFlipTheScheduleAndItsAlarms() {
        val s = storeMedication("Vitamin D", times = "08:00, 20:00")
        launch()
        compose.waitFor("start alarms") { armed().size == 2 }
        openMedicine("Vitamin D")
        tap("⏸ သတိပေးချက် ယာယီရပ်ရန်")
        compose.waitFor("paused") { !schedules().single().active && armedAlarms().isEmpty() }
        compose.waitForText("⏸ ရပ်ထားသည်")
        tap("▶ ပြန်စတင်ရန်")
        compose.waitFor("resumed") { schedules().single().active && armed() == setOf(s.id to "08:00", s.id to "20:00") }
        compose.waitForText("🟢 သတိပေးနေသည်")
    }

    /**
     * A dose event is stored for the medicine to be deleted, so the test can check that deletion
     * also removes its events. The other medicine's schedule must stay equal to what was stored.
     */
    @Test fun deleteAfterTheDialogRemovesTheMedicationItsRowsAndAlarms() {
        val gone = storeMedication("Gone")
        val kept = storeMedication("Kept")
        runBlocking { repo.dao.putEvent(DoseEvent(doseKey = "${gone.id}:1", medicationId = gone.medicationId, scheduledAt = 1, status = "TAKEN", recordedAt = 2)) }
        launch()
        compose.waitFor("start alarms") { armedIds() == setOf(gone.id, kept.id) }
        openMedicine("Gone")
        tap("ဖျက်မည်")
        confirm("ဖျက်မည်")
        compose.waitFor("deleted") { meds().map { it.name } == listOf("Kept") }
        assertEquals(listOf(kept), schedules())
        assertTrue(runBlocking { repo.dao.allEvents() }.isEmpty())
        compose.waitFor("its alarm cancelled") { armedIds() == setOf(kept.id) }
        compose.waitForText("+ ဆေးအသစ်ထည့်ရန်")
        // The deleted medicine can no longer be scrolled to on home.
        assertTrue(!onHomeNow("Gone"))
    }

    /**
     * An 8x8 PNG is encoded in memory and served through the content resolver. The copy under
     * filesDir/med_photos must be byte-identical. The second file, 2,000,001 bytes, is one byte
     * over 2,000,000 and is refused. The saved photoUri still names the first copy, so the refused
     * file did not replace it.
     */
    @Test fun photoIsCopiedAndShownAndAnOversizedOneIsRefused() {
        val scenario = launch()
        tap("+ ဆေးအသစ်ထည့်ရန်")
        val image = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Taps the photo button, serves the bytes at a content Uri, then takes the pending
        // GET_CONTENT image request and returns that Uri as its result, as a picker would.
        fun pick(name: String, bytes: ByteArray) {
            tap("ဓာတ်ပုံထည့်ရန်")
            val uri = Uri.parse("content://test.photos/$name")
            shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
            scenario.onActivity { a ->
                val request = shadowOf(a).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT to "image/*", request.intent.action to request.intent.type)
                shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
        }
        pick("small.png", image)
        compose.waitFor("photo shown") { compose.onAllNodesWithContentDescription("Medication photo").fetchSemanticsNodes().isNotEmpty() }
        // Exactly one file exists after the first pick; the single() call fails if there are none
        // or several.
        val copied = File(app.filesDir, "med_photos").listFiles()!!.single()
        assertTrue(copied.readBytes().contentEquals(image))
        pick("big.png", ByteArray(2_000_001))
        compose.waitForText("Image too large (2 MB maximum)")
        type(nameLabel, "Iron"); type(doseLabel, "1 tablet")
        tap(save)
        compose.waitFor("stored with photo") { meds().singleOrNull()?.photoUri == "photo:${copied.name}" }
    }

    /**
     * The first confirm saves an empty name. Waiting for only two profiles shows it was refused.
     * The second name is 75 G's with spaces around it; it is stored trimmed and cut to 70 G's,
     * with the chosen icon.
     */
    @Test fun profilesAreAddedSelectedAndDeletedWithTheirMedicines() {
        launch()
        tap("Profile များ")
        tap("+ Profile အသစ်"); confirm("သိမ်းရန်")
        tap("+ Profile အသစ်"); type("အမည်", "  " + "G".repeat(75) + " "); tap("👵"); confirm("သိမ်းရန်")
        val name = "G".repeat(70)
        compose.waitFor("new profile") { runBlocking { repo.dao.allProfiles() }.size == 2 }
        val added = runBlocking { repo.dao.allProfiles() }.last()
        assertEquals(name to "👵", added.displayName to added.icon)
        val mine = storeMedication("Mine"); val theirs = storeMedication("Theirs", profileId = added.id)
        // These rows were stored behind the UI, so their alarms are armed directly.
        listOf(mine, theirs).forEach { ReminderScheduler.schedule(app, it) }
        compose.waitForText("👵 $name")
        tap("ရွေးရန်")
        onHome("Theirs")
        // Selecting the new profile marks it selected and filters home to its medicines, so Mine
        // is not reachable.
        node("👵 $name").assertIsSelected()
        assertTrue(!onHomeNow("Mine"))
        tap("Profile များ")
        // Taps the second delete button, which belongs to the profile added here, after the one
        // already there.
        compose.onAllNodesWithText("ဖျက်")[1].reach().performClick()
        confirm("ဖျက်မယ်")
        compose.waitFor("profile deleted") { runBlocking { repo.dao.allProfiles() }.size == 1 }
        assertEquals(listOf("Mine"), meds().map { it.name })
        // Deleting the profile removes its medicine and cancels that medicine's alarm, leaving
        // only Mine's.
        compose.waitFor("its alarms cancelled") { armedIds() == setOf(mine.id) }
        // One delete button remains, for the last profile, and it is disabled.
        compose.waitFor("delete disabled") { compose.onAllNodesWithText("ဖျက်").fetchSemanticsNodes().size == 1 }
        node("ဖျက်").assertIsNotEnabled()
        tap("ပင်မ")
        onHome("Mine")
        assertTrue(gone("👵 $name"))
    }
}
