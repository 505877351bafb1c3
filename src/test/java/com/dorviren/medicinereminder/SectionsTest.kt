/*
 * Runs two UI checks, each launching MainActivity and waiting for the home marker first. One
 * records today's dose as taken through repo, then checks the history calendar's count and moving
 * between days. The other switches the language to English and checks that the backup section's
 * labels follow.
 */
package com.dorviren.medicinereminder

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.data.ScheduleCalculator
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SectionsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test fun calendarShowsTakenCountsAndMovesTheHistoryToATappedDay() {
        val schedule = storeMedication()
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now()
        // Lists the doses between today's local midnight and tomorrow's. single() requires the
        // stored default schedule to have exactly one dose today.
        val dose = ScheduleCalculator.occurrences(schedule, today.atStartOfDay(zone).toInstant().toEpochMilli(), today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()).single()
        runBlocking { repo.recordDose(dose, "TAKEN") }
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("💊 ကိုယ်တိုင်")
        compose.onNodeWithText("မှတ်တမ်း").performClick()
        compose.waitForText("✓1")
        // Picks a day other than today: 15, or 16 when today is the 15th. Both exist in every
        // month, so the tap always selects a different day.
        val day = if (today.dayOfMonth == 15) 16 else 15
        compose.onNodeWithText("$day").performScrollTo().performClick()
        compose.waitForText(today.withDayOfMonth(day).toString())
        // Today returns the history to today's date.
        compose.onNodeWithText("Today").performScrollTo().performClick()
        compose.waitForText(today.toString())
    }

    @Test fun englishChangesTheBackupBlocksTexts() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("💊 ကိုယ်တိုင်")
        compose.onNodeWithText("ဆက်တင်").performClick()
        compose.onNodeWithText("Backup ပြန်ထည့် (.fcmr)").performScrollTo()
        compose.onNodeWithText("English").performScrollTo().performClick()
        compose.waitForText("Restore Backup (.fcmr)")
        // The Burmese label must be gone, not shown alongside the English one.
        compose.onAllNodesWithText("Backup ပြန်ထည့် (.fcmr)").assertCountEquals(0)
        compose.onNodeWithText("Export Excel/CSV Log").assertExists()
    }
}
