/*
 * Launches MainActivity under Robolectric and checks what a start does. The default profile chip
 * and the four Burmese tab titles (Home, History, Profiles and Settings in MainContent's tx pairs)
 * appear, and exactly one reminder-settings row and one user-settings row are stored. Alarms are
 * armed only for active stored schedules, one per time slot.
 */
package com.dorviren.medicinereminder

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.alarm.ReminderReceiver
import com.dorviren.medicinereminder.alarm.ReminderScheduler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    /**
     * Order 0 makes FreshDatabase the outer rule around the compose rule. The empty compose rule
     * launches nothing, so each test starts the activity itself.
     */
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test fun firstStartSeedsTheDefaultsAndShowsHome() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("💊 ကိုယ်တိုင်")
        listOf("ပင်မ", "မှတ်တမ်း", "Profile များ", "ဆက်တင်").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        compose.waitFor("seeded settings") { runBlocking { repo.dao.allReminderSettings().size == 1 && repo.dao.allUserSettings().size == 1 } }
    }

    @Test fun startArmsTheAlarmsOfStoredActiveSchedules() {
        // Stored first, so it has been passed over by the time the active schedule's alarms are armed.
        val paused = storeMedication("Paused").also { runBlocking { repo.dao.putSchedule(it.copy(active = false)) } }
        val active = storeMedication(times = "08:00, 20:00")
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitFor("two alarms") { armedAlarms().size == 2 }
        val intents = armedAlarms().map { shadowOf(it.operation).savedIntent }
        assertEquals(listOf(ReminderReceiver::class.java.name), intents.map { it.component!!.className }.distinct())
        assertEquals(setOf(active.id), intents.map { it.getLongExtra(ReminderScheduler.EXTRA_SCHEDULE_ID, -1) }.toSet())
        assertEquals(setOf("08:00", "20:00"), intents.map { it.getStringExtra(ReminderScheduler.EXTRA_TIME_SLOT) }.toSet())
        // Checks that the two schedules are distinct, so the id set above really excludes the
        // paused one.
        assert(paused.id != active.id)
    }
}
