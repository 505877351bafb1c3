/*
 * Drives MainActivity through Robolectric and the Compose test rule to check the app shell: the
 * tab pages, the app lock, the dose confirmation that a notification intent opens, and how a
 * failing task's error is shown. FreshDatabase resets the database and view-model singletons
 * before each test, and the helpers in the same package store schedules and poll until text
 * appears. Each test launches the activity itself, so what is stored before launch shapes the
 * first screen.
 */
package com.dorviren.medicinereminder

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.data.AppLock
import com.dorviren.medicinereminder.data.ScheduleCalculator
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class ShellTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so the singletons are reset before any
     * activity starts.
     */
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Waits for the header text, so later steps act on a screen that has finished composing.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { compose.waitForText("💊 ကိုယ်တိုင်") }

    @Test fun tabsSwitchThePages() {
        launch()
        // Each tab label is clicked, and then the test waits for a text that only its page shows;
        // the last entry returns to the home tab.
        mapOf("မှတ်တမ်း" to "Taken today: 0 · This week: 0", "Profile များ" to "မိသားစုအကောင့်", "ဆက်တင်" to "⚙️ Settings / ဆက်တင်", "ပင်မ" to "+ ဆေးအသစ်ထည့်ရန်")
            .forEach { (tab, text) -> compose.onNodeWithText(tab).performClick(); compose.waitForText(text) }
    }

    @Test fun lockedAppOpensOnlyWithTheRightPassword() {
        // The lock is stored before launch, so the activity opens on the lock screen.
        AppLock.set(app, "secret1")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("🔒 App Lock")
        compose.onNodeWithText("App password / PIN").performTextInput("wrong12")
        compose.onNodeWithText("ဖွင့်မည်").performClick()
        compose.waitForText("App Lock password မမှန်ပါ")
        // After a wrong password, the home tab label must not be on screen.
        compose.onAllNodesWithText("ပင်မ").assertCountEquals(0)
        compose.onNodeWithText("App password / PIN").performTextInput("secret1")
        compose.onNodeWithText("ဖွင့်မည်").performClick()
        compose.waitForText("+ ဆေးအသစ်ထည့်ရန်")
    }

    @Test fun notificationConfirmOpensTheDialogAtLaunchAndOnNewIntent() {
        val schedule = storeMedication(times = "08:00, 20:00")
        val zone = ZoneId.systemDefault()
        // Between the start of today and the start of tomorrow, the two times give two
        // occurrences, which are destructured in order.
        val (morning, evening) = ScheduleCalculator.occurrences(schedule, LocalDate.now().atStartOfDay(zone).toInstant().toEpochMilli(), LocalDate.now().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli())
        fun confirmIntent(key: String) = Intent(app, MainActivity::class.java).putExtra("confirmDoseKey", key)
        val controller = Robolectric.buildActivity(MainActivity::class.java, confirmIntent(morning.key)).setup()
        compose.waitForText("TAKEN ဟု မှတ်မည်လား?")
        compose.onNodeWithText("အတည်ပြုမည်").performClick()
        // The event is written off the main thread, so the test polls the database.
        compose.waitFor("the taken event") { runBlocking { repo.dao.event(morning.key)?.status == "TAKEN" } }
        assertNull(controller.get().confirmFromNotification)

        // No schedule with id 999 is stored, so this key must be dropped without opening the
        // dialog.
        controller.newIntent(confirmIntent("999:${evening.scheduledAt}"))
        compose.waitFor("the key of a gone schedule to clear") { controller.get().confirmFromNotification == null }
        compose.onAllNodesWithText("TAKEN ဟု မှတ်မည်လား?").assertCountEquals(0)
        controller.newIntent(confirmIntent(evening.key))
        compose.waitForText("TAKEN ဟု မှတ်မည်လား?")
        compose.onNodeWithText("မလုပ်တော့").performClick()
        compose.onAllNodesWithText("TAKEN ဟု မှတ်မည်လား?").assertCountEquals(0)
        // Cancelling must store no event for the evening dose.
        assertNull(runBlocking { repo.dao.event(evening.key) })
    }

    @Test fun failingTasksShowTheirMessage() {
        val scenario = launch()
        scenario.onActivity { it.vm.runTask { error("Disk full") } }
        compose.waitForText("Disk full")
        compose.onNodeWithText("OK").performClick()
        compose.onAllNodesWithText("Disk full").assertCountEquals(0)
        // An exception with no message falls back to the generic text, which the view model also
        // holds as its message.
        scenario.onActivity { it.vm.runTask { throw IllegalStateException() } }
        compose.waitForText("လုပ်ဆောင်ချက် မအောင်မြင်ပါ")
        scenario.onActivity { assertEquals("လုပ်ဆောင်ချက် မအောင်မြင်ပါ", it.vm.message.value) }
    }
}
